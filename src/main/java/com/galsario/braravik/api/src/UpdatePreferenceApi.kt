/*
 * Describes a PUT to the same user/preference sub-path under API code 79, with the response read
 * as a BraravikUPreferenceJson. Callers add the computers to favor or unfavor as query parameters
 * before submission.
 */
package com.galsario.braravik.api.src

import com.galsario.braravik.BraravikClient
import com.galsario.braravik.api.BraravikApi
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod
import com.galsario.braravik.json.BraravikUPreferenceJson

class UpdatePreferenceApi(context: BraravikClient) : BraravikApi(context) {
    override fun getApiCode(): Int {
        return 79
    }

    override fun getEndpointName(): String {
        return "update_preference"
    }

    /**
     * The string is passed through as given, so how several computers are joined in it is up to
     * the caller.
     */
    fun addFavorComputers(computers: String) {
        addQueryParam("add_favor_computers", computers)
    }

    fun removeFavorComputers(computers: String) {
        addQueryParam("rm_favor_computers", computers)
    }

    override fun getResponseType(): Class<BraravikUPreferenceJson> {
        return BraravikUPreferenceJson::class.java
    }

    override fun getHttpMethod(): BraravikHttpMethod {
        return BraravikHttpMethod.PUT
    }

    init {
        setSubPath("user/preference")
    }
}
