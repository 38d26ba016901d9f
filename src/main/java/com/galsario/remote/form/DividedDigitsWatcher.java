/*
 * Formats an EditText as groups of digits split by a divider, such as 123-456-789 for nine digits
 * in groups of three. On each edit, afterTextChanged checks whether the text already fits the
 * pattern. If it does not, the code keeps only the digits up to a limit, inserts dividers, writes
 * the result back and moves the cursor so it sits after the same number of digits as before. The
 * watcher removes itself while editing the text and re-adds itself afterwards, so its own changes
 * do not trigger it again.
 */
package com.galsario.remote.form;

import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DividedDigitsWatcher extends InputValidator<String> {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * With these values, nine digits in groups of three give 123-456-789, which is 11 characters,
     * within the 12-symbol limit. A divider falls at indexes 3 and 7, where index plus one is a
     * multiple of 4.
     */
    public static final int TOTAL_SYMBOLS = 12;
    public static final int TOTAL_DIGITS = 9;

    public static final int DIVIDER_MODULO = 4;
    public static final int DIVIDER_POSITION = 3;
    public static final char DIVIDER = '-';
    private final int totalSymbols;
    private final int totalDigits;
    private final int dividerModulo;
    private final int dividerPosition;
    private final char divider;

    public DividedDigitsWatcher(EditText editText, int totalSymbols, int totalDigits, int dividerModulo, int dividerPosition, char divider) {
        super(editText);

        this.totalSymbols = totalSymbols;
        this.totalDigits = totalDigits;
        this.dividerModulo = dividerModulo;
        this.dividerPosition = dividerPosition;
        this.divider = divider;
    }

    /**
     * fillup must be positive, since it is a modulus. No divider follows the last character:
     * 123456 becomes 123-456, not 123-456-.
     */
    @VisibleForTesting
    @NonNull
    public static String insertDividers(@Nullable String rawDigits, int fillup, char divider) {
        if (null == rawDigits) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        final int length = rawDigits.length();
        for (int i = 0; i < length; i++) {
            final char c = rawDigits.charAt(i);
            // Skips characters with value zero, which can appear when the input comes from a
            // partly filled char buffer.
            if (c != 0) {
                sb.append(c);
                if ((i + 1) % fillup == 0 && (i + 1) != length) {
                    sb.append(divider);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Counts only digits, so dividers before the cursor do not shift the count. For 123-4 with the
     * cursor at 5, the count is 4.
     */
    private int countDigitsBefore(String editorString, int index){
        int digits = 0;
        for (int i = 0; (i < index) && (i < editorString.length()); i++) {
            if (Character.isDigit(editorString.charAt(i))) {
                digits++;
            }
        }
        return digits;
    }

    /**
     * Maps a digit count to a cursor position in the grouped text. For groups of three, with 4
     * digits the position is 4 + 1 = 5. When digits sit exactly at a group end and more digits follow, the
     * cursor steps past the divider: 3 of 5 digits gives 4 in "123-45".
     */
    private int adjustCursor(int digits, int preDigits, int length) {
        if (digits <= 0) {
            return 0;
        }
        int adjusted = digits + (digits-1) / dividerPosition;
        if (digits % dividerPosition == 0 && digits < preDigits) {
            adjusted++;
        }
        // Clamping keeps the selection inside the new text.
        return Math.min(adjusted, length);
    }

    /**
     * Digits beyond maxDigits are dropped, so 1234567890 with a limit of 9 gives 123456789.
     * Character.isDigit also accepts digits from other scripts.
     */
    @VisibleForTesting
    @NonNull
    public static String extractDigits(@Nullable String editorString, final int maxDigits) {
        if (editorString == null) {
            return "";
        }
        final char[] buffer = new char[maxDigits];
        int digits = 0;
        for (int i = 0; (i < editorString.length()) && (digits < maxDigits); i++) {
            final char c = editorString.charAt(i);
            if (Character.isDigit(c)) {
                buffer[digits] = c;
                digits++;
            }
        }
        return new String(buffer, 0, digits);
    }

    /**
     * Null counts as formatted. A prefix of the pattern is accepted: 123-4 passes, while 1234
     * fails because index 3 must hold the divider.
     */
    @VisibleForTesting
    public static boolean isFormatted(@Nullable String editorString, int total, int mod, char divider) {
        if (editorString == null) {
            return true;
        }
        boolean valid = editorString.length() <= total;
        for (int i = 0; i < editorString.length(); i++) {
            char c = editorString.charAt(i);
            if (i > 0 && (i + 1) % mod == 0) {
                valid &= divider == c;
            } else {
                valid &= Character.isDigit(c);
            }
            if (!valid) {
                break;
            }
        }
        return valid;
    }

    /**
     * For example, typing 1234 into an empty field fails isFormatted and becomes 123-4. The cursor
     * was after 4 digits, so adjustCursor gives 4 + 3 / 3 = 5, the end.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Without this, replace and setText below would call this method again recursively.
        editText.removeTextChangedListener(this);
        final String editorString = s.toString();

        // Must be counted from the unformatted text, before it is replaced.
        int digits = countDigitsBefore(editorString, editText.getSelectionStart());

        try {
            if (!isFormatted(editorString, totalSymbols, dividerModulo, divider)) {
                final String rawDigits = extractDigits(editorString, totalDigits);
                final int rawLength = rawDigits.length();
                final String formatted = insertDividers(rawDigits, dividerPosition, divider);

                s.replace(0, s.length(), formatted);

                editText.setText(formatted);
                // When more digits were before the cursor than were kept, as when a tenth digit is
                // typed, the cursor goes to the end.
                editText.setSelection(digits > rawLength ? formatted.length() :
                        adjustCursor(digits, rawLength, formatted.length()));
            }
        } catch (NumberFormatException ex) {
            LOG.warn("Exception:\n", ex);
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
        // Passes the text on to the parent class after any reformatting and before the watcher is
        // re-attached.
        super.afterTextChanged(s);
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
    }

    /**
     * Treats text made only of whitespace as blank.
     */
    @Override
    protected boolean isNonBlank(String value) {
        return value.trim().length() > 0;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }
}
