package com.zenvizo.xtreamproiptv.models

/** Answer of the activation panel; Gson fills the properties by their own names. */
class ActivationResponseModel(var data: List<ActivationResponseModel.Data>? = null) {
    /**
     * Any field missing from the answer stays null.
     */
    class Data(
        var status: String? = null,
        var username: String? = null,
        var password: String? = null,
        var message: String? = null
    )
}
