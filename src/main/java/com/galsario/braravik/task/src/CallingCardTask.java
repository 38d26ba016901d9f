/*
 * Sends one calling-card update request and keeps the card the server returns. Callers go through
 * the nested Builder, which creates a single task up front and fills its optional email, name,
 * phone and level fields through the package-level static setters. build() hands back that same
 * instance. In onResult, the callback with result 0 submits the request built from those fields,
 * and the callback with result 1 keeps the response data, read later through getCard.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.UpdateCallingCardInfoRequest;
import com.galsario.braravik.json.BraravikCallingCardJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class CallingCardTask extends RequestTask {
    private final String appId;
    private final String appKey;
    private String email;
    private String name;
    private String phone;
    private Integer level;
    /**
     * Stays null until a result-1 callback arrives with code 2 and a success result; any other
     * outcome leaves it null, so getCard can return null.
     */
    private BraravikCallingCardJson card;

    static void setName(CallingCardTask task,String name)
    {
        task.name = name;
    }
    static void setPhone(CallingCardTask task,String phone)
    {
        task.phone = phone;
    }
    static void setEmail(CallingCardTask task,String email)
    {
        task.email = email;
    }
    static void setLevel(CallingCardTask task,Integer level)
    {
        task.level = level;
    }

    public BraravikCallingCardJson getCard() {
        return card;
    }
    /**
     * Holds one task from construction on; every setter writes straight into it, so the order of
     * calls does not matter.
     */
    public static class Builder{
        private CallingCardTask task;

        public Builder(BraravikClient client,String appId, String appKey){
            task = new CallingCardTask(client,appId,appKey);
        }

        public Builder name(String name){
            setName(task,name);
            return this;
        }

        public Builder phone(String phone){
            setPhone(task,phone);
            return this;
        }

        public CallingCardTask build(){
            return task;
        }

        public Builder email(String email){
            setEmail(task,email);
            return this;
        }

        /**
         * The int is boxed into the Integer field; if this is never called, level stays null and
         * null reaches the request builder.
         */
        public Builder level(int level){
            setLevel(task,level);
            return this;
        }
    }

    private CallingCardTask(BraravikClient client, String appId, String appKey) {
        super(client);
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                // Fields that were never set reach the request builder as null. The 1 passed here
                // is the same step number that case 1 below matches.
                submitRequest(1, new UpdateCallingCardInfoRequest.UpdateCallingCardInfoBuilder(getContext(),appId,appKey).setName(email).setStatus(level).setApplicationName(name).setDefaultAssigneeId(phone).build());
                break;
            case 1:
                if(code == 2){
                    switch(response.getResult()){
                        case ResponseCodes.SUCCESS:
                            card = (BraravikCallingCardJson)response.getData();
                            break;
                    }
                }
                break;
        }
        // Every path, including result values other than 0 and 1, ends here, and the superclass's
        // boolean is returned unchanged.
        return super.onResult(result, api, code, response);
    }
}
