/*
 * Registers a messaging token with the server. The caller sets a token and a ttl, and when
 * onResult receives type 0 it builds an FcmTokenApi from them and submits it to itself as step 1.
 */
package com.galsario.braravik.task

import com.galsario.braravik.BraravikClient
import com.galsario.braravik.api.BraravikApi
import com.galsario.braravik.api.src.FcmTokenApi
import com.galsario.braravik.response.BraravikResponse

class FcmTokenTask(context: BraravikClient) : RequestTask(context) {

    /**
     * If the token or ttl is never set, step 0 sends an empty string or 0 in its place.
     */
    private var token: String? = null
    private var ttl: Int? = null

    fun setTtl(ttl: Int) {
        this.ttl = ttl
    }

    fun setToken(token: String) {
        this.token = token
    }

    override fun onResult(type: Int, api: BraravikApi?, resultCode: Int, response: BraravikResponse?): Boolean {
        // type 0 submits the request as type 1; type 1 with result code 2 carries its response
        when (type) {
            0 -> {
                val fcmTokenApi = FcmTokenApi(context)
                fcmTokenApi.putToken(token ?: "")
                fcmTokenApi.putTtl(ttl ?: 0)
                submitRequest(1, fcmTokenApi)
            }

            1 -> if (resultCode == 2) {
                response!!.result
            }

        }
        // Every step, including unknown types, ends in the base handler, and its return value is
        // passed back unchanged.
        return super.onResult(type, api, resultCode, response)
    }
}
