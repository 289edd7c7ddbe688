/*
 * Handles the actions coming from the live category dialog's stream list. A tap on a stream sends
 * the stream, the dialog's current selected category, the station list and the favorite flag to
 * the hosting player activity, then closes the dialog. A details request shows the stream's
 * details through ChannelActionHelper with a callback that does nothing on dismiss.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zenvizo.xtreamproiptv.interfaces.StreamActionListener;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;
import com.zenvizo.xtreamproiptv.utils.ChannelActionHelper;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StreamSelectionListener implements StreamActionListener {
    /**
     * Context used only to show the details.
     */
    final Context context;
    /**
     * The dialog whose selected category is passed along and which is dismissed after each stream
     * tap.
     */
    final LiveCategoryDialogFragment fragment;

    StreamSelectionListener(Context context, LiveCategoryDialogFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void onStreamClick(@Nullable StreamDataModel stream, @Nullable CategoryModel category, @NotNull ArrayList<StreamDataModel> stations, boolean isFavorite) {
        FragmentActivity activity = fragment.getActivity();
        // The activity is updated only while the fragment is added. Any other activity type gets
        // no update, but the dialog is still dismissed.
        if (activity != null && fragment.isAdded()) {
            if (activity instanceof IJKLivePlayerActivity) {
                ((IJKLivePlayerActivity) activity).onStreamSelected(
                        stream,
                        fragment.getSelectedCategory(),
                        stations,
                        isFavorite);
            }
        }

        fragment.dismiss();
    }

    @Override
    public void onStreamDetails(@NotNull StreamDataModel stream) {
        NoOpDismissCallback callback = new NoOpDismissCallback();
        // NoOpDismissCallback makes the close of the details view trigger nothing in this dialog.
        ChannelActionHelper.instance.showDetails(context, stream, callback);
    }
}
