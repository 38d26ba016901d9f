/*
 * Submits one unlink request that carries only the client context, and stores nothing from the
 * reply. Every callback ends in the superclass's onResult.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.UnlinkSrcRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SimpleTask extends RequestTask {
    public SimpleTask(BraravikClient client) {
        super(client);
    }

    @Override
    protected boolean onResult(int result, BraravikApi api, int code, BraravikResponse response) {
        switch(result){
            case 0:
                // The request takes no arguments beyond the context.
                submitRequest(1,new UnlinkSrcRequest(getContext()));
                break;
            case 1:
                if(code==2){
                    response.getResult();
                }
                break;
        }
        return super.onResult(result, api, code, response);
    }
}
