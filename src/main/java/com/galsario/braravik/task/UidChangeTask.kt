/*
 * Asks the server to change a uid from oldUid to newUid. Both uids are fixed at construction. When
 * onResult receives type 0, it builds a UidChangeApi and submits it as step 1, then defers to the
 * base handler's return value.
 */
package com.galsario.braravik.task

import com.galsario.braravik.BraravikClient
import com.galsario.braravik.api.BraravikApi
import com.galsario.braravik.api.UidChangeApi
import com.galsario.braravik.response.BraravikResponse

class UidChangeTask(
    context: BraravikClient,
    oldUid: String,
    newUid: String
) : RequestTask(
    context
) {
    /**
     * Both uids are public and mutable, so a caller may change either one before step 0 runs; step
     * 0 reads whatever values are held at that point.
     */
    var oldUid: String
    var newUid: String
    override fun onResult(
        type: Int,
        api: BraravikApi?,
        resultCode: Int,
        response: BraravikResponse?
    ): Boolean {
        // type 0 submits the request as type 1; type 1 with result code 2 carries its response
        when (type) {
            0 -> {
                val uidChangeApi =
                    UidChangeApi(
                        context
                    )
                // changeUid takes the new uid first and the old one second, the reverse of this
                // class's constructor order.
                uidChangeApi.changeUid(newUid, oldUid)
                submitRequest(1, uidChangeApi)
            }
            1 -> if (resultCode == 2) {
                response!!.result
            }
        }
        return super.onResult(type, api, resultCode, response)
    }

    init {
        this.oldUid = oldUid
        this.newUid = newUid
    }
}
