package com.zenvizo.xtreamproiptv.utils

import com.zenvizo.xtreamproiptv.database.ContentRepository
import com.zenvizo.xtreamproiptv.models.EpgProgram
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The guide kept in EpgDatabase, as the programmes the channel rows and the live player show. */
object EpgRepository {
    /**
     * Java callers reach the object through EpgRepository.instance.
     */
    @JvmField val instance = this

    /**
     * The channel's (by epgChannelId) programme on now and those following, at most [count], in
     * start order; null when the stream has no guide id. Timestamps are in seconds.
     */
    fun getPrograms(stream: StreamDataModel?, count: Int): ArrayList<EpgProgram>? {
        val channel = stream?.epgChannelId
        if (channel.isNullOrEmpty()) return null
        // Guide times are compared in epoch seconds, so the clock is divided down to match
        // seconds().
        val now = System.currentTimeMillis() / 1000
        // The shown strings use the device's time zone, while seconds() reads the guide's times in
        // UTC or their given offset.
        val shown = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return ContentRepository.epgDatabase().getProgramsByChannel(channel)
            .mapNotNull { m ->
                val start = seconds(m.start)
                val stop = seconds(m.stop)
                // Entries whose times can't be read, and programmes already over, are dropped. A
                // programme running now stays, and sorting after the filter puts it first before
                // take(count).
                if (start == null || stop == null || stop <= now) null
                else EpgProgram().apply {
                    title = m.title
                    description = m.description
                    this.start = shown.format(Date(start * 1000))
                    this.stop = shown.format(Date(stop * 1000))
                    startTimestamp = start
                    stopTimestamp = stop
                }
            }
            .sortedBy { it.startTimestamp }
            .take(count)
            .toCollection(ArrayList())
    }

    /** XMLTV time "yyyyMMddHHmmss +hhmm" (no offset: UTC) in epoch seconds, or null. */
    private fun seconds(time: String?): Long? {
        // A null time gives null, and the entry is skipped.
        val t = time?.trim() ?: return null
        return try {
            // More than 14 characters means an offset follows the digits, as in "yyyyMMddHHmmss
            // +hhmm".
            val format = SimpleDateFormat(if (t.length > 14) "yyyyMMddHHmmss Z" else "yyyyMMddHHmmss", Locale.US)
            // This zone applies only when no offset is given. A parsed offset takes precedence.
            format.timeZone = TimeZone.getTimeZone("UTC")
            format.parse(t)?.time?.div(1000)
        } catch (e: Exception) {
            null
        }
    }
}
