/*
 * Assembles the form that registers this device as a source, sent as a POST to the client sub
 * path. The Builder's constructor fills six fields from the client, and optional setters add more.
 * The request constructor is private, so the Builder is the only way to get one. Every build call
 * returns the same instance, so setters used after build still change it.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class InitSourceRequest extends BraravikApi
{
    public static class Builder
    {
        private InitSourceRequest request;

        public Builder(BraravikClient braravikClient)
        {
            request = new InitSourceRequest(braravikClient);

            // These fields are read from the client once, when the Builder is created, so they
            // reflect the client's values at that moment.
            request.addFormParam("dev_uuid", braravikClient.getDeviceUuid());
            request.addFormParam("name", braravikClient.getDeviceName());
            // With an OS version of 13, the platform value is android/13.
            request.addFormParam("platform", String.format("android/%s", braravikClient.getOsVersion()));
            request.addFormParam("macaddr", braravikClient.getMacAddress());
            // The same capability config is sent twice: once as its decimal long and once as the
            // string from toEncodedString.
            request.addFormParam("capability", "" + braravikClient.getHttpConfig().toLong());
            request.addFormParam("capability_hex", braravikClient.getHttpConfig().toEncodedString());
        }

        /**
         * A null value leaves aes_key out of the form; infra_gen_status, public_key and
         * on_premise_host skip null in the same way.
         */
        public Builder setAesKey(String val)
        {
            if (val != null)
            {
                request.addFormParam("aes_key", val);
            }
            return this;
        }

        public InitSourceRequest build()
        {
            return request;
        }

        public Builder setInfraGenStatus(Integer status)
        {
            if (status != null)
            {
                request.addFormParam("infra_gen_status", "" + status);
            }

            return this;
        }

        public Builder setPublicKey(String key)
        {
            if (key != null)
            {
                request.addFormParam("public_key", key);
            }

            return this;
        }

        /**
         * Unlike the null-checked setters, this passes ipAddr to addFormParam even when it is
         * null; setRmmCode does the same.
         */
        public Builder setIpAddr(String ipAddr)
        {
            request.addFormParam("ip_addr", ipAddr);
            return this;
        }

        public Builder setOnPremiseHost(String onPremiseHost)
        {
            if (onPremiseHost != null)
            {
                request.addFormParam("on_premise_host", onPremiseHost);
            }
            return this;
        }

        public Builder setRmmCode(String rmmCode)
        {
            request.addFormParam("rmm_code", rmmCode);
            return this;
        }
    }

    @Override
    public int getApiCode()
    {
        return 31;
    }

    @Override
    public String getEndpointName()
    {
        return "init_src";
    }
    
    @Override
    public BraravikHttpMethod getHttpMethod()
    {
        return BraravikHttpMethod.POST;
    }

    private InitSourceRequest(BraravikClient braravikClient)
    {
        super(braravikClient);
        setSubPath("client");
    }
}
