/*
 * Sends one change to the user's favorite computers and keeps the server's reply. The setters
 * choose the computers, and step 0 builds an UpdatePreferenceApi and submits it as step 1. A step
 * 1 with result code 2 and a SUCCESS result stores the response data in result.
 */
package com.galsario.braravik.task.src

import com.galsario.braravik.BraravikClient
import com.galsario.braravik.ResponseCodes
import com.galsario.braravik.api.BraravikApi
import com.galsario.braravik.api.src.UpdatePreferenceApi
import com.galsario.braravik.json.BraravikUPreferenceJson
import com.galsario.braravik.response.BraravikResponse
import com.galsario.braravik.task.RequestTask

class UpdatePreferenceTask(context: BraravikClient) : RequestTask(context) {
    /**
     * Only one of the two lists is ever sent: if addFavorComputers is set, removeFavorComputers is
     * ignored.
     */
    private var addFavorComputers: String? = null
    private var removeFavorComputers: String? = null
    /**
     * Null until a step 1 succeeds; an error response leaves it unchanged.
     */
    var result: BraravikUPreferenceJson? = null
        private set

    fun setAddFavorComputers(addFavorComputers: String) {
        this.addFavorComputers = addFavorComputers
    }

    fun setRemoveFavorComputers(removeFavorComputers: String) {
        this.removeFavorComputers = removeFavorComputers
    }

    override fun onResult(type: Int, api: BraravikApi?, resultCode: Int, response: BraravikResponse?): Boolean {
        // type 0 submits the request as type 1; type 1 with result code 2 carries its response
        when (type) {
            0 -> {
                val updatePreferenceApi = UpdatePreferenceApi(context)
                // If neither setter was called, the else branch still sends rm_favor_computers,
                // with an empty string as its value.
                if (addFavorComputers != null) {
                    // The !! is needed because the property is a mutable var, so the null check
                    // above does not smart-cast it.
                    updatePreferenceApi.addFavorComputers(addFavorComputers!!)
                } else {
                    updatePreferenceApi.removeFavorComputers(removeFavorComputers ?: "")
                }
                submitRequest(1, updatePreferenceApi)
            }
            1 -> if (resultCode == 2) {
                if (response!!.result == ResponseCodes.SUCCESS) {
                    result = response.data as BraravikUPreferenceJson
                }
            }
        }
        return super.onResult(type, api, resultCode, response)
    }
}
