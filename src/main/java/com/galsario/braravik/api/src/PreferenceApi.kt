/*
 * Describes a request to the user/preference sub-path under API code 78. It takes no parameters
 * and tells the base class to read its response as a BraravikPreferenceJson.
 */
package com.galsario.braravik.api.src

import com.galsario.braravik.BraravikClient
import com.galsario.braravik.api.BraravikApi
import com.galsario.braravik.json.BraravikPreferenceJson

class PreferenceApi(context: BraravikClient) : BraravikApi(context) {
    override fun getEndpointName(): String {
        return "preference"
    }

    override fun getApiCode(): Int {
        return 78
    }

    override fun getResponseType(): Class<BraravikPreferenceJson> {
        return BraravikPreferenceJson::class.java
    }

    init {
        setSubPath("user/preference")
    }
}
