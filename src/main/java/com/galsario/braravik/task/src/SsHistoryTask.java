/*
 * Queries a page of history for one team and device within a time window, and keeps the typed
 * result. The constructor is private, so the nested Builder is the only way to create one. The
 * builder validates paging, formats epoch-millisecond times into text, and writes them into its
 * task through the static setters. The result-0 callback reads the fields into the request
 * builder, and the result-1 callback stores the data when code is 2 and the result is success.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SsHistoryRequest;
import com.galsario.braravik.json.BraravikSSHistoryJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SsHistoryTask extends RequestTask {
    /**
     * Defaults to false; it is sent as the request's order flag.
     */
    private boolean enabled;
    /**
     * Boxed, so page and pageSize stay null, and are sent as null, unless the builder sets them.
     */
    private Integer page;
    private Integer pageSize;
    private String startTime;
    private String endTime;

    static void setEnabled(SsHistoryTask task,boolean enabled)
    {
        task.enabled = enabled;
    }
    static void setEndTime(SsHistoryTask task,String endTime)
    {
        task.endTime = endTime;
    }
    static void setPage(SsHistoryTask task,Integer page)
    {
        task.page = page;
    }
    static void setPageSize(SsHistoryTask task,Integer pageSize)
    {
        task.pageSize = pageSize;
    }
    static void setStartTime(SsHistoryTask task,String startTime)
    {
        task.startTime = startTime;
    }

    private final int teamId;
    private final int deviceId;

    /**
     * Null until a successful result-1 response arrives.
     */
    private BraravikSSHistoryJson history;

    public BraravikSSHistoryJson getHistory() {
        return history;
    }

    public static class Builder{
        /**
         * Locale.US and the default JVM time zone; e.g. with a UTC default, endTime(1000L) stores
         * "1970-01-01 00:00:01".
         */
        private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        private SsHistoryTask task;

        public Builder(BraravikClient braravikClient,int teamId,int deviceId){
            task = new SsHistoryTask(braravikClient,teamId,deviceId);
        }
        /**
         * Hands out the one task created in the constructor; repeated calls return the same
         * object.
         */
        public SsHistoryTask build(){
            return task;
        }

        public Builder endTime(long endTime){
            setEndTime(task,formatter.format(new Date(endTime)));
            return this;
        }
        public Builder enabled(boolean enabled){
            setEnabled(task,enabled);
            return this;
        }
        public Builder pageSize(int pageSize){
            // Only 10 to 100 inclusive pass; other values throw before anything is stored.
            if(pageSize<10||pageSize>100)
                throw new IllegalArgumentException("only support 100>=size>=10");
            else
                setPageSize(task,pageSize);
            return this;
        }
        public Builder startTime(long startTime){
            setStartTime(task,formatter.format(new Date(startTime)));
            return this;
        }
        public Builder page(int page){
            // Accepts 1 and above; 0 throws.
            if(page<1)
                throw new IllegalArgumentException("only support 1 to M");
            else
                setPage(task,page);
            return this;
        }
    }

    /**
     * Private, so callers must go through the Builder.
     */
    private SsHistoryTask(BraravikClient client,int teamId,int deviceId) {
        super(client);
        this.teamId = teamId;
        this.deviceId = deviceId;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                // The fields are read only at this step; builder changes made afterwards are not
                // sent.
                submitRequest(1,new SsHistoryRequest.SsHistoryBuilder(getContext(),teamId,deviceId)
                        .withStartTime(startTime).withEndTime(endTime).withPerPageSize(pageSize)
                        .withPage(page).withOrder(enabled).getRequest());
                break;
            case 1:
                if(code == 2 && response.getResult() == ResponseCodes.SUCCESS){
                    history = (BraravikSSHistoryJson)response.getData();
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
