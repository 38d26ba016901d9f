/*
 * Requests relay info for a token and parses the reply as BraravikRelayInfoJson. It picks the smc
 * or the srs relay path according to the client's product endpoint.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ProductTypes.ServiceType;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikRelayInfoJson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Locale;

public class RelayClientRequest extends BraravikApi
{

	public RelayClientRequest(BraravikClient braravikClient, String token)
	{
		super(braravikClient);
        try
        {
            // Spaces become %20 rather than +: a token a b+c encodes to a+b%2Bc and then to
            // a%20b%2Bc, because a literal plus is already %2B.
            String encoded = URLEncoder.encode(token, "UTF-8").replace("+", "%20");
            
	        // A null product endpoint fails equalsIgnoreCase, so it takes the srs path.
	        if (ServiceType.SMX.name().equalsIgnoreCase(braravikClient.getProductEndpoint()))
	        {	
	        	setSubPath(String.format(Locale.US, "relay/smc/%s", encoded));
		    	
	        }
	        else
	        {	
		    	setSubPath(String.format(Locale.US, "relay/srs/%s", encoded));
	        }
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
		return 9;
	}

	@Override
	public Type getResponseType()
	{
		return BraravikRelayInfoJson.class;
	}

	@Override
	public String getEndpointName()
	{
		return "relay_client";
	}
}
