/*
 * Plays live channels full screen in the custom IJK video view and lets the user switch channels
 * with on-screen buttons, D-pad and channel keys, typed channel numbers or a channel list dialog.
 * onCreate wires the player, handlers and listeners. readIntentExtras then loads the category's
 * stream list, and tuneToStream picks the index that loadCurrentStream titles, plays and fills
 * with guide data. Each switch from one channel to another calls releasePlayer first, which clears
 * the pending handler callbacks, records a recent-watch entry and stops or backgrounds the player.
 * The control overlay has a single hide timer that showControlsAndResetTimer and
 * restartControlsTimer re-arm, so it hides 7 seconds after the last re-arm. Guide data comes
 * either from a local repository or from a server loader, depending on a setting.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.database.AppDatabase;
import com.zenvizo.xtreamproiptv.database.AppPreferences;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.database.ContentRepository;
import com.zenvizo.xtreamproiptv.database.ParentalControlDatabase;
import com.zenvizo.xtreamproiptv.fragments.LiveCategoryDialogFragment;
import com.zenvizo.xtreamproiptv.interfaces.ChoiceCallbacks;
import com.zenvizo.xtreamproiptv.interfaces.EpgCallback;
import com.zenvizo.xtreamproiptv.interfaces.PlaybackCallbacks;
import com.zenvizo.xtreamproiptv.interfaces.StreamActionListener;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.EpgProgram;
import com.zenvizo.xtreamproiptv.models.EpgResponse;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.PlayerSettingsDialog;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.MediaControllerView;
import com.zenvizo.xtreamproiptv.utils.AppState;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.ChannelActionHelper;
import com.zenvizo.xtreamproiptv.utils.DialogUtils;
import com.zenvizo.xtreamproiptv.utils.EpgLoader;
import com.zenvizo.xtreamproiptv.utils.EpgRepository;
import com.zenvizo.xtreamproiptv.utils.PlaybackLauncher;
import com.zenvizo.xtreamproiptv.utils.RecordingPermission;
import com.zenvizo.xtreamproiptv.utils.TimeFormat;
import com.zenvizo.xtreamproiptv.utils.ToastHelper;
import com.zenvizo.xtreamproiptv.utils.UrlCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Activity for playing live streams using the custom IJKPlayer.
 */
public final class IJKLivePlayerActivity extends AppCompatActivity implements View.OnClickListener, PlaybackCallbacks {

    /**
     * Channel list dialog last created by showChannelListDialog; toggleChannelMenu dismisses it
     * while it is attached and not being removed, and otherwise builds a new one.
     */
    private LiveCategoryDialogFragment dialogFragment;
    /**
     * Stream currently shown. It is set from the intent extra, replaced from streamList by index
     * in loadCurrentStream, or replaced by a pick from the channel list. Most readers check it for
     * null first.
     */
    private StreamDataModel currentStream;
    /**
     * Category whose streams fill streamList. It is passed to the channel list dialog and replaced
     * by the category that comes with a pick.
     */
    private CategoryModel category;

    /**
     * Video view taken from the layout; nearly every call on it is null-guarded, so a layout
     * without the view leaves the screen inert instead of crashing.
     */
    private IJKPlayerVOD player;
    private MediaControllerView mediaController;
    /**
     * The seek bar and display text are only handed to player.initPlayer in onCreate; this class
     * does not touch them afterwards.
     */
    private SeekBar seekBar;
    private TextView displayText;

    /**
     * Seven main-looper handlers created in onCreate; releasePlayer clears every one of them, so
     * no queued callback from a previous channel runs after a switch.
     */
    private Handler mainHandler;
    /**
     * Holds the one pending 7-second hide of the controls; cancelControlsTimer empties it before
     * each new post, so at most one hide is queued.
     */
    private Handler hideControlsHandler;
    private Handler retryHandler;
    private Handler sequenceHandler;
    private Handler progressHandler;
    /**
     * Holds the 1-second delay of seekRelative. Each press removes the earlier post, so quick
     * presses add up into one seek.
     */
    private Handler seekHandler;
    /**
     * Used by seekRelative to reset the accumulated offset and hide the offset label 3 seconds
     * after a seek is applied.
     */
    private Handler zapHandler;

    /**
     * Channels that next and previous cycle through. readIntentExtras fills it from the
     * repository, or with just currentStream when the category is empty. zapToChannelByNumber and
     * channel list picks replace its contents.
     */
    private ArrayList<StreamDataModel> streamList;
    /**
     * Guide entries for currentStream; index 0 is shown as the current program and index 1, when
     * present, as the next one. Each guide update replaces the list.
     */
    private List<EpgProgram> epgList = new ArrayList<>();
    /**
     * Position in streamList, or in episodeList for series on logins other than the m3u type;
     * advanceIndex and previousIndex wrap it at both ends.
     */
    private int streamIndex;
    /**
     * The "movie" default only lasts until readIntentExtras, which replaces it with the "type"
     * extra or "live".
     */
    private String streamType = "movie";
    /**
     * Digits typed on the remote. onKeyUp appends one per key, zapToTypedChannel reads them after
     * a 3-second pause, and they are cleared 2 seconds after the lookup.
     */
    private StringBuilder zappingNumber = new StringBuilder();
    /**
     * Runs the 3-second typed-number lookup. releasePlayer does not clear it; only
     * zapToTypedChannel, on each new digit, and onDestroy do.
     */
    private Handler pinHandler = new Handler(Looper.getMainLooper());
    /**
     * Searched by tuneToStream and findStreamIndex for series when the login type is not the m3u
     * one.
     */
    private List<EpisodeSeasonModel> episodeList;
    /**
     * Pending relative seek in milliseconds, built from 10000 ms steps. For example, three forward
     * presses give 30000, shown as "+30s".
     */
    private int seekOffsetMs;

    /**
     * Copied from the player's setting in startPlayback and passed back to resumePlayback when the
     * activity resumes.
     */
    private boolean autoPlay = true;
    /**
     * Localized texts loaded in onCreate and shown in the channel number overlay: the locked text
     * when a PIN prompt is cancelled, the other when a typed number finds no channel.
     */
    private String lockedText = "";
    private String noChannelText = "";
    /**
     * Lazily created map from view id to view, used by findCachedView.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Looks a view up once and keeps it in viewCache. A null result is stored too, but get then
     * returns null again, so the next call repeats findViewById and still finds a view that
     * appears later.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Moves to the next channel and wraps from the last back to the first. For example, with 5
     * streams index 4 becomes 0 and index 2 becomes 3. A null or empty list leaves the index
     * unchanged.
     */
    private final void advanceIndex() {
        if (streamList != null && !streamList.isEmpty()) {
            if (streamIndex == streamList.size() - 1) {
                this.streamIndex = 0;
                return;
            }
            this.streamIndex++;
        }
    }

    /**
     * Resets the guide area: hides the guide button and the now/next text and time views, empties
     * the two program texts and sets the progress bar to 0. It runs before channel changes and
     * when the guide has no data.
     */
    private final void clearInfoViews() {
        TextView epgButton = (TextView) findCachedView(ViewIds.epgButton);
        if (epgButton != null) {
            epgButton.setVisibility(View.GONE);
        }
        ProgressBar programProgressBar = (ProgressBar) findCachedView(ViewIds.programProgressBar);
        if (programProgressBar != null) {
            programProgressBar.setProgress(0);
        }
        TextView nowProgramText = (TextView) findCachedView(ViewIds.nowProgramText);
        if (nowProgramText != null) {
            nowProgramText.setText("");
        }
        TextView nextProgramText = (TextView) findCachedView(ViewIds.nextProgramText);
        if (nextProgramText != null) {
            nextProgramText.setText("");
        }
        TextView nowProgramTime = (TextView) findCachedView(ViewIds.nowProgramTime);
        if (nowProgramTime != null) {
            nowProgramTime.setVisibility(View.GONE);
        }
        TextView nowProgramTextView = (TextView) findCachedView(ViewIds.nowProgramText);
        if (nowProgramTextView != null) {
            nowProgramTextView.setVisibility(View.GONE);
        }
        TextView nextProgramTime = (TextView) findCachedView(ViewIds.nextProgramTime);
        if (nextProgramTime != null) {
            nextProgramTime.setVisibility(View.GONE);
        }
        TextView nextProgramTextView = (TextView) findCachedView(ViewIds.nextProgramText);
        if (nextProgramTextView != null) {
            nextProgramTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the entry at streamIndex. The title is the number, a dash and the name; for example,
     * number 12 and name "News" give "12-News", and a null name gives "12-". Any exception, such
     * as an index outside the list, is printed and swallowed, so the screen keeps its earlier
     * state.
     */
    private final void loadCurrentStream() {
        try {
            if (streamList != null && !streamList.isEmpty()) {
                this.currentStream = streamList.get(this.streamIndex);
                StringBuilder sb = new StringBuilder();
                sb.append(currentStream.getNum());
                sb.append('-');
                String name = currentStream.getName();
                if (name == null) {
                    name = "";
                }
                sb.append(name);
                showTitle(sb.toString());
                // The logo falls back to the app logo when the stream has no icon (see loadLogo).
                loadLogo(currentStream != null ? currentStream.getStreamIcon() : null);
                // The URL is built for every stream, but it is only used on the legacy-source
                // branch below.
                String buildUrl = PlaybackLauncher.buildUrl(this.currentStream);
                // Streams that are not from the legacy source still get their title, logo and guide
                // shown, but playback is not started for them.
                if (currentStream.isLegacySource()) {
                    startPlayback(buildUrl);
                }
                // showTitle above already triggers a guide update; this call runs the same lookup
                // again for the stream just loaded.
                updateEpgInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves focus to whichever button matches the state: pause while playing, play when paused or
     * when there is no player. The button is made focusable first so that requestFocus can take
     * effect.
     */
    private final void focusPlayPauseButton() {
        if (player != null) {
            if (player.isPlaying()) {
                AppCompatImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.pauseButton);
                if (pauseButton != null) {
                    pauseButton.setFocusable(true);
                }
                AppCompatImageView pauseButtonView = (AppCompatImageView) findCachedView(ViewIds.pauseButton);
                if (pauseButtonView != null) {
                    pauseButtonView.requestFocus();
                    return;
                }
                return;
            }
        }
        AppCompatImageView playButton = (AppCompatImageView) findCachedView(ViewIds.playButton);
        if (playButton != null) {
            playButton.setFocusable(true);
        }
        AppCompatImageView playButtonView = (AppCompatImageView) findCachedView(ViewIds.playButton);
        if (playButtonView != null) {
            playButtonView.requestFocus();
        }
    }

    /**
     * Moves to the previous channel and wraps from the first to the last. For example, with 5
     * streams index 0 becomes 4 and index 3 becomes 2. A null or empty list leaves the index
     * unchanged.
     */
    private final void previousIndex() {
        if (streamList != null && !streamList.isEmpty()) {
            if (streamIndex == 0) {
                this.streamIndex = streamList.size() - 1;
                return;
            }
            this.streamIndex = streamIndex - 1;
        }
    }

    /**
     * Routes each control button and label to onClick, then sets up the live layout: rewind,
     * forward and extra controls hidden, back, recording and live controls shown, the decoder
     * label picked from the setting, and the clock refreshed.
     */
    private final void setupClickListeners() {
        ImageView nextButton = (AppCompatImageView) findCachedView(ViewIds.nextButton);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageView prevButton = (AppCompatImageView) findCachedView(ViewIds.prevButton);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageView playButton = (AppCompatImageView) findCachedView(ViewIds.playButton);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        ImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.pauseButton);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageView aspectRatioButton = (AppCompatImageView) findCachedView(ViewIds.aspectRatioButton);
        if (aspectRatioButton != null) {
            aspectRatioButton.setOnClickListener(this);
        }
        ImageView channelMenuButton = (AppCompatImageView) findCachedView(ViewIds.channelMenuButton);
        if (channelMenuButton != null) {
            channelMenuButton.setOnClickListener(this);
        }
        ImageView optionsButton = (AppCompatImageView) findCachedView(ViewIds.optionsButton);
        if (optionsButton != null) {
            optionsButton.setOnClickListener(this);
        }
        ImageView exoInfo = (AppCompatImageView) findCachedView(ViewIds.exo_info);
        if (exoInfo != null) {
            exoInfo.setOnClickListener(this);
        }
        ImageView menuButton = (AppCompatImageView) findCachedView(ViewIds.menuButton);
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }
        ImageView forwardButton = (AppCompatImageView) findCachedView(ViewIds.forwardButton);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(this);
        }
        ImageView rewindButton = (AppCompatImageView) findCachedView(ViewIds.rewindButton);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(this);
        }
        TextView hardwareDecoderButton = (TextView) findCachedView(ViewIds.hardwareDecoderButton);
        if (hardwareDecoderButton != null) {
            hardwareDecoderButton.setOnClickListener(this);
        }
        TextView softwareDecoderButton = (TextView) findCachedView(ViewIds.softwareDecoderButton);
        if (softwareDecoderButton != null) {
            softwareDecoderButton.setOnClickListener(this);
        }
        ImageView settingsButton = (AppCompatImageView) findCachedView(ViewIds.settingsButton);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(this);
        }
        TextView recordingButton = (TextView) findCachedView(ViewIds.recordingButton);
        if (recordingButton != null) {
            recordingButton.setOnClickListener(this);
        }
        ImageView imgBack = (AppCompatImageView) findCachedView(ViewIds.img_back);
        if (imgBack != null) {
            imgBack.setOnClickListener(this);
        }
        // The back button is made visible after its listener is attached, since the live layout
        // always offers it.
        ImageView imgBackView = (AppCompatImageView) findCachedView(ViewIds.img_back);
        if (imgBackView != null) {
            imgBackView.setVisibility(View.VISIBLE);
        }
        TextView epgButton = (TextView) findCachedView(ViewIds.epgButton);
        if (epgButton != null) {
            epgButton.setOnClickListener(this);
        }
        // The rewind and forward buttons keep the listeners set above, so making them visible
        // again is enough to bring back 10-second seeking.
        ImageView rewindButtonView = (AppCompatImageView) findCachedView(ViewIds.rewindButton);
        if (rewindButtonView != null) {
            rewindButtonView.setVisibility(View.GONE);
        }
        ImageView forwardButtonView = (AppCompatImageView) findCachedView(ViewIds.forwardButton);
        if (forwardButtonView != null) {
            forwardButtonView.setVisibility(View.GONE);
        }
        LinearLayout extraControlsLayout = (LinearLayout) findCachedView(ViewIds.extraControlsLayout);
        if (extraControlsLayout != null) {
            extraControlsLayout.setVisibility(View.GONE);
        }
        TextView recordingButtonView = (TextView) findCachedView(ViewIds.recordingButton);
        if (recordingButtonView != null) {
            recordingButtonView.setVisibility(View.VISIBLE);
        }
        LinearLayout liveControlsLayout = (LinearLayout) findCachedView(ViewIds.liveControlsLayout);
        if (liveControlsLayout != null) {
            liveControlsLayout.setVisibility(View.VISIBLE);
        }
        // Shows only the label for the current decoder mode; tapping it switches to the other mode
        // in onClick. Unlike the other lookups these are not null-checked, so the layout must
        // contain both decoder labels.
        if (AppSettings.instance.isHardwareDecoder()) {
            TextView hardwareDecoderButtonView = (TextView) findCachedView(ViewIds.hardwareDecoderButton);
            hardwareDecoderButtonView.setVisibility(View.VISIBLE);
            TextView softwareDecoderButtonView = (TextView) findCachedView(ViewIds.softwareDecoderButton);
            softwareDecoderButtonView.setVisibility(View.GONE);
        } else {
            TextView hardwareDecoderButtonView = (TextView) findCachedView(ViewIds.hardwareDecoderButton);
            hardwareDecoderButtonView.setVisibility(View.GONE);
            TextView softwareDecoderButtonView = (TextView) findCachedView(ViewIds.softwareDecoderButton);
            softwareDecoderButtonView.setVisibility(View.VISIBLE);
        }
        showCurrentTime();
    }

    /**
     * Finds the index of streamId and plays it. Non-series types and series on the m3u login
     * search streamList; other series logins search episodeList. When the list to search is null
     * or empty, it falls through to onBackPressed, which only hides the controls if they are
     * showing and otherwise leaves the activity.
     */
    private final void tuneToStream(String streamId) {
        boolean noStreams = false;
        if (streamType.equals("series")) {
            if (Objects.equals(AppSettings.instance.getLoginType(), "xtream code m3u")) {
                if (streamList == null || streamList.isEmpty()) {
                    noStreams = true;
                }
                if (!noStreams) {
                    this.streamIndex = findStreamIndex(streamId);
                    loadCurrentStream();
                    return;
                }
            } else {
                if (!(episodeList == null || episodeList.isEmpty())) {
                    this.streamIndex = findStreamIndex(streamId);
                    loadCurrentStream();
                    return;
                }
            }
        } else {
            if (streamList == null || streamList.isEmpty()) {
                noStreams = true;
            }
            if (!noStreams) {
                this.streamIndex = findStreamIndex(streamId);
                loadCurrentStream();
                return;
            }
        }
        // Reached only when no list has entries to tune into.
        onBackPressed();
    }

    /**
     * Tears down the current channel in a fixed order. First it clears all seven handlers, so no
     * delayed seek, hide or reset touches the old stream. Then it records a recent watch if enough
     * was played, then it stops or backgrounds the player. Exceptions are printed so a failing
     * teardown does not block the next channel.
     */
    private final void releasePlayer() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (hideControlsHandler != null) {
            hideControlsHandler.removeCallbacksAndMessages(null);
        }
        if (sequenceHandler != null) {
            sequenceHandler.removeCallbacksAndMessages(null);
        }
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (seekHandler != null) {
            seekHandler.removeCallbacksAndMessages(null);
        }
        if (zapHandler != null) {
            zapHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (player != null) {
                // Only a position above 20 counts as watched; a stream left straight away records
                // nothing.
                if (player.getCurrentPosition() > 20) {
                    AppState.instance.setSaveRequested(true);
                    AppDatabase appDatabase = new AppDatabase(this);
                    // If a stored movie watch time exists for this stream id, it is removed before
                    // the recent-watch entry is written; either way the stream ends up as a "live"
                    // recent watch.
                    if (!appDatabase.hasMovieWatchTime(currentStream != null ? currentStream.getStreamId() : null)) {
                        if (currentStream != null) {
                            new AppDatabase(this).insertRecentWatch(currentStream, "live");
                        }
                    } else {
                        if (currentStream != null) {
                            new AppDatabase(this).removeMovieWatchTime(currentStream.getStreamId());
                            new AppDatabase(this).insertRecentWatch(currentStream, "live");
                        }
                    }
                }
                // Without background play the player is stopped and its resources are released.
                // With it, the player only moves to the background.
                if (!player.isBackgroundPlayEnabled()) {
                    player.stopPlayback();
                    player.release(true);
                    player.stopBackgroundPlay();
                } else {
                    player.enterBackground();
                }
                // Ends the native profiling started with native_profileBegin in onCreate.
                IjkMediaPlayer.native_profileEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the view, the channel info label and the auto-play flag after the activity comes
     * back. It then restarts the 7-second auto-hide of the controls.
     */
    private final void restorePlayer() {
        // The resume call runs before the status label and auto-play are applied, so they act on a
        // resumed video.
        if (player != null) {
            player.resumeVideo();
        }
        if (player != null) {
            if (player.statusTextView != null) {
                if (player != null) {
                    TextView statusText = player.statusTextView;
                    if (statusText != null) {
                        statusText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (player != null) {
            // Uses the flag saved by the last startPlayback, so a channel opened without auto-play
            // does not start by itself on return.
            player.resumePlayback(this.autoPlay);
        }
        // Cancelling before posting keeps a single pending hide even after repeated resumes.
        cancelControlsTimer();
        scheduleHideControls();
    }

    /**
     * Returns the index whose id equals streamId. If nothing matches, it returns 0, so an unknown id
     * plays the first entry instead of failing.
     */
    private final int findStreamIndex(String streamId) {
        // For non-series types and for series on the m3u login the match is on the stream id in
        // streamList; the first match wins, so duplicate ids resolve to the earliest entry.
        if (!streamType.equals("series")) {
            int size = streamList.size();
            for (int i = 0; i < size; i++) {
                if (Objects.equals(streamList.get(i).getStreamId(), streamId)) {
                    return i;
                }
            }
            return 0;
        } else if (Objects.equals(AppSettings.instance.getLoginType(), "xtream code m3u")) {
            int size = streamList.size();
            for (int i = 0; i < size; i++) {
                if (Objects.equals(streamList.get(i).getStreamId(), streamId)) {
                    return i;
                }
            }
            return 0;
        } else {
            // Episode ids are compared as text; for example, id 42 matches the streamId "42".
            int size = episodeList.size();
            for (int i = 0; i < size; i++) {
                if (Objects.equals(String.valueOf(episodeList.get(i).getId()), streamId)) {
                    return i;
                }
            }
            return 0;
        }
    }

    /**
     * A setting picks the source. The database path fills the views at once through
     * showProgramInfo; the server path fills them later from a callback through showEpgInfo.
     */
    private final void updateEpgInfo() {
        if (AppSettings.instance.isEpgInDatabase()) {
            loadEpgFromDatabase();
        } else {
            loadEpgFromServer();
        }
    }

    /**
     * Reads guide entries for currentStream from the local repository. When entries exist, the
     * guide button is shown, entry 0 fills the current-program views and entry 1, if present, the
     * next-program views. When the result is null or empty, only the guide button is hidden and
     * the other views keep what they had. A null currentStream just leaves epgList empty.
     */
    private final void loadEpgFromDatabase() {
        this.epgList = new ArrayList<>();
        if (currentStream != null) {
            TextView textView;
            this.epgList = EpgRepository.instance.getPrograms(currentStream, 4);
            boolean noPrograms = false;
            if (this.epgList == null || this.epgList.isEmpty()) {
                noPrograms = true;
            }
            if (!noPrograms) {
                TextView epgButton = (TextView) findCachedView(ViewIds.epgButton);
                if (epgButton != null) {
                    epgButton.setVisibility(View.VISIBLE);
                }
                // The database path passes titles on unchanged and uses numeric timestamps; the
                // server path decodes titles from Base64 and parses start and stop strings.
                showProgramInfo(false, this.epgList.get(0));
                if (this.epgList.size() >= 2) {
                    showProgramInfo(true, this.epgList.get(1));
                    return;
                }
                return;
            }
            textView = (TextView) findCachedView(ViewIds.epgButton);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the guide for currentStream from the server. For the m3u login the base URL is
     * encoded and the stream id decoded with UrlCodec; other logins use both as stored. If either
     * ends up null or empty no request is made, and the views keep their previous content.
     */
    private final void loadEpgFromServer() {
        String url;
        if (Objects.equals(AppSettings.instance.getLoginType(), "xtream code m3u")) {
            url = UrlCodec.encode(AppPreferences.instance.getUrl());
        } else {
            url = AppPreferences.instance.getUrl();
        }
        String streamId = null;
        if (Objects.equals(AppSettings.instance.getLoginType(), "xtream code m3u")) {
            if (currentStream != null) {
                streamId = currentStream.getStreamId();
            }
            streamId = UrlCodec.decode(streamId);
        } else {
            if (currentStream != null) {
                streamId = currentStream.getStreamId();
            }
        }
        // The two checks guard the loader against empty input; for example, a stream with no id
        // sends nothing.
        if (!(url == null || url.length() == 0) && !(streamId == null || streamId.length() == 0)) {
            EpgLoader.instance.loadEpg(url, streamId, false, new EpgCallback() {
                @Override
                public void onError() {
                    // A failed request clears the whole guide area, so text from the previous
                    // channel does not stay on screen.
                    clearInfoViews();
                }

                @Override
                public void onSuccess(@Nullable EpgResponse epgResponse) {
                    // A null response is treated like an empty program list.
                    ArrayList<EpgProgram> programs = epgResponse != null ? epgResponse.getPrograms() : null;
                    if (programs == null || programs.isEmpty()) {
                        TextView epgButton = (TextView) findCachedView(ViewIds.epgButton);
                        if (epgButton != null) {
                            epgButton.setVisibility(View.GONE);
                        }
                        clearInfoViews();
                    } else {
                        // The server list replaces epgList, so the guide dialog opened from the
                        // button shows this same data.
                        epgList = programs;
                        showEpgInfo();
                    }
                }
            });
        }
    }

    /**
     * Shows server guide data: entry 0 through showNowProgram, entry 1 through showNextProgram.
     * With only one entry the next-program time and text are hidden; with none the whole guide
     * area is cleared. Exceptions are printed and ignored.
     */
    public final void showEpgInfo() {
        try {
            if (epgList != null && !epgList.isEmpty()) {
                TextView epgButton = (TextView) findCachedView(ViewIds.epgButton);
                if (epgButton != null) {
                    epgButton.setVisibility(View.VISIBLE);
                }
                showNowProgram(this.epgList.get(0));
                if (this.epgList.size() >= 2) {
                    showNextProgram(this.epgList.get(1));
                    return;
                }
                TextView nextProgramTime = (TextView) findCachedView(ViewIds.nextProgramTime);
                if (nextProgramTime != null) {
                    nextProgramTime.setVisibility(View.GONE);
                }
                TextView nextProgramText = (TextView) findCachedView(ViewIds.nextProgramText);
                if (nextProgramText != null) {
                    nextProgramText.setVisibility(View.GONE);
                }
                return;
            }
            clearInfoViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every live stream of the typed channel's category and copies them into streamList in
     * place, so next and previous cycle through that category afterwards, even when no number
     * matches. It then plays the first stream whose number, turned into text, equals the typed
     * digits exactly. If the category returns no streams, nothing changes.
     */
    private final void zapToChannelByNumber(StreamDataModel stream, String typed) {
        ArrayList<StreamDataModel> streams = new ContentRepository(this).getStreams(stream.getCategoryId(), "live", "live");
        if (streams != null && !streams.isEmpty()) {
            if (streamList != null) {
                streamList.clear();
            }
            if (streamList != null) {
                streamList.addAll(streams);
            }
            int size = streamList.size();
            for (int i = 0; i < size; i++) {
                if (Objects.equals(String.valueOf(streamList.get(i).getNum()), typed)) {
                    // The old stream is released before tuneToStream picks the index in the
                    // refreshed list.
                    releasePlayer();
                    tuneToStream(streamList.get(i).getStreamId());
                    return;
                }
            }
        }
    }

    /**
     * With the controls showing, back only hides them; a second press leaves the activity with the
     * fade transition. A missing controls view counts as hidden.
     */
    @Override
    public void onBackPressed() {
        RelativeLayout controls = (RelativeLayout) findCachedView(ViewIds.controls);
        if (controls == null || controls.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            return;
        }
        hideControls();
    }

    @Override
    public void onClick(@NotNull View view) {
        // Buttons are matched by their R.id values; buttons not listed fall through to the default
        // and do nothing.
        switch (view.getId()) {
            case R.id.btn_aspect_ratio: {
                if (player != null) {
                    player.toggleAspectRatio();
                }
                return;
            }
            case R.id.btn_channel_menu:
                toggleChannelMenu();
                return;
            case R.id.btn_settings: {
                if (player != null) {
                    PlayerSettingsDialog.show(this, player);
                }
                return;
            }
            // Tapping the hardware label switches to software decoding: the labels swap, focus
            // moves to the new label, and the current position and the new decoder setting are
            // stored before the player is flagged, reopened and started. Without a player only the
            // labels change.
            case R.id.exo_decoder_hw: {
                TextView softwareDecoderButton = (TextView) findCachedView(ViewIds.softwareDecoderButton);
                if (softwareDecoderButton != null) {
                    softwareDecoderButton.setVisibility(View.VISIBLE);
                }
                TextView hardwareDecoderButton = (TextView) findCachedView(ViewIds.hardwareDecoderButton);
                if (hardwareDecoderButton != null) {
                    hardwareDecoderButton.setVisibility(View.GONE);
                }
                if (this.player != null) {
                    TextView softwareDecoderButtonView = (TextView) findCachedView(ViewIds.softwareDecoderButton);
                    if (softwareDecoderButtonView != null) {
                        softwareDecoderButtonView.requestFocus();
                    }
                    savePlaybackPosition();
                    AppSettings.instance.setHardwareDecoder(false);
                    if (player != null) {
                        player.isDecoderChanged = true;
                    }
                    if (player != null) {
                        player.reopenVideo();
                    }
                    if (player != null) {
                        player.start();
                    }
                }
                return;
            }
            // Mirror of the case above: tapping the software label switches back to hardware
            // decoding in the same order.
            case R.id.exo_decoder_sw: {
                TextView hardwareDecoderButton = (TextView) findCachedView(ViewIds.hardwareDecoderButton);
                if (hardwareDecoderButton != null) {
                    hardwareDecoderButton.setVisibility(View.VISIBLE);
                }
                TextView softwareDecoderButton = (TextView) findCachedView(ViewIds.softwareDecoderButton);
                if (softwareDecoderButton != null) {
                    softwareDecoderButton.setVisibility(View.GONE);
                }
                if (this.player != null) {
                    TextView hardwareDecoderButtonView = (TextView) findCachedView(ViewIds.hardwareDecoderButton);
                    if (hardwareDecoderButtonView != null) {
                        hardwareDecoderButtonView.requestFocus();
                    }
                    savePlaybackPosition();
                    AppSettings.instance.setHardwareDecoder(true);
                    if (player != null) {
                        player.isDecoderChanged = true;
                    }
                    if (player != null) {
                        player.reopenVideo();
                    }
                    if (player != null) {
                        player.start();
                    }
                }
                return;
            }
            // The guide dialog opens only when there is at least one guide entry; with none, the
            // tap does nothing.
            case R.id.exo_epg: {
                if (epgList != null && !epgList.isEmpty()) {
                    DialogUtils.showEpgDialog(this, this.epgList);
                }
                return;
            }
            // Forward seeks by 10-second steps; the rewind case below calls the same method with
            // true.
            case R.id.exo_ffwd:
                seekRelative(false);
                return;
            case R.id.exo_info: {
                if (player != null) {
                    player.showMediaInfo();
                }
                return;
            }
            // When the controls are hidden, the first press only shows them and re-arms the hide
            // timer, so a stray D-pad press does not change channel. Once they are visible, a
            // press clears the guide, releases the player, advances the index and loads the next
            // stream.
            case R.id.exo_next: {
                if (findCachedView(ViewIds.controls) != null) {
                    RelativeLayout controls = (RelativeLayout) findCachedView(ViewIds.controls);
                    if (controls.getVisibility() == View.GONE) {
                        showControlsAndResetTimer();
                        return;
                    }
                }
                AppCompatImageView nextButton = (AppCompatImageView) findCachedView(ViewIds.nextButton);
                if (nextButton != null) {
                    nextButton.requestFocus();
                }
                clearInfoViews();
                if (mainHandler != null) {
                    mainHandler.removeCallbacksAndMessages(null);
                }
                releasePlayer();
                advanceIndex();
                loadCurrentStream();
                return;
            }
            // showPauseButton shows the paused state (play button visible), so focus is moved to
            // the play button that replaced the pause button.
            case R.id.exo_pause: {
                if (player != null) {
                    player.pause();
                }
                showPauseButton();
                AppCompatImageView playButton = (AppCompatImageView) findCachedView(ViewIds.playButton);
                if (playButton != null) {
                    playButton.requestFocus();
                }
                return;
            }
            // showPlayButton shows the playing state, so focus is moved to the pause button that
            // replaced the play button.
            case R.id.exo_play: {
                if (player != null) {
                    player.start();
                }
                showPlayButton();
                AppCompatImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.pauseButton);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
                return;
            }
            // Same two-step behaviour as next: the first press with hidden controls only shows
            // them.
            case R.id.exo_prev: {
                if (findCachedView(ViewIds.controls) != null) {
                    RelativeLayout controls = (RelativeLayout) findCachedView(ViewIds.controls);
                    if (controls.getVisibility() == View.GONE) {
                        showControlsAndResetTimer();
                        return;
                    }
                }
                AppCompatImageView prevButton = (AppCompatImageView) findCachedView(ViewIds.prevButton);
                if (prevButton != null) {
                    prevButton.requestFocus();
                }
                // As for next, the info views are cleared before the new stream loads, so guide
                // text loaded synchronously by loadCurrentStream stays.
                clearInfoViews();
                releasePlayer();
                if (mainHandler != null) {
                    mainHandler.removeCallbacksAndMessages(null);
                }
                previousIndex();
                loadCurrentStream();
                return;
            }
            // Recording needs the permission. While the stored status is "processing" a toast says
            // a recording is already running; otherwise the recording dialog opens for the current
            // stream. Without the permission the tap does nothing here.
            case R.id.exo_recording:
                if (RecordingPermission.isGranted(this)) {
                    if (Objects.equals(AppSettings.instance.getRecordingStatus(), "processing")) {
                        ToastHelper.instance.show(getString(R.string.recording_running));
                        return;
                    }
                    if (currentStream != null) {
                        DialogUtils.showRecordingDialog(this, currentStream);
                        return;
                    }
                }
                return;
            case R.id.exo_rew:
                seekRelative(true);
                return;
            default:
                return;
        }
    }

    /**
     * Live playback takes no action when the player reports completion.
     */
    @Override
    public void onComplete() {
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // The window feature has to be requested before super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The short-edges cutout mode lets the video extend into
        // the notch area. It exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onCreate(bundle);
        setContentView(R.layout.stream_player_ijk_activity);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        // Paired with onDestroy, which sets the flag back to true; readIntentExtras also sets it
        // to true before leaving when no stream was passed.
        AppState.instance.setActivityCallback(false);
        // All handlers use the main looper, so their delayed callbacks run on the UI thread, where
        // they change views.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.hideControlsHandler = new Handler(Looper.getMainLooper());
        this.sequenceHandler = new Handler(Looper.getMainLooper());
        this.retryHandler = new Handler(Looper.getMainLooper());
        this.progressHandler = new Handler(Looper.getMainLooper());
        this.seekHandler = new Handler(Looper.getMainLooper());
        this.zapHandler = new Handler(Looper.getMainLooper());
        this.player = findViewById(R.id.video_view);
        this.seekBar = findViewById(R.id.vlcSeekbar);
        this.displayText = findViewById(R.id.txtDisplay);
        // The guide area starts hidden until data for the first stream arrives.
        clearInfoViews();
        this.mediaController = new MediaControllerView(this, false);
        if (player != null) {
            player.setMediaController(this.mediaController);
        }
        if (player != null) {
            // The activity passes itself as the playback callback, which is how onComplete is
            // reached.
            player.initPlayer(this, player, this.seekBar, this.displayText, this);
        }
        this.lockedText = getString(R.string.channel_locked);
        this.noChannelText = getString(R.string.no_channel_found);
        // A failure to load the native libraries is printed instead of thrown, so the activity
        // still opens.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // readIntentExtras runs after the player, handlers and listeners are set up, because it
        // may tune in and start playback at once.
        setupClickListeners();
        readIntentExtras();
        prepareUi();
    }

    @Override
    protected void onDestroy() {
        // releasePlayer does not cover pinHandler, so its pending lookup is cleared separately
        // before the flag is reset.
        releasePlayer();
        this.pinHandler.removeCallbacksAndMessages(null);
        AppState.instance.setActivityCallback(true);
        super.onDestroy();
    }

    /**
     * Up and channel-up press the next button, down and channel-down the previous one, through
     * performClick, so they follow the same show-controls-first rule as a tap. Those lookups are
     * not null-checked, so both buttons must exist in the layout.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent keyEvent) {
        int viewId;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            viewId = R.id.exo_next;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            viewId = R.id.exo_prev;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            RelativeLayout controls = (RelativeLayout) findCachedView(ViewIds.controls);
            if (controls != null && controls.getVisibility() == View.GONE) {
                showControlsAndResetTimer();
                focusPlayPauseButton();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key toggles the channel dialog on key up only.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            viewId = R.id.exo_next;
        } else if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            viewId = R.id.exo_prev;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
        findViewById(viewId).performClick();
        return true;
    }

    /**
     * Handles digits, left/right, center, menu and media keys when the key is released; other keys
     * go to the default handling. firstPress is true when the event's repeat count is 0.
     */
    @Override
    public boolean onKeyUp(int keyCode, @NotNull KeyEvent keyEvent) {
        AppCompatImageView pauseButton;
        boolean firstPress = keyEvent.getRepeatCount() == 0;
        switch (keyCode) {
            // Each digit is appended and restarts the 3-second wait; for example, pressing 1, 2
            // and 5 less than 3 seconds apart looks up "125".
            case KeyEvent.KEYCODE_0:
                this.zappingNumber.append(0);
                zapToTypedChannel();
                return true;
            case KeyEvent.KEYCODE_1:
                this.zappingNumber.append(1);
                zapToTypedChannel();
                return true;
            case KeyEvent.KEYCODE_2:
                this.zappingNumber.append(2);
                zapToTypedChannel();
                return true;
            case KeyEvent.KEYCODE_3:
                this.zappingNumber.append(3);
                zapToTypedChannel();
                return true;
            case KeyEvent.KEYCODE_4:
                this.zappingNumber.append(4);
                zapToTypedChannel();
                return true;
            case KeyEvent.KEYCODE_5:
                this.zappingNumber.append(5);
                zapToTypedChannel();
                return true;
            case KeyEvent.KEYCODE_6:
                this.zappingNumber.append(6);
                zapToTypedChannel();
                return true;
            case KeyEvent.KEYCODE_7:
                this.zappingNumber.append(7);
                zapToTypedChannel();
                return true;
            case KeyEvent.KEYCODE_8:
                this.zappingNumber.append(8);
                zapToTypedChannel();
                return true;
            case KeyEvent.KEYCODE_9:
                this.zappingNumber.append(9);
                zapToTypedChannel();
                return true;
            // Left and right keep the controls on screen: they show them if hidden, then re-arm
            // the timer, so only one hide stays pending.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                RelativeLayout controls = (RelativeLayout) findCachedView(ViewIds.controls);
                if (controls != null && controls.getVisibility() == View.GONE) {
                    showControlsAndResetTimer();
                }
                restartControlsTimer();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                RelativeLayout controls = (RelativeLayout) findCachedView(ViewIds.controls);
                if (controls != null && controls.getVisibility() == View.GONE) {
                    showControlsAndResetTimer();
                    focusPlayPauseButton();
                }
                return true;
            }
            case KeyEvent.KEYCODE_MENU:
                toggleChannelMenu();
                return true;
            // Play acts only on a first press while paused; if already playing nothing changes.
            // player is used here without a null check, so this key assumes a player exists.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (firstPress) {
                    if (!player.isPlaying()) {
                        showControlsAndResetTimer();
                        if (player != null) {
                            player.start();
                        }
                        showPlayButton();
                        pauseButton = (AppCompatImageView) findCachedView(ViewIds.pauseButton);
                        if (pauseButton != null) {
                            pauseButton.requestFocus();
                        }
                    }
                }
                return true;
            // Stop and pause both only pause, and only on a first press while playing.
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (firstPress) {
                    if (player != null && player.isPlaying()) {
                        showControlsAndResetTimer();
                        if (player != null) {
                            player.pause();
                        }
                        showPauseButton();
                        AppCompatImageView playButton = (AppCompatImageView) findCachedView(ViewIds.playButton);
                        if (playButton != null) {
                            playButton.requestFocus();
                        }
                    }
                }
                return true;
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                // Toggle: resume if paused on the first press, otherwise pause.
                if (firstPress) {
                    if (player != null && !player.isPlaying()) {
                        showControlsAndResetTimer();
                        if (player != null) {
                            player.start();
                        }
                        showPlayButton();
                        pauseButton = (AppCompatImageView) findCachedView(ViewIds.pauseButton);
                        if (pauseButton != null) {
                            pauseButton.requestFocus();
                        }
                        return true;
                    }
                }
                // Reached when the first press found the player playing, when the key was a
                // repeat, or when there is no player; all three end paused.
                showControlsAndResetTimer();
                if (player != null) {
                    player.pause();
                }
                showPauseButton();
                AppCompatImageView playButton = (AppCompatImageView) findCachedView(ViewIds.playButton);
                if (playButton != null) {
                    playButton.requestFocus();
                }
                return true;
            }
            default:
                return super.onKeyUp(keyCode, keyEvent);
        }
    }

    /**
     * The controls are shown first; restorePlayer then arms the hide timer. If the player is still
     * not playing after resuming, the play button is shown in place of pause before focus is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showControls();
        restorePlayer();
        if (this.player != null) {
            if (player != null) {
                player.resumeVideo();
            }
            if (!player.isPlaying()) {
                AppCompatImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.pauseButton);
                if (pauseButton != null) {
                    pauseButton.setVisibility(View.GONE);
                }
                AppCompatImageView playButton = (AppCompatImageView) findCachedView(ViewIds.playButton);
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        }
        focusPlayPauseButton();
    }

    /**
     * Stopping only pauses; teardown and the recent-watch entry happen in onDestroy through
     * releasePlayer.
     */
    @Override
    protected void onStop() {
        if (player != null) {
            player.pause();
        }
        super.onStop();
    }

    /**
     * Loads the channel logo with Glide, using the app logo as placeholder and on error. A null or
     * empty URL, or no logo view, sets the app logo directly when the view exists.
     */
    private final void loadLogo(String url) {
        if (!(url == null || url.length() == 0) && findCachedView(ViewIds.channelLogo) != null) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(url).placeholder(R.drawable.ic_app_logo).error(R.drawable.ic_app_logo);
            ImageView channelLogo = (ImageView) findCachedView(ViewIds.channelLogo);
            requestBuilder.into(channelLogo);
            return;
        }
        ImageView channelLogo = (ImageView) findCachedView(ViewIds.channelLogo);
        if (channelLogo != null) {
            channelLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_app_logo));
        }
    }

    /**
     * Cancels any pending hide and posts a new one, so the 7 seconds count from now.
     */
    private final void restartControlsTimer() {
        cancelControlsTimer();
        scheduleHideControls();
    }

    private final void cancelControlsTimer() {
        if (hideControlsHandler != null) {
            hideControlsHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Posts a hide of the controls 7000 ms from now; callers cancel first so only one is pending.
     */
    private final void scheduleHideControls() {
        if (hideControlsHandler != null) {
            hideControlsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideControls();
                }
            }, 7000L);
        }
    }

    /**
     * Hides both the controls and the overlay view; onBackPressed and the 7-second timer both end
     * here.
     */
    public final void hideControls() {
        RelativeLayout controls = (RelativeLayout) findCachedView(ViewIds.controls);
        if (controls != null) {
            controls.setVisibility(View.GONE);
        }
        View overlay = findCachedView(ViewIds.controlsOverlay);
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    private final void showControlsAndResetTimer() {
        cancelControlsTimer();
        showControls();
        scheduleHideControls();
    }

    /**
     * Shows the controls and keeps the overlay hidden, then refreshes focus, guide and clock. Each
     * call runs a guide update, so on the server path every show sends a new request.
     */
    public final void showControls() {
        RelativeLayout controls = (RelativeLayout) findCachedView(ViewIds.controls);
        if (controls != null) {
            controls.setVisibility(View.VISIBLE);
        }
        View overlay = findCachedView(ViewIds.controlsOverlay);
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
        focusPlayPauseButton();
        updateEpgInfo();
        showCurrentTime();
    }

    /**
     * Shows the paused state: the pause button is hidden and the play button shown.
     */
    private final void showPauseButton() {
        AppCompatImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.pauseButton);
        if (pauseButton != null) {
            pauseButton.setVisibility(View.GONE);
        }
        AppCompatImageView playButton = (AppCompatImageView) findCachedView(ViewIds.playButton);
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the playing state: the play button is hidden and the pause button shown.
     */
    private final void showPlayButton() {
        AppCompatImageView playButton = (AppCompatImageView) findCachedView(ViewIds.playButton);
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        AppCompatImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.pauseButton);
        if (pauseButton != null) {
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds or removes 10 s per press while playing and applies the total 1 second after the last
     * press. For example, two rewinds give -20000, labelled "-20s". From a position of 15000 that
     * is -5000, which is not above 0, so the seek goes to 0. A forward and a rewind cancel out to
     * "0s" and a seek by 0. Presses while paused are ignored.
     */
    @SuppressLint("SetTextI18n")
    private final void seekRelative(boolean rewind) {
        if (player != null) {
            if (player.isPlaying()) {
                if (seekHandler != null) {
                    seekHandler.removeCallbacksAndMessages(null);
                }
                // Each press cancels the queued seek above, so the offset grows until presses stop
                // for a full second.
                this.seekOffsetMs = rewind ? this.seekOffsetMs - 10000 : this.seekOffsetMs + 10000;
                // Positive totals get an explicit "+"; zero and negative totals rely on the minus
                // sign of the number itself.
                if (this.seekOffsetMs > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append('+');
                    sb.append(this.seekOffsetMs / 1000);
                    sb.append('s');
                    String label = sb.toString();
                    TextView seekOffsetText = (TextView) findCachedView(ViewIds.seekOffsetText);
                    if (seekOffsetText != null) {
                        seekOffsetText.setText(label);
                    }
                } else {
                    TextView seekOffsetText = (TextView) findCachedView(ViewIds.seekOffsetText);
                    if (seekOffsetText != null) {
                        seekOffsetText.setText(String.valueOf(this.seekOffsetMs / 1000) + "s");
                    }
                }
                LinearLayout seekOffsetLayout = (LinearLayout) findCachedView(ViewIds.seekOffsetLayout);
                if (seekOffsetLayout != null) {
                    seekOffsetLayout.setVisibility(View.VISIBLE);
                }
                if (seekHandler != null) {
                    seekHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Targets at or below 0 are clamped, so a long rewind goes to the
                            // start instead of a negative position.
                            if (player != null && player.getCurrentPosition() + seekOffsetMs > 0) {
                                if (player != null) {
                                    player.seekTo(player.getCurrentPosition() + seekOffsetMs);
                                }
                            } else {
                                if (player != null) {
                                    player.seekTo(0);
                                }
                            }
                            if (zapHandler != null) {
                                zapHandler.removeCallbacksAndMessages(null);
                            }
                            if (zapHandler != null) {
                                zapHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The offset resets to 0 three seconds after the seek, so
                                        // later presses start a new count.
                                        seekOffsetMs = 0;
                                        LinearLayout layout = (LinearLayout) findCachedView(ViewIds.seekOffsetLayout);
                                        if (layout != null) {
                                            layout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 3000L);
                            }
                        }
                    }, 1000L);
                }
            }
        }
    }

    /**
     * Opens url in the player as a live stream. Without a player nothing happens, and
     * this.autoPlay keeps its previous value.
     */
    private final void startPlayback(String url) {
        boolean autoPlay;
        if (player != null) {
            // autoPlay follows the player's current setting. It becomes false when that setting
            // is false.
            Boolean playerAutoPlay = player.isAutoPlay();
            if (playerAutoPlay) {
                Boolean currentAutoPlay = player.isAutoPlay();
                autoPlay = currentAutoPlay;
            } else {
                autoPlay = false;
            }
            this.autoPlay = autoPlay;
            prepareUi();
            // The player is reset before the new URI opens, and the live, prepared, seeking,
            // position and buffering fields are set after openStream, so each new stream starts
            // marked prepared at position 0 and not buffering.
            player.resetPlayer();
            player.openStream(Uri.parse(url), this.autoPlay, 0L, "live");
            player.isLive = true;
            player.isPrepared = true;
            player.isSeeking = false;
            player.lastPosition = 0;
            player.isBuffering = false;
            player.start();
        }
    }

    /**
     * Stores the current position, or 0 when toLongOrZero cannot convert it, in AppSettings; the
     * decoder switches call it just before reopening the video.
     */
    private final void savePlaybackPosition() {
        if (player != null) {
            long position = AppUtils.toLongOrZero(player != null ? player.getCurrentPosition() : null);
            AppSettings.instance.setPlaybackPosition(position);
        }
    }

    /**
     * Shows the digits typed so far and restarts a 3-second wait. When it ends, the digits are
     * looked up as a channel number. If no stream is found or its category id is null or empty,
     * the no-channel text appears. Otherwise the zap goes through, behind a PIN prompt when
     * needed. Two seconds after the lookup the digits are cleared and the overlay hidden.
     */
    private final void zapToTypedChannel() {
        LinearLayout channelNumberLayout = (LinearLayout) findCachedView(ViewIds.channelNumberLayout);
        if (channelNumberLayout != null) {
            channelNumberLayout.setVisibility(View.VISIBLE);
        }
        // Removing the earlier post makes each new digit extend the wait instead of starting a
        // second lookup.
        this.pinHandler.removeCallbacksAndMessages(null);
        TextView channelNumberText = (TextView) findCachedView(ViewIds.channelNumberText);
        if (channelNumberText != null) {
            channelNumberText.setText(this.zappingNumber);
        }
        this.pinHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String typed = zappingNumber.toString();
                final StreamDataModel stream = new ContentRepository(IJKLivePlayerActivity.this).getStreamByNumber(typed);
                String categoryId = stream != null ? stream.getCategoryId() : null;
                boolean handled = false;
                if (categoryId != null) {
                    String categoryId2 = stream.getCategoryId();
                    if (categoryId2 != null && categoryId2.length() != 0) {
                        handled = true;
                        boolean pinShown = false;
                        // Only a locked category with a non-empty stored PIN opens the choice
                        // dialog: confirm zaps to the channel, cancel shows the locked text.
                        if (new ParentalControlDatabase(IJKLivePlayerActivity.this).isCategoryLocked(stream.getCategoryId(), stream.getStreamType(), false)) {
                            String pin = new ParentalControlDatabase(IJKLivePlayerActivity.this).getPin("");
                            if (!(pin == null || pin.length() == 0)) {
                                pinShown = true;
                                DialogUtils.showChoice(IJKLivePlayerActivity.this, pin, new ChoiceCallbacks() {
                                    @Override
                                    public void onConfirm() {
                                        zapToChannelByNumber(stream, typed);
                                    }

                                    @Override
                                    public void onCancel() {
                                        TextView channelNumberText = (TextView) findCachedView(ViewIds.channelNumberText);
                                        if (channelNumberText != null) {
                                            channelNumberText.setText(lockedText);
                                        }
                                        LinearLayout layout = (LinearLayout) findCachedView(ViewIds.channelNumberLayout);
                                        if (layout != null) {
                                            layout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                        // Every found channel that did not open the dialog is zapped to at once.
                        if (!pinShown) {
                            zapToChannelByNumber(stream, typed);
                        }
                    }
                }
                if (!handled) {
                    TextView channelNumberText = (TextView) findCachedView(ViewIds.channelNumberText);
                    if (channelNumberText != null) {
                        channelNumberText.setText(noChannelText);
                    }
                    LinearLayout layout = (LinearLayout) findCachedView(ViewIds.channelNumberLayout);
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }
                }
                // This reset uses a fresh handler rather than pinHandler, so a new digit does not
                // cancel it; it also runs while a PIN dialog is still open.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zappingNumber.setLength(0);
                        TextView channelNumberText = (TextView) findCachedView(ViewIds.channelNumberText);
                        if (channelNumberText != null) {
                            channelNumberText.setText("");
                        }
                        LinearLayout layout = (LinearLayout) findCachedView(ViewIds.channelNumberLayout);
                        if (layout != null) {
                            layout.setVisibility(View.GONE);
                        }
                    }
                }, 2000L);
            }
        }, 3000L);
    }

    /**
     * Writes the title, or an empty text for null or empty input, then starts a guide update for
     * the stream.
     */
    private final void showTitle(String title) {
        if (title == null || title.length() == 0) {
            TextView channelTitle = (TextView) findCachedView(ViewIds.channelTitle);
            if (channelTitle != null) {
                channelTitle.setText("");
            }
        } else {
            TextView channelTitle = (TextView) findCachedView(ViewIds.channelTitle);
            if (channelTitle != null) {
                channelTitle.setText(title);
            }
        }
        updateEpgInfo();
    }

    /**
     * Writes the current time formatted by TimeFormat into the clock label; setupClickListeners
     * and showControls refresh it.
     */
    private final void showCurrentTime() {
        TextView currentTimeText = (TextView) findCachedView(ViewIds.currentTimeText);
        if (currentTimeText != null) {
            currentTimeText.setText(TimeFormat.getCurrentTime());
        }
    }

    /**
     * Fills the next-program views from server data. The title is Base64-decoded and prefixed with
     * the localized "Next" label; start and stop are parsed and shown as "start-stop". A missing
     * title or time empties and hides the matching view. Exceptions are printed and leave the
     * views as far as they got.
     */
    private final void showNextProgram(EpgProgram epgProgram) {
        if (epgProgram != null) {
            try {
                String title = epgProgram.getTitle();
                if (!(title == null || title.length() == 0)) {
                    TextView nextProgramText = (TextView) findCachedView(ViewIds.nextProgramText);
                    if (nextProgramText != null) {
                        nextProgramText.setVisibility(View.VISIBLE);
                    }
                    String label = getString(R.string.next) + ": " + AppUtils.decodeBase64(title);
                    TextView nextProgramTextView = (TextView) findCachedView(ViewIds.nextProgramText);
                    if (nextProgramTextView != null) {
                        nextProgramTextView.setText(label);
                    }
                } else {
                    TextView nextProgramText = (TextView) findCachedView(ViewIds.nextProgramText);
                    if (nextProgramText != null) {
                        nextProgramText.setText("");
                    }
                    TextView nextProgramTextView = (TextView) findCachedView(ViewIds.nextProgramText);
                    if (nextProgramTextView != null) {
                        nextProgramTextView.setVisibility(View.GONE);
                    }
                }
                String start = epgProgram.getStart();
                String stop = epgProgram.getStop();
                if (!(start == null || start.length() == 0) && !(stop == null || stop.length() == 0)) {
                    long startTime = TimeFormat.parseTime(start);
                    long stopTime = TimeFormat.parseTime(stop);
                    TextView nextProgramTime = (TextView) findCachedView(ViewIds.nextProgramTime);
                    if (nextProgramTime != null) {
                        nextProgramTime.setVisibility(View.VISIBLE);
                    }
                    String timeRange = TimeFormat.formatTime(startTime) + "-" + TimeFormat.formatTime(stopTime);
                    TextView nextProgramTimeView = (TextView) findCachedView(ViewIds.nextProgramTime);
                    if (nextProgramTimeView != null) {
                        nextProgramTimeView.setText(timeRange);
                    }
                } else {
                    TextView nextProgramTime = (TextView) findCachedView(ViewIds.nextProgramTime);
                    if (nextProgramTime != null) {
                        nextProgramTime.setText("");
                    }
                    TextView nextProgramTimeView = (TextView) findCachedView(ViewIds.nextProgramTime);
                    if (nextProgramTimeView != null) {
                        nextProgramTimeView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the current-program views from server data in the same way as showNextProgram, and
     * also sets the progress bar from the start and stop times.
     */
    private final void showNowProgram(EpgProgram epgProgram) {
        if (epgProgram != null) {
            try {
                String title = epgProgram.getTitle();
                if (!(title == null || title.length() == 0)) {
                    TextView nowProgramText = (TextView) findCachedView(ViewIds.nowProgramText);
                    if (nowProgramText != null) {
                        nowProgramText.setVisibility(View.VISIBLE);
                    }
                    String label = getString(R.string.now) + ": " + AppUtils.decodeBase64(title);
                    TextView nowProgramTextView = (TextView) findCachedView(ViewIds.nowProgramText);
                    if (nowProgramTextView != null) {
                        nowProgramTextView.setText(label);
                    }
                } else {
                    TextView nowProgramText = (TextView) findCachedView(ViewIds.nowProgramText);
                    if (nowProgramText != null) {
                        nowProgramText.setText("");
                    }
                    TextView nowProgramTextView = (TextView) findCachedView(ViewIds.nowProgramText);
                    if (nowProgramTextView != null) {
                        nowProgramTextView.setVisibility(View.GONE);
                    }
                }
                String start = epgProgram.getStart();
                String stop = epgProgram.getStop();
                if (!(start == null || start.length() == 0) && !(stop == null || stop.length() == 0)) {
                    long startTime = TimeFormat.parseTime(start);
                    long stopTime = TimeFormat.parseTime(stop);
                    // Non-zero results are inverted before display; for example, 30 becomes a bar
                    // at 70, while 0 stays 0.
                    int progressPercent = TimeFormat.progressPercent(startTime, stopTime);
                    if (progressPercent != 0) {
                        progressPercent = 100 - progressPercent;
                    }
                    ProgressBar programProgressBar = (ProgressBar) findCachedView(ViewIds.programProgressBar);
                    if (programProgressBar != null) {
                        programProgressBar.setProgress(progressPercent);
                    }
                    TextView nowProgramTime = (TextView) findCachedView(ViewIds.nowProgramTime);
                    if (nowProgramTime != null) {
                        nowProgramTime.setVisibility(View.VISIBLE);
                    }
                    String timeRange = TimeFormat.formatTime(startTime) + "-" + TimeFormat.formatTime(stopTime);
                    TextView nowProgramTimeView = (TextView) findCachedView(ViewIds.nowProgramTime);
                    if (nowProgramTimeView != null) {
                        nowProgramTimeView.setText(timeRange);
                    }
                } else {
                    TextView nowProgramTime = (TextView) findCachedView(ViewIds.nowProgramTime);
                    if (nowProgramTime != null) {
                        nowProgramTime.setText("");
                    }
                    TextView nowProgramTimeView = (TextView) findCachedView(ViewIds.nowProgramTime);
                    if (nowProgramTimeView != null) {
                        nowProgramTimeView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the now or next views from database entries. Titles are used as they are, and times
     * come from numeric timestamps, which must both be above 0. Progress is set only for the
     * current program. When the timestamps are missing the time text is emptied but its visibility
     * is left unchanged.
     */
    private final void showProgramInfo(boolean isNext, EpgProgram epgProgram) {
        if (epgProgram != null) {
            try {
                String title = epgProgram.getTitle();
                if (!(title == null || title.length() == 0)) {
                    if (isNext) {
                        TextView nextProgramText = (TextView) findCachedView(ViewIds.nextProgramText);
                        if (nextProgramText != null) {
                            nextProgramText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        TextView nowProgramText = (TextView) findCachedView(ViewIds.nowProgramText);
                        if (nowProgramText != null) {
                            nowProgramText.setVisibility(View.VISIBLE);
                        }
                    }
                    String label = getString(isNext ? R.string.next : R.string.now) + ": " + title;
                    if (isNext) {
                        TextView nextProgramText = (TextView) findCachedView(ViewIds.nextProgramText);
                        if (nextProgramText != null) {
                            nextProgramText.setText(label);
                        }
                    } else {
                        TextView nowProgramText = (TextView) findCachedView(ViewIds.nowProgramText);
                        if (nowProgramText != null) {
                            nowProgramText.setText(label);
                        }
                    }
                } else if (isNext) {
                    TextView nextProgramText = (TextView) findCachedView(ViewIds.nextProgramText);
                    if (nextProgramText != null) {
                        nextProgramText.setText("");
                    }
                    TextView nextProgramTextView = (TextView) findCachedView(ViewIds.nextProgramText);
                    if (nextProgramTextView != null) {
                        nextProgramTextView.setVisibility(View.GONE);
                    }
                } else {
                    TextView nowProgramText = (TextView) findCachedView(ViewIds.nowProgramText);
                    if (nowProgramText != null) {
                        nowProgramText.setText("");
                    }
                    TextView nowProgramTextView = (TextView) findCachedView(ViewIds.nowProgramText);
                    if (nowProgramTextView != null) {
                        nowProgramTextView.setVisibility(View.GONE);
                    }
                }
                long startTimestamp = epgProgram.getStartTimestamp();
                long stopTimestamp = epgProgram.getStopTimestamp();
                if (startTimestamp > 0 && stopTimestamp > 0) {
                    if (!isNext) {
                        // Same inversion as the server path: a result of 25 gives a bar at 75, and
                        // 0 stays 0.
                        int progressPercent = TimeFormat.progressPercent(startTimestamp, stopTimestamp);
                        if (progressPercent != 0) {
                            progressPercent = 100 - progressPercent;
                        }
                        ProgressBar programProgressBar = (ProgressBar) findCachedView(ViewIds.programProgressBar);
                        if (programProgressBar != null) {
                            programProgressBar.setProgress(progressPercent);
                        }
                    }
                    String timeRange = TimeFormat.formatTimeStamp(startTimestamp) + "-" + TimeFormat.formatTimeStamp(stopTimestamp);
                    if (isNext) {
                        TextView nextProgramTime = (TextView) findCachedView(ViewIds.nextProgramTime);
                        if (nextProgramTime != null) {
                            nextProgramTime.setVisibility(View.VISIBLE);
                            nextProgramTime.setText(timeRange);
                            return;
                        }
                        return;
                    }
                    TextView nowProgramTime = (TextView) findCachedView(ViewIds.nowProgramTime);
                    if (nowProgramTime != null) {
                        nowProgramTime.setVisibility(View.VISIBLE);
                        nowProgramTime.setText(timeRange);
                    }
                } else if (isNext) {
                    TextView nextProgramTime = (TextView) findCachedView(ViewIds.nextProgramTime);
                    if (nextProgramTime != null) {
                        nextProgramTime.setText("");
                    }
                } else {
                    TextView nowProgramTime = (TextView) findCachedView(ViewIds.nowProgramTime);
                    if (nowProgramTime != null) {
                        nowProgramTime.setText("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stream and its context from the intent. A missing "type" extra means "live". A
     * missing "model" extra closes the activity. Otherwise the stream list for the category is
     * loaded, with a one-entry fallback, and a legacy-source stream is tuned at once.
     */
    private final void readIntentExtras() {
        Intent intent = getIntent();
        String categoryId = null;
        this.streamType = intent != null ? intent.getStringExtra("type") : null;
        if (this.streamType == null) {
            this.streamType = "live";
        }
        this.currentStream = intent != null ? intent.getParcelableExtra("model") : null;
        boolean noStreams = true;
        if (this.currentStream == null) {
            AppState.instance.setActivityCallback(true);
            // onBackPressed alone would only hide the controls if they were visible, so finish
            // makes sure the activity closes.
            onBackPressed();
            finish();
            return;
        }
        this.category = new CategoryModel();
        String intentCategoryId = intent != null ? intent.getStringExtra("category_id") : null;
        // Only the intent category id "-3" is used as given; any other value, or none, is replaced
        // by the stream's own category.
        if (intentCategoryId == null || !Objects.equals(intentCategoryId, "-3")) {
            if (category != null) {
                category.setCategoryId(currentStream != null ? currentStream.getCategoryId() : null);
            }
        } else {
            if (category != null) {
                category.setCategoryId(intentCategoryId);
            }
        }
        this.streamList = new ArrayList<>();
        ContentRepository contentRepository = new ContentRepository(this);
        if (category != null) {
            categoryId = category.getCategoryId();
        }
        this.streamList = contentRepository.getStreams(categoryId, this.streamType, "live");
        if (streamList != null && !streamList.isEmpty()) {
            noStreams = false;
        }
        // With an empty category the list holds just the passed stream, so next and previous wrap
        // back onto it.
        if (noStreams) {
            ArrayList<StreamDataModel> fallbackList = new ArrayList<>();
            this.streamList = fallbackList;
            if (fallbackList != null) {
                fallbackList.add(this.currentStream);
            }
        }
        if (currentStream.isLegacySource()) {
            tuneToStream(currentStream.getStreamId());
        }
    }

    /**
     * Acts as a toggle: while the dialog is attached and not being removed it is dismissed;
     * otherwise a new dialog is built and shown.
     */
    private final void toggleChannelMenu() {
        if (dialogFragment != null) {
            if (dialogFragment.isAdded()) {
                if (!dialogFragment.isRemoving()) {
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                    return;
                }
            }
        }
        showChannelListDialog();
    }

    /**
     * Shows the channel list for currentStream and category on the back stack; without a current
     * stream nothing opens. A pick releases the player, takes over the picked stream, category and
     * list, then tunes. A null id becomes "0", which findStreamIndex resolves to the first entry
     * unless some stream has that id.
     */
    private final void showChannelListDialog() {
        if (currentStream != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            this.dialogFragment = LiveCategoryDialogFragment.Companion.newInstance(currentStream, category, new StreamActionListener() {
                @Override
                public void onStreamClick(@Nullable StreamDataModel model, @Nullable CategoryModel categoryModel,
                        @NotNull ArrayList<StreamDataModel> lists, boolean z) {
                    if (model != null) {
                        releasePlayer();
                        currentStream = model;
                        category = categoryModel;
                        streamList = lists;
                        StreamDataModel selected = currentStream;
                        String streamId;
                        if (selected == null || (streamId = selected.getStreamId()) == null) {
                            streamId = "0";
                        }
                        tuneToStream(streamId);
                    }
                }

                @Override
                public void onStreamDetails(@NotNull StreamDataModel model) {
                    // Details are shown with a callback that ignores dismissal.
                    ChannelActionHelper.instance.showDetails(IJKLivePlayerActivity.this, model, new NoOpCallback());
                }
            });
            if (dialogFragment != null) {
                dialogFragment.show(transaction, "dialog");
            }
        }
    }

    private final void prepareUi() {
    }

    /**
     * Same takeover as a pick in the channel list dialog, except that the call is ignored when z
     * is true or model is null.
     */
    public final void onStreamSelected(@Nullable StreamDataModel model, @Nullable CategoryModel categoryModel,
            @NotNull ArrayList<StreamDataModel> lists, boolean z) {
        if (!z && model != null) {
            releasePlayer();
            this.currentStream = model;
            this.category = categoryModel;
            this.streamList = lists;
            String streamId;
            if (model == null || (streamId = model.getStreamId()) == null) {
                streamId = "0";
            }
            tuneToStream(streamId);
        }
    }
}
