/*
 * Finds start-code-like patterns, a run of at least minZeroes zero bytes followed by one given
 * byte, in ByteBuffers or byte arrays. It builds copies with an insert array in place of each
 * match. findNext* returns the first match from an offset, and findAll* repeats the search from
 * the end of each match, so matches never overlap. insertBefore* copies the bytes between matches
 * into a reused or new ByteBuffer.
 */
package nalu;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.ObjectsExt;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class NalUtils {

    /**
     * The four-byte Annex B start code.
     */
    public static final byte[] startCode = {0, 0, 0, 1};

    /**
     * @param source       the source
     * @param insert       what to insert in front of the located pattern
     * @param patternValue the pattern of value
     * @param target       ByteBuffer target
     * @return the source when no pattern is found, otherwise the buffer holding the result
     */
    public static ByteBuffer insertBeforePattern(ByteBuffer source, final byte[] insert, int start, final byte patternValue, int minZeroes, ByteBuffer target) {

        // Each match is replaced, not kept: its zeros and pattern byte are skipped, and the insert
        // takes their place. Example: source 00 00 00 01 AA 00 00 01 BB, value 1, minZeroes 2,
        // start 0, insert X gives matches (0,4) and (5,3), and the output is X AA X BB.
        List<Match> matches = findAllPatterns(source, start, patternValue, minZeroes);
        if (matches.isEmpty()) {
            return source;
        }
        source.rewind();

        // This is an upper bound on the output, since each match's own bytes are dropped; target
        // is reused only when its capacity reaches it.
        int outSize = source.limit() + (insert.length * matches.size());
        if (target == null || target.capacity() < outSize) {
            target = ByteBuffer.allocate(outSize);
        } else {
            target.clear();
        }

        int srcLimit = source.limit();
        for (Match match : matches) {
            // Limiting source to the match offset lets the bulk put copy exactly the bytes from
            // start up to the match.
            source.limit(match.offset);
            // Copying begins at start, so bytes before the first start are left out of the output.
            source.position(start);
            target.put(source);
            target.put(insert);
            start = match.offset + match.length;
        }

        // put the tail
        source.limit(srcLimit);
        if (start < srcLimit) {
            source.position(start);
            target.put(source);
        }

        // Flip sets the limit to the bytes written and the position to 0, ready for reading.
        target.flip();
        return target;
    }

    public static byte[] insertBeforePatternArray(final byte[] source, final byte[] insert, int start, final byte patternValue, int minZeroes, ByteBuffer target) {

        List<Match> matches = findAllPatternsInArray(source, start, patternValue, minZeroes);
        if (matches.isEmpty()) {
            // In that case the caller gets the input array itself, not a copy.
            return source;
        }

        int outSize = source.length + (insert.length * matches.size());
        if (target == null || target.capacity() < outSize) {
            target = ByteBuffer.allocate(outSize);
        } else {
            target.clear();
        }

        for (Match match : matches) {
            // push to target
            target.put(source, start, match.offset - start);
            target.put(insert);
            start = match.offset + match.length;
        }
        // put tail
        if (start < source.length) {
            target.put(source, start, source.length - start);
        }

        target.flip();
        // The result is copied out to an exact-size array, so target holds only scratch data and
        // may be passed again.
        byte[] out = new byte[target.limit()];
        target.get(out);
        return out;
    }

    @NonNull
    private static List<Match> findAllPatterns(ByteBuffer buffer, int offset, byte val, int minZeros) {
        List<Match> result = new ArrayList<>();

        Match next = null;
        do {
            if ((next = findNextPattern(buffer, offset, val, minZeros)) != null) {
                result.add(next);
                offset = next.offset + next.length;
            }
        }
        while (next != null);

        return result;
    }

    /**
     * Find all the patterns in the buffer.
     *
     * @return list of {@link Match}. Empty could returned if non found
     */
    @NonNull
    public static List<Match> findAllPatternsInArray(byte[] buffer, int offset, byte val, int minZeros) {
        List<Match> result = new ArrayList<>();

        Match next = null;
        do {
            if ((next = findNextPatternInArray(buffer, offset, val, minZeros)) != null) {
                result.add(next);
                offset = next.offset + next.length;
            }
        }
        while (next != null);

        return result;
    }

    public static Match findNextPattern(ByteBuffer buffer, int offset, final byte val, final int minZeros) {
        // Casting to Buffer binds the call to Buffer.rewind; the search leaves the buffer's
        // position after the match, or at the limit when none is found.
        int limit = ((Buffer) buffer).rewind().limit();
        buffer.position(offset);
        int zeros = 0;
        for (int i = offset; i < limit; i++) {
            byte b = buffer.get();
            if (b == 0) {
                zeros++;
            } else {
                // enough zeros followed by the value: pattern found
                if (val == b && zeros >= minZeros) {
                    // The match starts at the first counted zero and covers the zeros plus the
                    // value byte; for example, three zeros and then 01 at index 3 give offset 0,
                    // length 4. A value of 0 never matches, since zero bytes only add to the run.
                    return new Match(i - zeros, ++zeros, val);
                }
                // reset
                zeros = 0;
            }
        }
        return null;
    }

    public static Match findNextPatternInArray(final byte[] buffer, int offset, final byte val, final int
            minZeros) {

        final int bufferLen = buffer.length;
        int zeros = 0;
        for (int i = offset; i < bufferLen; i++) {
            byte b = buffer[i];
            if (b == 0) {
                zeros++;
            } else {
                // enough zeros followed by the value: pattern found
                if (val == b && zeros >= minZeros) {
                    return new Match(i - zeros, ++zeros, val);
                }
                // reset
                zeros = 0;
            }
        }
        return null;
    }

    public static class Match {
        public final int offset;
        public final int length;
        public final byte value;

        public Match(int offset, int length, byte value) {
            this.offset = offset;
            this.length = length;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Match match = (Match) o;
            return offset == match.offset && length == match.length && value == match.value;
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(offset, length, value);
        }
    }
}
