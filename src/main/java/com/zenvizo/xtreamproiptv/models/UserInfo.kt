package com.zenvizo.xtreamproiptv.models

import com.google.gson.annotations.SerializedName

/** The "user_info" part of the provider's login answer; auth is "1" for a known account. */
class UserInfo {
    @SerializedName("username")
    var username: String? = null
    @SerializedName("password")
    var password: String? = null
    /**
     * Kept as a string: compare with "1", not as a number. Any of these may be null.
     */
    @SerializedName("auth")
    var auth: String? = null
    @SerializedName("status")
    var status: String? = null
    @SerializedName("exp_date")
    var expDate: String? = null
    // Java reads it as getIsTrial().
    @SerializedName("is_trial")
    @get:JvmName("getIsTrial")
    var isTrial: String? = null
    @SerializedName("active_cons")
    var activeConnections: String? = null
    @SerializedName("created_at")
    var createdAt: String? = null
    @SerializedName("max_connections")
    var maxConnections: String? = null
}
