/*
 * Builds a POST request to the fcm/token sub-path under API code 80. It carries a token and a ttl
 * as form parameters, which callers set before the request is submitted.
 */
package com.galsario.braravik.api.src

import com.galsario.braravik.BraravikClient
import com.galsario.braravik.api.BraravikApi
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod

class FcmTokenApi(context: BraravikClient) : BraravikApi(context) {

    override fun getApiCode(): Int = 80

    override fun getEndpointName(): String = "fcm_token"

    override fun getHttpMethod(): BraravikHttpMethod {
        return BraravikHttpMethod.POST
    }

    fun putToken(token: String) {
        addFormParam(
            "token",
            token
        )
    }

    /**
     * Sends the ttl as its decimal string, so 3600 becomes "3600".
     */
    fun putTtl(ttl: Int) {
        addFormParam(
            "ttl", Integer.toString(
                ttl
            )
        )
    }

    init {
        setSubPath("fcm/token")
    }
}
