package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity
import com.zenvizo.xtreamproiptv.database.AppSettings
import com.zenvizo.xtreamproiptv.interfaces.ChoiceCallbacks
import com.zenvizo.xtreamproiptv.models.EpgProgram
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/** The app's small dialogs: season picker, guide, recording and PIN. */
object DialogUtils {

    /** Lists the seasons with the current one checked; a choice goes to SeriesDetailActivity.selectSeason. */
    @JvmStatic
    fun showSeasonDialog(activity: Activity, seasons: ArrayList<String>?, current: String) {
        // With null seasons no dialog is shown.
        val names = seasons ?: return
        // If current is not in the list, indexOf gives -1 and no item is checked.
        AlertDialog.Builder(activity).setTitle(R.string.dlg_select_season)
            .setSingleChoiceItems(names.toTypedArray(), names.indexOf(current)) { d, which ->
                d.dismiss()
                (activity as? SeriesDetailActivity)?.selectSeason(names[which], false)
            }.show()
    }

    /** Lists the programmes, each as "start-stop  title" (titles arrive Base64-encoded). */
    @JvmStatic
    fun showEpgDialog(activity: Activity, programs: List<EpgProgram>) {
        val rows = programs.map { p ->
            val st = p.startTimestamp
            val et = p.stopTimestamp
            val start = p.start
            val stop = p.stop
            // Second timestamps are used when both are positive. Otherwise the start and stop text
            // is parsed, and if neither is usable the time is empty.
            val time = when {
                st > 0 && et > 0 -> TimeFormat.formatTimeStamp(st) + "-" + TimeFormat.formatTimeStamp(et)
                !start.isNullOrEmpty() && !stop.isNullOrEmpty() ->
                    TimeFormat.formatTime(TimeFormat.parseTime(start)) + "-" + TimeFormat.formatTime(TimeFormat.parseTime(stop))
                else -> ""
            }
            val title = p.title
            // Two spaces separate time and title. With no time the row starts with those spaces;
            // with no title it ends with them.
            time + "  " + (if (title.isNullOrEmpty()) "" else AppUtils.decodeBase64(title))
        }
        AlertDialog.Builder(activity).setTitle(R.string.dlg_tv_guide)
            .setItems(rows.toTypedArray(), null)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    /** Asks the minutes, then records the channel's stream to the app's storage for that long. */
    @JvmStatic
    fun showRecordingDialog(activity: Activity, model: StreamDataModel) {
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setHint(R.string.dlg_minutes_hint)
        }
        AlertDialog.Builder(activity).setTitle(activity.getString(R.string.dlg_record_title, model.name ?: ""))
            .setView(input)
            .setPositiveButton(R.string.dlg_start) { _, _ ->
                val minutes = input.text.toString().trim().toIntOrNull()
                // Non-numeric, zero, negative or out-of-Int input such as "99999999999" only shows
                // the toast.
                if (minutes == null || minutes <= 0) ToastHelper.show(activity.getString(R.string.dlg_invalid_minutes))
                else record(activity.applicationContext, model, minutes)
            }
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    private fun record(ctx: Context, model: StreamDataModel, minutes: Int) {
        val url = PlaybackLauncher.buildUrl(model)
        // Falls back to internal storage when external storage is unavailable. mkdirs on an
        // existing folder changes nothing.
        val dir = File(ctx.getExternalFilesDir(null) ?: ctx.filesDir, "recordings").apply { mkdirs() }
        // Every character outside letters, digits, "_" and "-" becomes "_", so "Ch 1: HD" becomes
        // "Ch_1__HD".
        val safeName = (model.name ?: model.streamId ?: "channel").replace(Regex("[^A-Za-z0-9_-]"), "_")
        val file = File(dir, safeName + "_" + System.currentTimeMillis() + ".ts")
        val main = Handler(Looper.getMainLooper())
        // Set before the task is queued so the copy loop starts. Any other value written elsewhere
        // stops the copy.
        AppSettings.recordingStatus = "processing"
        ToastHelper.show(ctx.getString(R.string.dlg_recording_started))
        AsyncRunner.execute {
            // The multiplication is done in Long: 90 minutes gives 5_400_000 ms. The clock starts
            // when the task runs, which can be after earlier AsyncRunner work.
            val end = System.currentTimeMillis() + minutes * 60_000L
            var ok = false
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.connectTimeout = 15_000
                // A stall over 15 s throws and skips the length check, so ok stays false and the
                // partial file is deleted.
                conn.readTimeout = 15_000
                try {
                    conn.inputStream.use { inp ->
                        FileOutputStream(file).use { out ->
                            val buf = ByteArray(16 * 1024)
                            // Stops at the end of the stream, at the deadline, or when the status is changed elsewhere.
                            while (System.currentTimeMillis() < end && AppSettings.recordingStatus == "processing") {
                                val n = inp.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n)
                            }
                        }
                    }
                } finally {
                    conn.disconnect()
                }
                // An empty file counts as a failure.
                ok = file.length() > 0
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (!ok) file.delete()
            AppSettings.recordingStatus = if (ok) "completed" else "failed"
            // The toast is posted to the main thread because this code runs on AsyncRunner's
            // thread.
            main.post {
                ToastHelper.show(if (ok) ctx.getString(R.string.dlg_recording_saved, file.absolutePath)
                else ctx.getString(R.string.dlg_recording_failed))
            }
        }
    }

    /** Asks the PIN: onConfirm when it matches [pin], onCancel on a wrong PIN, cancel or back. */
    @JvmStatic
    fun showChoice(context: Context, pin: String, callbacks: ChoiceCallbacks) {
        val input = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
        // Clicking OK also dismisses the dialog. This flag keeps the dismiss listener from calling
        // onCancel a second time.
        var answered = false
        AlertDialog.Builder(context).setTitle(R.string.dlg_enter_pin).setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                answered = true
                if (input.text.toString() == pin) callbacks.onConfirm()
                else {
                    ToastHelper.show(context.getString(R.string.dlg_wrong_pin))
                    callbacks.onCancel()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (!answered) { answered = true; callbacks.onCancel() } }
            .show()
    }
}
