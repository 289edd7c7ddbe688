package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Parcel
import android.widget.EditText
import com.devcoder.dimaiptv.R
import com.zenvizo.xtreamproiptv.database.ContentRepository
import com.zenvizo.xtreamproiptv.interfaces.StreamDialogCallback
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel

/** Playlist and channel option dialogs. */
object ChannelActionHelper {
    @JvmField
    val instance = this

    /**
     * Lists the playlists (categories "playlist_category") and takes a new name; the stream is
     * stored as "playlist" under the chosen one. [callback] hears when the dialog closes.
     */
    fun addToPlaylist(activity: Activity, model: StreamDataModel, callback: StreamDialogCallback) {
        val repo = ContentRepository(activity)
        val playlists = repo.getCategories("playlist_category")
        val input = EditText(activity).apply { setHint(R.string.dlg_new_playlist_hint) }
        fun addTo(category: CategoryModel) {
            // The model is written out and read back so that playlistCategoryId is set on the
            // read-back object rather than on [model].
            val parcel = Parcel.obtain()
            try {
                model.writeToParcel(parcel, 0)
                // Rewinds the parcel so createFromParcel reads from the start of what
                // writeToParcel wrote.
                parcel.setDataPosition(0)
                val copy = StreamDataModel.createFromParcel(parcel)
                copy.playlistCategoryId = category.categoryId
                repo.addStream(copy, "playlist")
            } finally {
                // Recycling in finally returns the parcel to the pool even if writing or reading
                // throws.
                parcel.recycle()
            }
            ToastHelper.show(activity.getString(R.string.dlg_added_playlist, category.categoryName ?: ""))
        }
        AlertDialog.Builder(activity).setTitle(R.string.dlg_add_to_playlist)
            .setItems(playlists.map { it.categoryName ?: "" }.toTypedArray()) { _, which -> addTo(playlists[which]) }
            .setView(input)
            .setPositiveButton(R.string.dlg_create) { _, _ ->
                val name = input.text.toString().trim()
                // A blank name adds nothing, though the dialog still closes.
                if (name.isNotEmpty()) {
                    // Names match exactly and case-sensitively, so "News" and "news" are separate
                    // playlists.
                    val existing = playlists.firstOrNull { it.categoryName == name }
                    val category = existing ?: CategoryModel().apply {
                        // For example, 1234567 milliseconds gives the id "pl1234567".
                        categoryId = "pl" + System.currentTimeMillis()
                        categoryName = name
                        categoryType = "playlist_category"
                    }
                    // Only a new playlist is inserted; an existing one just receives the stream.
                    if (existing == null) repo.insertCategories(arrayListOf(category), "playlist_category", false)
                    addTo(category)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { callback.onDismiss() }
            .show()
    }

    /** The channel's options (add to or remove from favourites); [callback] hears when it closes. */
    fun showDetails(context: Context, model: StreamDataModel, callback: StreamDialogCallback) {
        val repo = ContentRepository(context)
        // Read once when the dialog opens; the single item toggles against this value.
        val isFavourite = repo.checkStreamExists(model, "favourite")
        AlertDialog.Builder(context).setTitle(model.name)
            .setItems(arrayOf(context.getString(if (isFavourite) R.string.dlg_remove_favourite else R.string.dlg_add_favourite))) { _, _ ->
                if (isFavourite) repo.removeStream(model, "favourite") else repo.addStream(model, "favourite")
                ToastHelper.show(context.getString(if (isFavourite) R.string.dlg_removed_favourite else R.string.dlg_added_favourite))
            }
            .setOnDismissListener { callback.onDismiss() }
            .show()
    }
}
