/*
 * Uploads a policy as JSON with PUT to policy_src and parses the reply back into the same
 * BraravikPolicySRCJson type. The Builder serialises the policy once, when it is constructed,
 * through the shared Gson from GsonHolder. Changes made to the policy object after that are
 * therefore not in the body.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikPolicySRCJson;

import java.lang.reflect.Type;

public class PolicySrcRequest extends BraravikApi
{

    public static class Builder
    {
        private PolicySrcRequest request;

        public Builder(BraravikClient braravikClient, BraravikPolicySRCJson policy)
        {
            request = new PolicySrcRequest(braravikClient);

            // The policy is sent as a JSON body
            request.setBody(GsonHolder.getGson().toJson(policy));
        }

        public PolicySrcRequest build()
        {
            return request;
        }
    }

    @Override
    public int getApiCode()
    {
        return 62;
    }

    @Override
    public Type getResponseType()
    {
        return BraravikPolicySRCJson.class;
    }
    
    @Override
    public String getEndpointName()
    {
        return "policy_src";
    }

    /**
     * Declares the JSON media type with UTF-8, so the body set by the Builder is labelled to match
     * its serialised form.
     */
    @Override
    public String getContentType()
    {
       return "application/json;charset=utf-8";
    }
    
    @Override
    public BraravikHttpMethod getHttpMethod()
    {
        return BraravikHttpMethod.PUT;
    }

    private PolicySrcRequest(BraravikClient braravikClient)
    {
        super(braravikClient);
        setSubPath("policy_src");
    }
}
