/*
 * Sends one request with a keyword and keeps the message list from the reply. The result-0
 * callback submits the request. The result-1 callback stores response.getMessages() whenever code
 * is 2, whether the result is success or not.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.UpgradeSrsRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

import java.util.List;

public class StringListTask extends RequestTask {
    private final String keyword;
    /**
     * Null until a result-1 callback with code 2 arrives; after that it holds whatever getMessages
     * returned.
     */
    private List<String> names;

    public List<String> getNames() {
        return names;
    }

    public StringListTask(BraravikClient client, String keyword) {
        super(client);
        this.keyword = keyword;
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                submitRequest(1,new UpgradeSrsRequest(getContext(),keyword));
                break;
            case 1:
                // When code is not 2, names keeps its previous value, which is null on the first
                // run.
                if(code==2){
                    if(response.getResult() != ResponseCodes.SUCCESS){
                        names = response.getMessages();
                    } else {
                        names = response.getMessages();
                    }
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
