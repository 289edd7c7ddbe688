package com.zenvizo.xtreamproiptv.models

/** A login profile: activation code, the credentials it yields and the server URL they work on. */
class MultiUserDBModel {
    var name: String? = null
    var username: String? = null
    var password: String? = null
    var url: String? = null
    var type: String? = null
    /**
     * Never null: it defaults to empty, so addProfile stores it as it is.
     */
    var activationCode: String = ""
}
