/*
 * Extends the base row for live channels in a guide-style list, adding the channel number, the
 * current programme name and a progress bar for how far that programme has run. bindChannel binds
 * the base row first, then bindNumberAndProgress sets the number and chooses the programme source.
 * When settings say the EPG is stored, EpgRepository is read synchronously; otherwise EpgLoader
 * fetches it over the network and its callback fills the views later. The start and end time views
 * are hidden after every bind. The static getters let the anonymous callback reach the private
 * views.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.adapters.StreamAdapterListener;
import com.zenvizo.xtreamproiptv.database.AppPreferences;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.interfaces.EpgCallback;
import com.zenvizo.xtreamproiptv.interfaces.RemoveListener;
import com.zenvizo.xtreamproiptv.models.EpgProgram;
import com.zenvizo.xtreamproiptv.models.EpgResponse;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.EpgLoader;
import com.zenvizo.xtreamproiptv.utils.EpgRepository;
import com.zenvizo.xtreamproiptv.utils.TimeFormat;
import com.zenvizo.xtreamproiptv.utils.UrlCodec;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EpgChannelViewHolder extends BaseStreamViewHolder {
    @NotNull
    private final View containerView;
    private final TextView channelNumberView;
    private final TextView startTimeView;
    private final TextView endTimeView;
    private final TextView programNameView;
    private final ProgressBar progressBar;

    public EpgChannelViewHolder(@NotNull View itemView, @NotNull StreamAdapterListener.StreamActionListener callback,
            @NotNull Context context, @Nullable String section, @NotNull String type,
            @NotNull RemoveListener removeListener) {
        super(itemView, context, callback, section, type, removeListener);
        containerView = itemView;
        channelNumberView = itemView.findViewById(R.id.textViewChannelNumber);
        startTimeView = itemView.findViewById(R.id.textViewStartTime);
        endTimeView = itemView.findViewById(R.id.textViewEndTime);
        programNameView = itemView.findViewById(R.id.textViewCurrentProgramName);
        progressBar = itemView.findViewById(R.id.progressTimeLine);
    }

    /**
     * Static accessors used by the remote EPG callback below.
     */
    public static final ProgressBar getProgressBar(EpgChannelViewHolder holder) {
        return holder.progressBar;
    }

    public static final TextView getProgramNameView(EpgChannelViewHolder holder) {
        return holder.programNameView;
    }

    public static final TextView getEndTimeView(EpgChannelViewHolder holder) {
        return holder.endTimeView;
    }

    public static final TextView getStartTimeView(EpgChannelViewHolder holder) {
        return holder.startTimeView;
    }

    /**
     * Sets the fallback text first, so a recycled row never shows the previous channel's programme
     * while a remote load is pending or after it fails.
     */
    private final void bindProgram(StreamDataModel model) {
        programNameView.setText(getContext().getString(R.string.no_program_found));
        if (AppSettings.instance.isEpgInDatabase()) {
            bindCurrentEpg(model);
        } else {
            bindRemoteEpg(model);
        }
        // Runs after either branch, so the start and end time views stay hidden; nothing in this
        // class makes them visible again.
        hideTimes();
    }

    private final void bindCurrentEpg(StreamDataModel model) {
        // Asks for one programme and treats the first entry as the current one.
        ArrayList<EpgProgram> epgList = EpgRepository.instance.getPrograms(model, 1);
        if (epgList != null && !epgList.isEmpty()) {
            EpgProgram program = epgList.get(0);
            // The bar's visibility is set again here per programme, overriding what
            // bindNumberAndProgress set.
            if (AppSettings.instance.isProgressVisible()) {
                progressBar.setVisibility(View.VISIBLE);
                // The result of progressPercent is inverted unless it is 0. For example,
                // 30 becomes 70, while 0 stays 0 rather than becoming 100.
                int progress = TimeFormat.progressPercent(program.getStartTimestamp(), program.getStopTimestamp());
                if (progress != 0) progress = 100 - progress;
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            String title = program.getTitle();
            // A null title shows as empty text rather than the fallback.
            programNameView.setText(title == null ? "" : title);
        } else {
            // A null or empty list keeps the fallback text.
            programNameView.setText(getContext().getString(R.string.no_program_found));
        }
    }

    /**
     * Fetches the EPG asynchronously. The callback writes to this holder's views only while the
     * row still shows this channel; a row recycled in the meantime keeps its own programme.
     */
    private final void bindRemoteEpg(StreamDataModel model) {
        AppSettings settings = AppSettings.instance;
        String url;
        // For "xtream code m3u" playlists, the base URL is encoded and the stream id decoded before
        // the request.
        if ("xtream code m3u".equals(settings.getLoginType())) {
            url = UrlCodec.encode(AppPreferences.instance.getUrl());
        } else {
            url = AppPreferences.instance.getUrl();
        }
        boolean isM3u = "xtream code m3u".equals(settings.getLoginType());
        String streamId = model.getStreamId();
        if (isM3u) {
            streamId = UrlCodec.decode(streamId);
        }

        // Without a URL or stream id no request is made, and the fallback text from bindProgram
        // stays.
        if (url != null && url.length() != 0 && streamId != null && streamId.length() != 0) {
            EpgLoader.instance.loadEpg(url, streamId, true, new EpgCallback() {
                // A failed request changes nothing, so the row keeps the fallback text.
                @Override
                public void onError() {}

                @Override
                public void onSuccess(@Nullable EpgResponse epgResponse) {
                    if (EpgChannelViewHolder.this.model != model) return;
                    ArrayList<EpgProgram> epgList;
                    if (epgResponse != null) {
                        epgList = epgResponse.getPrograms();
                    } else {
                        epgList = null;
                    }
                    // A null response or an empty list shows the no-programme text.
                    if (epgList == null || epgList.isEmpty()) {
                        getProgramNameView(EpgChannelViewHolder.this)
                                .setText(getContext().getString(R.string.no_program_found));
                    } else {
                        EpgProgram program = epgList.get(0);
                        getProgramNameView(EpgChannelViewHolder.this).setVisibility(View.VISIBLE);
                        TextView nameView = getProgramNameView(EpgChannelViewHolder.this);
                        String title = epgList.get(0).getTitle();
                        // Remote titles are Base64-decoded before display, while the stored path
                        // shows titles as they are.
                        nameView.setText(AppUtils.decodeBase64(title == null ? "" : title));

                        String startTime = program.getStart();
                        String endTime = program.getStop();

                        // Progress needs both start and stop strings; each is parsed with
                        // TimeFormat.parseTime before the percentage is computed.
                        if (startTime != null && startTime.length() != 0 && endTime != null && endTime.length() != 0) {
                            if (AppSettings.instance.isProgressVisible()) {
                                getProgressBar(EpgChannelViewHolder.this).setVisibility(View.VISIBLE);
                                int progress = TimeFormat.progressPercent(
                                        TimeFormat.parseTime(startTime), TimeFormat.parseTime(endTime));
                                if (progress != 0) progress = 100 - progress;
                                getProgressBar(EpgChannelViewHolder.this).setProgress(progress);
                            } else {
                                getProgressBar(EpgChannelViewHolder.this).setVisibility(View.GONE);
                            }
                        } else {
                            // Missing times replace the title just set with the fallback text and
                            // blank the start and end views.
                            getProgramNameView(EpgChannelViewHolder.this)
                                    .setText(getContext().getString(R.string.no_program_found));
                            getStartTimeView(EpgChannelViewHolder.this).setText("");
                            getEndTimeView(EpgChannelViewHolder.this).setText("");
                        }
                    }
                }
            });
        }
    }

    private final void hideTimes() {
        startTimeView.setVisibility(View.GONE);
        endTimeView.setVisibility(View.GONE);
    }

    /**
     * A number of 0 or below leaves the number view's text as it was.
     */
    private final void bindNumberAndProgress(StreamDataModel model) {
        int num = model.getNum();
        if (num > 0) {
            channelNumberView.setText(String.valueOf(num));
        }
        // Sets the bar's first visibility; bindCurrentEpg and the remote callback may change it
        // again.
        progressBar.setVisibility(AppSettings.instance.isProgressVisible() ? View.VISIBLE : View.GONE);
        bindProgram(model);
    }

    /**
     * Adapter entry point; a null model binds nothing, so the row keeps its previous content. bind
     * runs first because the remote callback compares its model with the one bind stored.
     */
    public final void bindChannel(@Nullable StreamDataModel model) {
        if (model != null) {
            bind(model);
            bindNumberAndProgress(model);
        }
    }
}
