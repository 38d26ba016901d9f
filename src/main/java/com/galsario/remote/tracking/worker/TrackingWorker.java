/*
 * Sends one tracking hit as a WorkManager job. It checks connectivity, takes the shared HTTP
 * client and config from the TrackingManager singleton, builds a GET request whose Referer header
 * joins the config's validator with the optional path from the input data, and returns the HTTP
 * response code as output data. No network or a socket timeout asks WorkManager to retry until the
 * attempt count reaches the cap, while a missing client or config fails at once. Callers pass the
 * extra path under KEY_PARAM and read the status code from KEY_RESULT_CODE.
 */
package com.galsario.remote.tracking.worker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galsario.http.HttpClient;
import com.galsario.http.base.Request;
import com.galsario.http.base.Response;
import com.galsario.remote.tracking.TrackingConfig;
import com.galsario.remote.tracking.TrackingManager;
import com.galsario.remote.tracking.TrackingUtils;

import java.net.SocketTimeoutException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingWorker extends Worker {
    public static final String KEY_PARAM = "key_param";
    public static final String KEY_RESULT_CODE = "key_result_code";

    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");
    // 上傳失敗(ex timeout)或無網路時的最大重試次數
    private static final int MAX_RETRY_COUNT = 10;

    public TrackingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        //check network
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnectedOrConnecting()) {
            // WorkManager counts the first run as attempt 0, so with a cap of 10 attempts 0
            // through 9 return retry and attempt 10 gives up with failure.
            if (getRunAttemptCount() < MAX_RETRY_COUNT) {
                return Result.retry();
            }
            logger.warn("TrackingWorker failed, no network and retry had reach the max retry count");
            return Result.failure();
        }

        // A missing client or config returns failure, not retry, so a job that runs before the
        // manager is set up is not rescheduled.
        final HttpClient httpService = TrackingManager.getInstance().getHttpService();
        if (httpService == null) {
            logger.warn("http service is not ready");
            return Result.failure();
        }
        final TrackingConfig trackingConfig = TrackingManager.getInstance().getConfig();
        if (trackingConfig == null) {
            logger.warn("tracking context is null");
            return Result.failure();
        }

        Data data = getInputData();
        String referer = trackingConfig.getValidator().toString();
        String rawPath = data.getString(KEY_PARAM);
        // Example: validator text "abc" with KEY_PARAM "home" gives the Referer "abc,home"; an
        // absent or empty param leaves just "abc".
        if (!TrackingUtils.isEmpty(rawPath)) {
            referer += "," + rawPath;
        }

        logger.trace("Refer:{}", referer);

        Request.Builder requestBuilder = new Request.Builder(trackingConfig.getApiUri().toString(), trackingConfig.getPath())
                .setMethod(Request.Method.GET)
                .addHeader("Accept", "*/*")
                .addHeader("User-Agent", trackingConfig.getSource())
                .addHeader("Accept-Language", Locale.getDefault().getLanguage());

        // The header is added only when the combined text is non-empty.
        if (!TrackingUtils.isEmpty(referer)) {
            requestBuilder.addHeader("Referer", referer);
        }


        Request request = requestBuilder.build();
        Response response = httpService.execute(request);
        // Only SocketTimeoutException is treated as retryable; any other error takes the success
        // branch with whatever code the response holds, so consumers must judge success from
        // KEY_RESULT_CODE.
        if (response.getError() != null && response.getError() instanceof SocketTimeoutException) {
            //retry when timeout
            if (getRunAttemptCount() < MAX_RETRY_COUNT) {
                return Result.retry();
            }
            return Result.failure();
        } else {
            int resultCode = response.getCode();
            Data resultData = new Data.Builder().putInt(KEY_RESULT_CODE, resultCode).build();
            return Result.success(resultData);
        }

    }
}
