/*
 * Declares a hook called for each parsed NAL unit with the buffer range it spans, returning
 * CONTINUE, CUT or SKIP. DelegatingNalFilter is the base for chained filters: it forwards to the
 * next filter or, with none, returns a fixed result that is CUT by default. NalFilterFactory
 * creates new filter instances.
 */
package com.galsario.media.video.nal;

import java.nio.ByteBuffer;

public interface NalFilter {
    FilterResult filter(NalParser.NalUnit nal, ByteBuffer bb, int pos, int len);

    enum FilterResult {
        CONTINUE,
        CUT,
        SKIP
    }

    class DelegatingNalFilter implements NalFilter {
        private final NalFilter delegate;
        private final FilterResult defaultResult;

        public DelegatingNalFilter(NalFilter delegate) {
            this(delegate, FilterResult.CUT);
        }

        public DelegatingNalFilter(NalFilter delegate, FilterResult defaultResult) {
            this.delegate = delegate;
            this.defaultResult = defaultResult;
        }

        @Override
        public FilterResult filter(NalParser.NalUnit nal, ByteBuffer bb, int pos, int len) {
            // Subclasses call this first, so the chain's result is kept while they adjust the
            // unit.
            return delegate != null ? delegate.filter(nal, bb, pos, len) : defaultResult;
        }
    }

    interface NalFilterFactory {
        NalFilter create();
    }
}
