/*
 * Fetches one server's details as BraravikServerDetailJson from servers/<encoded id>.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikServerDetailJson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Locale;

public class ServerDetailsRequest extends BraravikApi
{

	public ServerDetailsRequest(BraravikClient braravikClient, String serverId)
	{
		super(braravikClient);

        try
        {
            // The id is URL-encoded with spaces as %20, so an id of my box gives servers/my%20box.
            // A null id makes URLEncoder.encode throw a NullPointerException, which the second
            // catch logs; setSubPath is then never called.
            String encoded = URLEncoder.encode(serverId, "UTF-8").replace("+", "%20");
		    setSubPath(String.format(Locale.US, "servers/%s", encoded));
        }   
        catch (UnsupportedEncodingException e)
        {
    			log.error("Exception\n", e);
    	} 
        catch (Exception e)
        {
			log.error("Exception\n", e);
    	}
	}

	@Override
	public int getApiCode()
	{
		return 39;
	}

	@Override
	public Type getResponseType()
	{
		return BraravikServerDetailJson.class;
	}

	@Override
	public String getEndpointName()
	{
		return "srs_details";
	}
}
