/*
 * Creates a tag from a name and one of three numeric types and keeps the reply data. The
 * constructor is private, so tasks come from createTypeOne, createTypeTwo or createTypeThree. Each
 * of these rejects an empty name and fixes type to 1, 2 or 3 respectively. Step 0 submits the
 * request under step 1. Step 1 stores the data when the status is 2 and the result is SUCCESS,
 * then the superclass handler runs.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.CreateTagRequest;
import com.galsario.braravik.json.BraravikTagInfoJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

import app.util.UrlUtils;

public class TagInfoTask extends RequestTask {

    private final String name;
    private final int type;

    private BraravikTagInfoJson tagInfoJson;

    private TagInfoTask(BraravikClient client, String name, int type) {
        super(client);
        this.name = name;
        this.type = type;
    }

    public static TagInfoTask createTypeThree(BraravikClient client, String name) {
        // The name is checked before construction in all three factories, so no task holds a name
        // that UrlUtils.isEmpty reports as empty.
        if (UrlUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name is empty");
        }
        return new TagInfoTask(client, name, 3);
    }

    public static TagInfoTask createTypeOne(BraravikClient client, String name) {
        if (UrlUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name is empty");
        }
        return new TagInfoTask(client, name, 1);
    }

    public static TagInfoTask createTypeTwo(BraravikClient client, String name) {
        if (UrlUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name is empty");
        }
        return new TagInfoTask(client, name, 2);
    }

    /**
     * Null until a step 1 reply succeeds.
     */
    public BraravikTagInfoJson getTagInfoJson() {
        return tagInfoJson;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new CreateTagRequest(getContext(), name, type));
                break;
            case 1:
                if (statusCode == 2 && (response.getResult() == ResponseCodes.SUCCESS)) {
                    tagInfoJson = (BraravikTagInfoJson) response.getData();
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }
}
