/*
 * Builds the up-next dialog from a title kept in the fragment's arguments, which the fragment
 * manager restores after recreation. Both buttons call the host activity when it implements
 * PlayerDialogListener.
 */
package com.zenvizo.xtreamproiptv.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.devcoder.dimaiptv.R

/** The next-episode dialog shown when playback completes; its host activity is the listener. */
class PlayerDialogs : DialogFragment() {

    interface PlayerDialogListener {
        fun clickNextButton()
        fun exitPlayer()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the activity does not implement the interface, the buttons only dismiss the dialog.
        val listener = activity as? PlayerDialogListener
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.dlg_up_next)
            .setMessage(arguments?.getString(ARG_TITLE) ?: "")
            .setPositiveButton(R.string.dlg_play_next) { _, _ -> listener?.clickNextButton() }
            .setNegativeButton(R.string.dlg_exit) { _, _ -> listener?.exitPlayer() }
            .create()
    }

    companion object {
        private const val ARG_TITLE = "title"

        /**
         * The only place the title is set; a null title shows an empty message.
         */
        fun newInstance(nextTitle: String?): PlayerDialogs =
            PlayerDialogs().apply { arguments = Bundle().apply { putString(ARG_TITLE, nextTitle) } }
    }
}
