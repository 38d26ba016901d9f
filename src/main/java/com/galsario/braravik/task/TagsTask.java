/*
 * Fetches the tag list with one request. Step 0 submits a TagListRequest tagged as step 1, and
 * step 1 stores the tags on SUCCESS when code is 2, or calls sleep(2000) for the listed failures.
 * Every call ends with super.onResult.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.TagListRequest;
import com.galsario.braravik.json.BraravikTagsJson;
import com.galsario.braravik.response.BraravikResponse;

public class TagsTask extends RequestTask {

    /**
     * Stays null until a SUCCESS answer arrives; any other result keeps the earlier value.
     */
    private BraravikTagsJson tags;


    public BraravikTagsJson getTags() {
        return tags;
    }

    public TagsTask(BraravikClient client) {
        super(client);
    }

    @Override
    protected boolean onResult(final int step, final BraravikApi api, final int code, final BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1,new TagListRequest(getContext()));
                break;
            case 1: {
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            tags = (BraravikTagsJson) response.getData();
                            break;
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                            sleep(2000);
                            break;
                    }
                }
            }
            default:
                break;
        }
        return super.onResult(step, api, code, response);
    }
}
