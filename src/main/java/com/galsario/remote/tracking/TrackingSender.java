/*
 * Sends a tracking entry to the tracking server in one of two ways, each first checked by
 * validateEntry against the current TrackingConfig. The deprecated send path builds an HTTP GET
 * whose Referer header carries the config's validator string and the entry string. It reports the
 * response code through the callback and the optional ResultListener. The enqueue path gives only
 * the entry string to TrackingWorker through WorkManager, under this sender's requestId.
 * getWorkInfo and cancelWork then use that id to observe or cancel the work, while cancel reaches
 * only a call made by send.
 */
package com.galsario.remote.tracking;

import androidx.lifecycle.LiveData;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.galsario.http.HttpClient;
import com.galsario.http.base.Call;
import com.galsario.http.base.Callback;
import com.galsario.http.base.Request;
import com.galsario.http.base.Response;
import com.galsario.remote.tracking.worker.TrackingWorker;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingSender {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    private HttpClient httpClient;

    @Deprecated
    private Call call;
    /**
     * Shared by every send call: it stores the HTTP status, or -1 on an I/O failure, in
     * resultCode, and passes the same number to the listener when one is set.
     */
    @Deprecated
    private Callback callback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException{
            logger.trace("Result code:{}, message:{}", response.getCode(), response.getMessage());
            resultCode=response.getCode();
            if(listener!=null)
                listener.onResult(resultCode);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            logger.error("error:{}", e.getMessage());
            resultCode=-1;
            if(listener!=null)
                listener.onResult(resultCode);
        }
    };

    /**
     * Generated once per sender, so every enqueue from the same instance uses the same work id,
     * and getWorkInfo and cancelWork refer to it.
     */
    private final UUID requestId;
    /**
     * Stays 0 until the first response or failure arrives.
     */
    private int resultCode;

    private ResultListener listener;

    public interface ResultListener{
        void onResult(int resultCode);
    }

    public TrackingSender(){
        this.httpClient = TrackingManager.getInstance().getHttpService();
        this.requestId = UUID.randomUUID();
    }

    /**
     * Checks only what sending needs: a config, an entry, tracking enabled and a validator. The
     * entry's own validate is not called here, so field checks happen only if the caller runs it.
     */
    private boolean validateEntry(ValidatableEntry entry,TrackingConfig trackingConfig){
        if(trackingConfig==null) {
            logger.error("TrackingContext Null Pointer exception");
            return false;
        }
        if (entry == null) { logger.error("IllegalArgument, No content entry"); return false;}
        if(!trackingConfig.isEnabled()){ logger.trace("Disabled"); return false;}
        if(trackingConfig.getValidator() == null){ logger.error("IllegalArgument, No header"); return false;}
        return true;
    }

    @Deprecated
    public int getResultCode(){
        return resultCode;
    }

    public LiveData<WorkInfo> getWorkInfo(WorkManager manager){
        return manager.getWorkInfoByIdLiveData(requestId);
    }

    public void setListener(ResultListener listener){
        this.listener=listener;
    }

    /**
     * Send information to tracking server, directly using http response.
     * @param entry event info
     * @deprecated
     */
    @Deprecated
    public synchronized void send(ValidatableEntry entry){
        logger.trace("");
        TrackingConfig trackingConfig = TrackingManager.getInstance().getConfig();
        if(!validateEntry(entry, trackingConfig))
            return;

        try {
            String ref = trackingConfig.getValidator().toString();
            if(entry!=null)
                ref += ","+entry.toString();

            Request.Builder builder = new Request.Builder(trackingConfig.getApiUri().toString(), trackingConfig.getPath())
                    .setMethod(Request.Method.GET)
                    .addHeader("Accept", "*/*")
                    .addHeader("User-Agent", trackingConfig.getSource())
                    .addHeader("Accept-Language", Locale.getDefault().getLanguage());
            logger.trace("Refer:{}", ref);
            if(!TrackingUtils.isEmpty(ref)) builder.addHeader("Referer", ref);
            // The call is kept so cancel can stop it; a later send replaces it.
            call = httpClient.newCall(builder.build(),callback);
        }catch(Throwable t){
            // Because Throwable is caught, any failure while building the request, including an
            // AssertionError from an entry's toString, is logged instead of thrown.
            logger.warn("Invalid argument:\n",t);
        }
    }

    /**
     * Send information to tracking server, asynchronously working using WorkerManager.
     * @param entry event info
     */

    public synchronized void enqueue(ValidatableEntry entry, WorkManager manager){
        TrackingConfig trackingConfig = TrackingManager.getInstance().getConfig();
        if(!validateEntry(entry, trackingConfig))
            return;

        // Unlike send, the input data holds only the entry string, without the validator string,
        // and errors from entry.toString reach the caller. Retries back off exponentially from 10
        // seconds, so the waits grow as 10, 20, 40 seconds and so on.
        OneTimeWorkRequest worker= new OneTimeWorkRequest.Builder(TrackingWorker.class)
                .setInputData(
                        new Data.Builder()
                                .putString("key_param",entry.toString())
                                .build()
                ).setId(requestId)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10L, TimeUnit.SECONDS)
                .build();

        manager.enqueue(worker);
    }


    /**
     * Cancel the ongoing tracking send.
     * @deprecated
     */
    @Deprecated
    public synchronized void cancel(){
        logger.trace("");
        if(call!=null) {
            call.cancel();
        }
    }

    public synchronized void cancelWork(WorkManager manager){
        logger.trace("");
        manager.cancelWorkById(requestId);
    }
}
