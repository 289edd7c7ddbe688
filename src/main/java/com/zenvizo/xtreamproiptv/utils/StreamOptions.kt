package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.database.AppDatabase
import com.zenvizo.xtreamproiptv.database.ContentRepository
import com.zenvizo.xtreamproiptv.interfaces.ActionCallback
import com.zenvizo.xtreamproiptv.interfaces.FavouriteCallback
import com.zenvizo.xtreamproiptv.models.StreamDataModel

/** Favourite and recent-list actions on one stream. */
object StreamOptions {

    /** Stores the stream as a favourite (once) and reports true. */
    @JvmStatic
    fun addToFavourite(activity: Activity, model: StreamDataModel?, callback: FavouriteCallback) {
        // Without a stream, nothing is stored and the result is false.
        if (model == null) return callback.onResult(false)
        val repo = ContentRepository(activity)
        // The check keeps a second add from storing a duplicate. The toast and true follow either
        // way.
        if (!repo.checkStreamExists(model, "favourite")) repo.addStream(model, "favourite")
        ToastHelper.show(activity.getString(R.string.dlg_added_favourite))
        callback.onResult(true)
    }

    /** Removes the stream from the list of [kind] and reports false. */
    @JvmStatic
    fun removeFromList(activity: Activity, model: StreamDataModel?, kind: String, callback: FavouriteCallback) {
        // A null model still reports false.
        if (model != null) {
            ContentRepository(activity).removeStream(model, kind)
            // Only removal from favourites shows a toast.
            if (kind == "favourite") ToastHelper.show(activity.getString(R.string.dlg_removed_favourite))
        }
        callback.onResult(false)
    }

    /**
     * The row's options: add to or remove from favourites and, in a recently watched list, remove
     * from it. Progress and results go through [callback].
     */
    @JvmStatic
    fun showOptions(context: Context, view: View, model: StreamDataModel, type: String, callback: ActionCallback) {
        val repo = ContentRepository(context)
        val isFavourite = repo.checkStreamExists(model, "favourite")
        // The favourite state is read once, when the menu opens. The tap below acts on that
        // reading, and item 0 is always the favourite entry.
        val labels = arrayListOf(context.getString(if (isFavourite) R.string.dlg_remove_favourite else R.string.dlg_add_favourite))
        // Any list type beginning with "recent" adds a second item.
        val recent = type.startsWith("recent")
        if (recent) labels.add(context.getString(R.string.dlg_remove_recent))
        AlertDialog.Builder(context).setTitle(model.name)
            .setItems(labels.toTypedArray()) { _, which ->
                callback.onLoading()
                if (which == 0) {
                    if (isFavourite) repo.removeStream(model, "favourite") else repo.addStream(model, "favourite")
                    ToastHelper.show(context.getString(if (isFavourite) R.string.dlg_removed_favourite else R.string.dlg_added_favourite))
                    callback.onFavouriteChanged(!isFavourite)
                } else {
                    // Only a recent list has item 1. It clears the saved watch time by stream id,
                    // or by an empty id when the stream has none.
                    AppDatabase(context).removeMovieWatchTime(model.streamId ?: "")
                    callback.onCleared()
                }
            }.show()
    }
}
