/*
 * Fetches the user's stored preferences. On type 0, onResult submits a PreferenceApi as step 1.
 * When step 1 arrives with result code 2 and a SUCCESS result, the response data is kept in
 * preference for callers to read.
 */
package com.galsario.braravik.task.src

import com.galsario.braravik.BraravikClient
import com.galsario.braravik.ResponseCodes
import com.galsario.braravik.api.BraravikApi
import com.galsario.braravik.api.src.PreferenceApi
import com.galsario.braravik.json.BraravikPreferenceJson
import com.galsario.braravik.response.BraravikResponse
import com.galsario.braravik.task.RequestTask

class PreferenceTask(context: BraravikClient) : RequestTask(context) {
    /**
     * Stays null until a step 1 succeeds; a failed result leaves any earlier value in place.
     */
    var preference: BraravikPreferenceJson? = null
        private set

    override fun onResult(type: Int, api: BraravikApi?, resultCode: Int, response: BraravikResponse?): Boolean {
        // type 0 submits the request as type 1; type 1 with result code 2 carries its response
        when (type) {
            0 -> {
                val preferenceApi = PreferenceApi(context)
                submitRequest(1, preferenceApi)
            }
            1 -> if (resultCode == 2) {
                if (response!!.result == ResponseCodes.SUCCESS) {
                    // PreferenceApi names BraravikPreferenceJson as its response type, which
                    // matches this cast.
                    preference = response.data as BraravikPreferenceJson
                }
            }
        }
        return super.onResult(type, api, resultCode, response)
    }
}
