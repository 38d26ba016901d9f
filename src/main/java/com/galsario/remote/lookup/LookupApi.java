/*
 * Declares the fetch calls that turn a LookupRequest into lookup data, along with the shared
 * result codes they report.
 */
package com.galsario.remote.lookup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface LookupApi {
    String LOOKUP_URL = "https://lookup.service.example/";

    public final static int RESULT_CODE_NONE = -1;
    final public static int RESULT_CODE_1 = 1;
    final public static int RESULT_CODE_2 = 2;
    final public static int RESULT_CODE_3 = 3;
    final public static int RESULT_CODE_4 = 4;
    final public static int RESULT_CODE_5 = 5;
    final public static int RESULT_CODE_6 = 6;
    final public static int RESULT_CODE_7 = 7;
    final public static int RESULT_CODE_8 = 8;
    final public static int RESULT_CODE_9 = 9;

    /**
     * Pairs a result code with data, error info or both; each two-argument constructor leaves the
     * other field null, and all three are final.
     */
    class LookupResult<T> {

        public final int resultCode;
        public final T data;
        public final LookupErrorInfo errorInfo;

        public LookupResult(int resultCode, T data) {
            this(resultCode, data, null);
        }

        public LookupResult(int resultCode, LookupErrorInfo errorInfo) {
            this(resultCode, null, errorInfo);
        }

        public LookupResult(int resultCode, T data, LookupErrorInfo errorInfo) {
            this.resultCode = resultCode;
            this.data = data;
            this.errorInfo = errorInfo;
        }
    }

    LookupResult<LookupBean> fetchLookup(@NonNull LookupRequest requestContext);

    /**
     * Unlike the other fetch calls, this returns the bean directly and may return null instead of
     * a LookupResult.
     */
    @Nullable
    FqdnBean fetchFqdn(LookupRequest requestContext);

    LookupResult<FqdnBean> fetchFqdnResult(@NonNull LookupRequest requestContext);

    LookupResult<List<FqdnBean>> fetchFqdnList(@NonNull LookupRequest requestContext);
}
