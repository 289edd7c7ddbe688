/*
 * Gson target. The JSON key url fills host, and server_protocol fills protocol. Ports stay strings
 * as sent and are null when absent.
 */
package com.zenvizo.xtreamproiptv.models

import com.google.gson.annotations.SerializedName

/** The "server_info" part of the provider's login answer. */
class ServerInfo {
    @SerializedName("url")
    var host: String? = null
    @SerializedName("port")
    var port: String? = null
    @SerializedName("https_port")
    var httpsPort: String? = null
    @SerializedName("server_protocol")
    var protocol: String? = null
    @SerializedName("rtmp_port")
    var rtmpPort: String? = null
}
