package com.zenvizo.xtreamproiptv.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD;

/** The settings of the player view: aspect ratio, media info and the decoder. */
public final class PlayerSettingsDialog {
    private PlayerSettingsDialog() {
    }

    public static void show(Activity activity, IJKPlayerVOD player) {
        // Read once when the dialog opens. The decoder label and switchDecoder use this value even
        // if the setting changes while the dialog is open.
        boolean hardware = AppSettings.instance.isHardwareDecoder();
        String[] items = {activity.getString(R.string.dlg_aspect_ratio), activity.getString(R.string.dlg_media_info),
                activity.getString(hardware ? R.string.dlg_decoder_hw : R.string.dlg_decoder_sw)};
        // which follows the item order: 0 aspect ratio, 1 media info, 2 decoder.
        new AlertDialog.Builder(activity).setTitle(R.string.dlg_player_settings).setItems(items, (dialog, which) -> {
            if (which == 0) {
                player.toggleAspectRatio();
            } else if (which == 1) {
                player.showMediaInfo();
            } else {
                switchDecoder(activity, player, hardware);
            }
        }).show();
    }

    /**
     * The screen's own decoder label (the one shown is the active decoder) does the switch when it
     * is there, so its labels stay in step; otherwise the switch is made here the same way.
     */
    private static void switchDecoder(Activity activity, IJKPlayerVOD player, boolean hardware) {
        View label = activity.findViewById(hardware ? R.id.exo_decoder_hw : R.id.exo_decoder_sw);
        if (label != null && label.hasOnClickListeners()) {
            label.performClick();
            return;
        }
        // The position is saved before reopenVideo releases the old player.
        AppSettings.instance.setPlaybackPosition(player.getCurrentPosition());
        AppSettings.instance.setHardwareDecoder(!hardware);
        // Set before reopenVideo: only with this flag does it carry the current position over to
        // the new player.
        player.isDecoderChanged = true;
        player.reopenVideo();
        // start() records the play request, so the new player plays once prepared.
        player.start();
    }
}
