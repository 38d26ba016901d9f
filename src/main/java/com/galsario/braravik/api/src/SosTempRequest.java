/*
 * Sends a request to sos_invitation with no parameters and parses the reply as
 * BraravikSOSTempJson, under API code 148 and endpoint name get_sos_temp. The constructor takes
 * only the client, so every instance is identical.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikSOSTempJson;

import java.lang.reflect.Type;

/**
 * Gets the SOS temp info from the SOS invitation endpoint.
 */
public class SosTempRequest extends BraravikApi
{

	public SosTempRequest(BraravikClient braravikClient)
	{
		super(braravikClient);
		setSubPath("sos_invitation");
	}

	@Override
	public int getApiCode()
	{
		return 148;
	}

	@Override
	public Type getResponseType()
	{
		return BraravikSOSTempJson.class;
	}

	@Override
	public String getEndpointName()
	{
		return "get_sos_temp";
	}

}
