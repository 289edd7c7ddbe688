/*
 * Plays a movie, series episode or timeshift stream in a full-screen IJK-based player, picking its
 * playlist from the intent's "type" extra. loadIntentData builds a stream list (movies, playlists,
 * series under the "xtream code m3u" login) or an episode list (other series), selectAndPlay finds
 * the starting index, and playCurrentItem resolves the URL and any saved watch time before
 * startPlayback opens the stream, sometimes through a resume dialog. Next and previous clicks move
 * playlistIndex around a wrapping cycle, and releasePlayer writes progress to AppDatabase before
 * stopping the player. Remote keys are handled mostly on key-up; D-pad left and right build up a
 * seek offset that is applied after a one-second pause. A seven-second timer hides the controls
 * overlay, and main-looper handlers hold these delayed tasks until releasePlayer(true) clears
 * them.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;

import com.devcoder.dimaiptv.R;
import com.google.android.exoplayer2.ui.q.PlayerSelectedSinglton;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.database.AppDatabase;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.database.ContentRepository;
import com.zenvizo.xtreamproiptv.dialog.helper.PlayerDialogHelper;
import com.zenvizo.xtreamproiptv.dialog.listener.PlayerActionListener;
import com.zenvizo.xtreamproiptv.fragments.PlayerDialogs;
import com.zenvizo.xtreamproiptv.interfaces.PlaybackCallbacks;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.PlayerSettingsDialog;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.MediaControllerView;
import com.zenvizo.xtreamproiptv.utils.AppState;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.PlaybackLauncher;
import com.zenvizo.xtreamproiptv.utils.TimeFormat;
import com.zenvizo.xtreamproiptv.utils.cache.MovieCategoryCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class MyMoviePlayerActivity extends AppCompatActivity implements View.OnClickListener, PlaybackCallbacks, PlayerDialogs.PlayerDialogListener {
    /**
     * seekHandler, resetHandler and hideHandler carry the seek and auto-hide timers posted in this
     * class, and mainHandler is cleared before next or previous. releasePlayer(true) clears all
     * seven handlers.
     */
    private Handler seekHandler, resetHandler, mainHandler, hideHandler,
            updateHandler, positionHandler, progressHandler;
    /**
     * True from onPostResume until onPause. showNextEpisodeDialog only commits its fragment
     * transaction while this is set, so no dialog is shown while the activity is paused.
     */
    private boolean isResumed = true;
    /**
     * Used for series only when the login type is not "xtream code m3u". currentEpisode is the
     * entry at playlistIndex in this list.
     */
    private List<EpisodeSeasonModel> episodeList;
    private EpisodeSeasonModel currentEpisode;
    /**
     * Starts true, is cleared by playCurrentItem and is set again by onComplete. While it is true,
     * releasePlayer and saveWatchProgress write nothing, so a finished item's removed watch time
     * is not stored again.
     */
    private boolean playbackFinished = true;
    private IJKPlayerVOD player;
    private SeekBar seekBar;
    private TextView displayTextView;
    private RelativeLayout controlsLayout;
    /**
     * Signed seek offset in milliseconds, built up by repeated seek keys or clicks. It is applied
     * one second after the last one and set back to 0 three seconds after that.
     */
    private int seekOffsetMs;
    /**
     * Stream list for movies, playlists and M3U-login series. When the repository returns nothing,
     * it holds only the model passed in the intent, so index 0 plays that model.
     */
    private ArrayList<StreamDataModel> streamList;
    private StreamDataModel currentModel;
    /**
     * Index into streamList or episodeList, depending on the mode. advanceToNextIndex and
     * moveToPreviousIndex wrap it at both ends, and findIndexOf sets it to 0 when an id is not
     * found.
     */
    private int playlistIndex;
    /**
     * Set from the intent and then folded to "movie" or "series" for the recent-watch types, so
     * every later mode check only compares against "series".
     */
    private String contentType = "movie";
    /**
     * Passed to openStream and resumePlayback.
     */
    private boolean autoPlay =  true;
    private MediaControllerView mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView. On API 28 and above, the
        // short-edges cutout mode lets the video draw into the display cutout area.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // The window flags are set before super.onCreate and setContentView so they apply when the
        // layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stream_player_ijk_activity);
        AppState.INSTANCE.setActivityCallback(false);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        mainHandler = new Handler(Looper.getMainLooper());
        hideHandler = new Handler(Looper.getMainLooper());
        updateHandler = new Handler(Looper.getMainLooper());
        positionHandler = new Handler(Looper.getMainLooper());
        progressHandler = new Handler(Looper.getMainLooper());
        seekHandler = new Handler(Looper.getMainLooper());
        resetHandler = new Handler(Looper.getMainLooper());
        // The player view and the seek bar and text view it drives come from
        // stream_player_ijk_activity. The player is null-checked before every use here.
        player = findViewById(R.id.video_view);
        seekBar = findViewById(R.id.vlcSeekbar);
        displayTextView = findViewById(R.id.txtDisplay);
        controlsLayout = findViewById(R.id.controls);
        mediaController = new MediaControllerView(this,false);
        if (player != null) {
            player.setMediaController(mediaController);
        }
        if (player != null) {
            // Passes this activity twice: once as the context and once as the PlaybackCallbacks,
            // whose onComplete, exitPlayer and clickNextButton are implemented below.
            player.initPlayer(this,player,seekBar,displayTextView,this);
        }
        // Loads the ijkplayer native libraries once. A link error or any other exception is only
        // printed, so the activity still finishes setting up.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Click listeners are set up before loadIntentData, because the timeshift branch hides and
        // shows buttons that must already be wired, and playback may start inside loadIntentData.
        setupClickListeners();
        loadIntentData();
    }

    /**
     * Registers this activity as the click listener for every player control; a view that is
     * missing only skips its listener. Each view is cast to AppCompatImageView or TextView, so the
     * layout must provide those types.
     */
    private void setupClickListeners() {
        ImageView nextButton = (AppCompatImageView) findCachedView(ViewIds.exo_next);
        if (nextButton != null) nextButton.setOnClickListener(this);
        ImageView prevButton = (AppCompatImageView) findCachedView(ViewIds.exo_prev);
        if (prevButton != null) prevButton.setOnClickListener(this);
        ImageView playButton = (AppCompatImageView) findCachedView(ViewIds.exo_play);
        if (playButton != null) playButton.setOnClickListener(this);
        ImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.exo_pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageView aspectButton = (AppCompatImageView) findCachedView(ViewIds.btn_aspect_ratio);
        if (aspectButton != null) aspectButton.setOnClickListener(this);
        ImageView settingsButton = (AppCompatImageView) findCachedView(ViewIds.btn_settings);
        if (settingsButton != null) settingsButton.setOnClickListener(this);
        ImageView optionsButton = (AppCompatImageView) findCachedView(ViewIds.img_options);
        if (optionsButton != null) optionsButton.setOnClickListener(this);
        ImageView infoButton = (AppCompatImageView) findCachedView(ViewIds.exo_info);
        if (infoButton != null) infoButton.setOnClickListener(this);
        ImageView fullButton = (AppCompatImageView) findCachedView(ViewIds.exo_full);
        if (fullButton != null) fullButton.setOnClickListener(this);
        ImageView forwardButton = (AppCompatImageView) findCachedView(ViewIds.exo_ffwd);
        if (forwardButton != null) forwardButton.setOnClickListener(this);
        ImageView rewindButton = (AppCompatImageView) findCachedView(ViewIds.exo_rew);
        if (rewindButton != null) rewindButton.setOnClickListener(this);
        TextView exoDecoderHw = (TextView) findCachedView(ViewIds.exo_decoder_hw);
        if (exoDecoderHw != null) exoDecoderHw.setOnClickListener(this);
        TextView exoDecoderSw = (TextView) findCachedView(ViewIds.exo_decoder_sw);
        if (exoDecoderSw != null) exoDecoderSw.setOnClickListener(this);
        ImageView playerBack = (AppCompatImageView) findCachedView(ViewIds.img_back);
        if (playerBack != null) playerBack.setOnClickListener(this);

        // Makes the control row visible and hides the fit-screen button and the full-screen list,
        // which are not used by this activity.
        LinearLayout playerControlsLayout = (LinearLayout) findCachedView(ViewIds.layout_player_controls);
        if (playerControlsLayout != null) playerControlsLayout.setVisibility(View.VISIBLE);
        ImageView fitScreenButton = (AppCompatImageView) findCachedView(ViewIds.exo_fit_screen);
        if (fitScreenButton != null) fitScreenButton.setVisibility(View.GONE);
        LinearLayout layoutFullScreenList = (LinearLayout) findCachedView(ViewIds.layout_full_screen_list);
        if (layoutFullScreenList != null) layoutFullScreenList.setVisibility(View.GONE);

        // Shows only the label that matches the current decoder setting. Clicking that label in
        // onClick switches to the other decoder and reopens the stream.
        boolean isHardwareDecoder = AppSettings.INSTANCE.isHardwareDecoder();
        TextView decoderHw = (TextView) findCachedView(ViewIds.exo_decoder_hw);
        if (isHardwareDecoder) {
            decoderHw.setVisibility(View.VISIBLE);
            TextView decoderSw = (TextView) findCachedView(ViewIds.exo_decoder_sw);
            decoderSw.setVisibility(View.GONE);
        } else {
            decoderHw.setVisibility(View.GONE);
            TextView decoderSw = (TextView) findCachedView(ViewIds.exo_decoder_sw);
            decoderSw.setVisibility(View.VISIBLE);
        }
        // Sets the clock once here. showControlsLayer refreshes it each time the overlay appears.
        updateTime();
    }

    private void updateTime() {
        TextView tvTime = (TextView) findCachedView(ViewIds.tv_time);
        if (tvTime != null) {
            tvTime.setText(TimeFormat.getCurrentTime());
        }
    }

    /**
     * The "type" extra decides which list drives playback, and it defaults to "movie".
     * Recent-watch movie types are normalised to "movie" after the category lookup, and the
     * recent-watch series type to "series", so later mode checks see the plain types.
     */
    private void loadIntentData() {

        Intent intent = getIntent();
        if (intent != null) {
            // A missing "type" extra leaves the default "movie", so a plain launch takes the movie
            // branch.
            contentType = intent.getStringExtra("type")  != null ? intent.getStringExtra("type") : "movie";
        }

        // Three branches: anything that is not a series or timeshift type plays from a stream
        // list; series types play from a stream list or an episode list, depending on the login
        // type; timeshift plays a single URL.
        if (!contentType.equals("series") &&
                !contentType.equals("recent_watch_series") &&
                !contentType.equals("timeshift")
        ) {

            // For the stream-list branch the "model" extra is a StreamDataModel. Without it the
            // overlay is hidden and the activity closes, because there is nothing to play.
            currentModel = getIntent().getParcelableExtra("model");

            if (currentModel == null) {
                hideControlsLayer();
                onBackPressed();
                finish();
                return;
            }

            streamList = new ArrayList<>();

            // The intent's "category_id" is kept only when it equals "-3". Otherwise, a "playlist"
            // type uses the model's playlist category id, falling back to "-1" when that is null,
            // and every other type uses the model's own category id. For example, category_id "5"
            // with type "movie" queries model.getCategoryId().
            String categoryId = null;
            if (intent != null) {
                categoryId = intent.getStringExtra("category_id");
            }

            if (categoryId == null || !categoryId.equals("-3")) {
                if (contentType.equals("playlist")) {
                    if (currentModel == null) {
                        categoryId = "-1";
                    } else {
                        categoryId = currentModel.getPlaylistCategoryId();
                        if (categoryId == null) {
                            categoryId = "-1";
                        }
                    }
                } else {
                    categoryId = currentModel != null ? currentModel.getCategoryId() : null;
                }
            }

            // "recent_watch_movie" becomes "movie" after the category is chosen and before the
            // repository query, so the query and every later mode check see the plain type.
            if (contentType.equals("recent_watch_series") ||
                    contentType.equals("recent_watch_movie")) {
                contentType = "movie";
            }

            ContentRepository repository = new ContentRepository(this);
            // Fetches the category's streams, filtered by content type and the model's stream
            // type. The result decides what next and previous cycle through.
            streamList = repository.getStreams(categoryId, contentType, currentModel != null ? currentModel.getStreamType() : null);

            if (streamList == null || streamList.isEmpty()) {
                streamList = new ArrayList<>();
                if (streamList != null) streamList.add(currentModel);
            }

            // Playback starts from here only for models whose isLegacySource is true.
            if (currentModel != null) {
                if (currentModel.isLegacySource()) {
                    selectAndPlay(currentModel.getStreamId());
                }
            }
        } else if (contentType.equals("series") || contentType.equals("recent_watch_series")) {
            // "recent_watch_series" is folded into "series" so selectAndPlay, findIndexOf and the
            // navigation methods take their series paths.
            contentType = "series";

            // Under the "xtream code m3u" login, series items are StreamDataModels from the
            // repository, handled like movies but keyed by the model's category id.
            if ("xtream code m3u".equals(AppSettings.INSTANCE.getLoginType())) {
                currentModel = getIntent().getParcelableExtra("model");
                if (currentModel == null) {
                    hideControlsLayer();
                    onBackPressed();
                    return;
                }
                streamList = new ArrayList<>();
                ContentRepository repository = new ContentRepository(this);
                streamList = repository.getStreams(currentModel.getCategoryId(), contentType, currentModel != null ? currentModel.getStreamType() : null);

                if (streamList == null || streamList.isEmpty()) {
                    streamList = new ArrayList<>();
                    if (streamList != null) streamList.add(currentModel);
                }

                if (currentModel != null) {
                    // Records the current stream type in the shared PlayerSelectedSinglton before
                    // playback starts.
                    PlayerSelectedSinglton playerSelected = PlayerSelectedSinglton.getInstance();
                    playerSelected.setStreamType(currentModel.getStreamType());

                    if (currentModel.isLegacySource()) {
                        selectAndPlay(currentModel.getStreamId());
                    }
                }

            } else {
                // For other logins the "model" extra is an EpisodeSeasonModel, and the whole
                // season arrives as the "episode_list" extra, which next and previous walk
                // through.
                currentEpisode = getIntent().getParcelableExtra("model");
                episodeList = getIntent().getParcelableArrayListExtra("episode_list");
                if (episodeList == null || episodeList.isEmpty()) {
                    hideControlsLayer();
                    onBackPressed();
                }
                if (currentEpisode == null) {
                    hideControlsLayer();
                    onBackPressed();
                    return;
                }
                if (currentEpisode != null) {
                    // Episode ids are turned into strings so findIndexOf can compare them with the
                    // same string id it uses for streams.
                    selectAndPlay(String.valueOf(currentEpisode.getId()));
                }
            }
        } else if (contentType.equals("timeshift")) {
            // Timeshift plays one URL with no playlist. Next and previous are hidden, and rewind
            // and fast-forward stay available for seeking within the stream.
            String timeShiftUrl;
            if (intent == null) {
                timeShiftUrl = null;
            } else {
                timeShiftUrl = intent.getStringExtra("url");
            }
            String title = getIntent().getStringExtra("title");
            if (title == null) {
                title = "";
            }

            setTitleText(title);

            ImageView exoNext = (AppCompatImageView) findCachedView(ViewIds.exo_next);
            if (exoNext != null) {
                exoNext.setVisibility(View.GONE);
            }

            ImageView exoPrev = (AppCompatImageView) findCachedView(ViewIds.exo_prev);
            if (exoPrev != null) {
                exoPrev.setVisibility(View.GONE);
            }

            ImageView exoRew = (AppCompatImageView) findCachedView(ViewIds.exo_rew);
            if (exoRew != null) {
                exoRew.setVisibility(View.VISIBLE);
            }

            ImageView exoFfwd = (AppCompatImageView) findCachedView(ViewIds.exo_ffwd);
            if (exoFfwd != null) {
                exoFfwd.setVisibility(View.VISIBLE);
            }

            // Playback starts at position 0, and only for a non-empty URL; otherwise the player is
            // never opened.
            boolean hasUrl = timeShiftUrl != null && timeShiftUrl.length() != 0;
            if (hasUrl) {
                startPlayback(timeShiftUrl, 0);
            }
        }
    }

    /**
     * A null or empty title leaves the previous channel name on screen.
     */
    private void setTitleText(String title) {
        if (title == null || title.length() == 0) {
            return;
        }
        TextView channelName = (TextView) findCachedView(ViewIds.tv_channel_name);
        if (channelName != null) {
            channelName.setText(title);
        }
    }

    /**
     * Chooses the list that matches the mode: streamList for movies and M3U series, episodeList
     * for other series. It plays from the matching index, or hides the overlay and goes back when
     * that list is null or empty.
     */
    private void selectAndPlay(String itemId) {
        boolean empty = true;
        if (contentType.equals("series")) {
            boolean isM3u = "xtream code m3u".equals(AppSettings.INSTANCE.getLoginType());
            if (isM3u) {
                if (streamList != null && !streamList.isEmpty()) {
                    empty = false;
                }
                if (!empty) {
                    playlistIndex = findIndexOf(itemId);
                    playCurrentItem();
                    return;
                }
            } else {
                if (episodeList != null && !episodeList.isEmpty()) {
                    empty = false;
                }
                if (!empty) {
                    playlistIndex = findIndexOf(itemId);
                    playCurrentItem();
                    return;
                }
            }
        } else if (streamList != null && !streamList.isEmpty()) {
            empty = false;
        }
        if (!empty) {
            playlistIndex = findIndexOf(itemId);
            playCurrentItem();
        } else {
            hideControlsLayer();
            onBackPressed();
        }
    }

    /**
     * Linear search that compares ids as strings with Objects.equals, so null ids are safe. It
     * returns 0 when nothing matches. For example, ids "11", "12", "13" with itemId "12" give 1,
     * and itemId "99" gives 0, so the first item plays.
     */
    private int findIndexOf(String itemId) {
        if (contentType.equals("series")) {
            if ("xtream code m3u".equals(AppSettings.INSTANCE.getLoginType())) {
                for (int i = 0; i < streamList.size(); i++) {
                    if (Objects.equals(streamList.get(i).getStreamId(), itemId)) {
                        return i;
                    }
                }
            } else {
                for (int i = 0; i < episodeList.size(); i++) {
                    if (Objects.equals(String.valueOf(episodeList.get(i).getId()), itemId)) {
                        return i;
                    }
                }
            }
        } else {
            for (int i = 0; i < streamList.size(); i++) {
                if (Objects.equals(streamList.get(i).getStreamId(), itemId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Clears playbackFinished first, so a later release saves progress for the new item. Any
     * exception, including an index that is out of range, is only printed.
     */
    private void playCurrentItem() {
        try {
            playbackFinished = false;
            if (contentType.equals("series")) {
                if ("xtream code m3u".equals(AppSettings.INSTANCE.getLoginType())) {
                    boolean streamListEmpty = streamList == null || streamList.isEmpty();
                    if (streamListEmpty) {
                        return;
                    }

                    currentModel = streamList.get(playlistIndex);
                    if (currentModel == null) {
                        return;
                    }

                    String streamUrl;
                    setTitleText(currentModel.getName());
                    // Under the M3U login the stream id itself is the playback URL. A null id
                    // becomes an empty string before it is parsed.
                    streamUrl = currentModel.getStreamId();
                    if (streamUrl == null) {
                        streamUrl = "";
                    }

                    // Saved watch time is keyed by stream id. Each query opens a new AppDatabase
                    // instance.
                    boolean isWatched = new AppDatabase(this).hasMovieWatchTime(currentModel.getStreamId());
                    if (isWatched) {
                        long watchTime = new AppDatabase(this).getMovieWatchTime(currentModel != null ? currentModel.getStreamId() : null);
                        // When a watch time is saved, only legacy-source models play here: either
                        // through the resume dialog, when the setting is on, or straight from the
                        // saved position.
                        if (currentModel.isLegacySource()) {
                            boolean isResumeDialog = AppSettings.INSTANCE.isResumeDialogEnabled();
                            if (isResumeDialog) {
                                showResumeDialog(currentModel.getName(), watchTime, streamUrl);
                            } else {
                                startPlayback(streamUrl, watchTime);
                            }
                        }
                    } else if (currentModel.isLegacySource()) {
                        startPlayback(streamUrl, 0);
                    }
                } else {
                    boolean episodesEmpty = episodeList == null || episodeList.isEmpty();
                    if (episodesEmpty) {
                        return;
                    }

                    currentEpisode = episodeList.get(playlistIndex);
                    if (currentEpisode == null) {
                        return;
                    }

                    setTitleText(currentEpisode.getTitle());
                    // The episode URL comes from PlaybackLauncher. Episodes use the resume dialog
                    // or the saved position whenever a watch time exists, without any
                    // legacy-source check.
                    String streamUrl = PlaybackLauncher.getEpisodeUrl(currentEpisode);
                    boolean isWatched = new AppDatabase(this).hasEpisodeWatchTime(currentEpisode != null ? currentEpisode.getId() : null);
                    if (isWatched) {
                        long watchTime = new AppDatabase(this).getEpisodeWatchTime(currentEpisode != null ? currentEpisode.getId() : null);
                        boolean isResumeDialog = AppSettings.INSTANCE.isResumeDialogEnabled();
                        if (isResumeDialog) {
                            showResumeDialog(currentEpisode.getTitle(), watchTime, streamUrl);
                        } else {
                            startPlayback(streamUrl, watchTime);
                        }
                    } else {
                        startPlayback(streamUrl, 0);
                    }
                }
            } else {
                // In the movie path, an item with no saved time always plays from 0, while an item
                // with a saved time plays only when it is a legacy source.
                boolean streamListEmpty = streamList == null || streamList.isEmpty();
                if (!streamListEmpty) {
                    currentModel = streamList.get(playlistIndex);
                    if (currentModel != null) {
                        setTitleText(currentModel.getName());
                        String streamUrl = PlaybackLauncher.getMovieUrl(currentModel);
                        boolean isWatched = new AppDatabase(this).hasMovieWatchTime(currentModel.getStreamId());
                        if (isWatched) {
                            long watchTime = new AppDatabase(this).getMovieWatchTime(currentModel.getStreamId());
                            if (currentModel.isLegacySource()) {
                                boolean isResumeDialog = AppSettings.INSTANCE.isResumeDialogEnabled();
                                if (isResumeDialog) {
                                    showResumeDialog(currentModel.getName(), watchTime, streamUrl);
                                } else {
                                    startPlayback(streamUrl, watchTime);
                                }
                            }
                        } else {
                            startPlayback(streamUrl, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive watchTime arms seekOnPrepared and the progress flag so the player jumps there
     * once it is ready. Zero starts from the beginning. The seek bar is preset via AppUtils.toInt;
     * for example, 95000 ms presets it to 95000. The player is reset before the new URI is opened,
     * and the retry and error flags are cleared before start.
     */
    private void startPlayback(String streamUrl, long watchTime) {

        if (player != null) {
            if (watchTime > 0) {
                player.seekOnPrepared = true;
                player.setProgress(true);
            } else {
                player.setProgress(false);
            }
            player.setCurrentPositionSeekbar(AppUtils.toInt(watchTime));
            player.resetPlayer();
            player.openStream(Uri.parse(streamUrl), autoPlay, watchTime, "movie");
            player.isVodStream = true;
            player.isProgressEnabled = true;
            player.isBuffering = false;
            player.retryCount = 0;
            player.isError = false;
            player.start();
        }
    }

    /**
     * Returns the title or name of the item after the current
     * one, wrapping to the first item, for display in the next-episode dialog. It returns an empty
     * string for an empty list or a null name.
     */
    private String getNextTitle() {
        // Wraps the index the same way advanceToNextIndex does. For example, with three items,
        // index 2 reads item 0's name and index 0 reads item 1's name.
        int index = playlistIndex;
        boolean isEmpty;

        if (contentType.equals("series")) {
            if ("xtream code m3u".equals(AppSettings.INSTANCE.getLoginType())) {
                isEmpty = streamList == null || streamList.isEmpty();
                if (isEmpty) {
                    return "";
                }
                String nextName;
                if (index == streamList.size() - 1) {
                    nextName = streamList.get(0).getName();
                    if(nextName==null) return "";
                } else {
                    nextName = streamList.get(index + 1).getName();
                    if(nextName==null) return "";
                }
                return nextName;

            } else {
                isEmpty = episodeList == null || episodeList.isEmpty();
                if (isEmpty) {
                    return "";
                }
                String nextTitle;
                if (index == episodeList.size() - 1) {
                    nextTitle = episodeList.get(0).getTitle();
                    if(nextTitle==null) return "";
                } else {
                    nextTitle = episodeList.get(index + 1).getTitle();
                    if(nextTitle==null) return "";
                }
                return nextTitle;
            }
        }
        isEmpty = streamList == null || streamList.isEmpty();
        if (isEmpty) {
            return "";
        }
        String nextName;
        if (index == streamList.size() - 1) {
            nextName = streamList.get(0).getName();
            if(nextName==null) return "";
        } else {
            nextName = streamList.get(index + 1).getName();
            if(nextName==null) return "";
        }
        return nextName;
    }

    /**
     * Drives the next step through the button's onClick, so progress saving, releasing, advancing
     * and playing follow the same path as a user click.
     */
    @Override
    public void clickNextButton() {
        ImageView nextButton = (AppCompatImageView) findCachedView(ViewIds.exo_next);
        if (nextButton != null) {
            nextButton.performClick();
        }
    }

    /**
     * Marks playback finished before anything else, so releasePlayer does not save a position for
     * the completed item. It then deletes the item's saved watch time, so reopening it starts at
     * 0.
     */
    @Override
    public void onComplete() {
        playbackFinished = true;
        StreamDataModel streamModel;
        if (contentType.equals("series")) {
            if ("xtream code m3u".equals(AppSettings.INSTANCE.getLoginType())) {
                streamModel = currentModel;
                if (streamModel != null) {
                    new AppDatabase(this).removeMovieWatchTime(streamModel.getStreamId());
                }
            } else {
                EpisodeSeasonModel episodeModel = currentEpisode;
                if (episodeModel != null) {
                    new AppDatabase(this).removeEpisodeWatchTime(episodeModel.getId());
                }
            }
        } else {
            streamModel = currentModel;
            if (streamModel != null) {
                new AppDatabase(this).removeMovieWatchTime(streamModel.getStreamId());
            }
        }

        // Offers the next item only when auto-play-next is enabled and no exit has been requested
        // through AppState.
        boolean shouldPlayNextDialog = AppSettings.INSTANCE.isAutoPlayNextEnabled();
        if (shouldPlayNextDialog) {
            if (!isDestroyed() || !isFinishing()) {
                if (!AppState.INSTANCE.isExitRequested()) {
                    showNextEpisodeDialog(getNextTitle());
                }
            }
        }
    }

    /**
     * The listener captures title, watchTime and streamUrl, so the dialog's choice acts on the
     * item that was current when the dialog opened.
     */
    private void showResumeDialog(String title, long watchTime, String streamUrl) {
        // 1 = start over, 2 = resume from saved position, 3 = leave the player
        PlayerDialogHelper.showContinueWatchingDialog(this, title, new PlayerActionListener() {
            @Override
            public void onItemSelected(int code) {
                if (code == 1) {
                    startPlayback(streamUrl, 0L);
                } else if (code == 2) {
                    startPlayback(streamUrl, watchTime);
                } else if (code == 3) {
                    exitPlayer();
                }
            }
        });
    }

    /**
     * Adds the dialog's transaction to the back stack, so back dismisses the dialog. Exceptions
     * from showing it are printed rather than thrown.
     */
    private void showNextEpisodeDialog(String nextTitle) {
        try {
            if (isResumed) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack(null);
                PlayerDialogs.Companion.newInstance(nextTitle).show(fragmentTransaction, "dialog");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Saves nothing once playback has finished, or when the position is 100 ms or less. For
     * example, 100 is skipped and 101 is saved.
     */
    private void saveWatchProgress(long watchTime) {
        if (!playbackFinished && watchTime > 100) {
            StreamDataModel movieModel = currentModel;
            if (movieModel != null) {
                // Takes the movie path when the stream type is "movie" or the login is M3U. It
                // flags movie history as changed and empties the cached movie categories, then
                // updates the existing record or inserts a recent-watch row with the watch time
                // set.
                if (Objects.equals(movieModel != null ? movieModel.getStreamType() : null, "movie") ||
                        "xtream code m3u".equals(AppSettings.INSTANCE.getLoginType())) {
                    AppState.INSTANCE.setMovieHistoryChanged(true);
                    MovieCategoryCache cache = MovieCategoryCache.Companion.getInstance();
                    if (cache != null) {
                        cache.setCategories(null);
                    }
                    boolean isRecord = new AppDatabase(this).hasMovieWatchTime(currentModel != null ? currentModel.getStreamId() : null);
                    if (isRecord) {
                        new AppDatabase(this).updateMovieWatchTime(currentModel != null ? currentModel.getStreamId() : null, watchTime);
                    } else {
                        StreamDataModel model = currentModel;
                        if (model != null) {
                            model.setWatchTime(String.valueOf(watchTime));
                        }
                        model = currentModel;
                        if (model != null) {
                            new AppDatabase(this).insertRecentWatch(model, "movie");
                        }
                    }
                    // Returning here keeps a movie save from also touching currentEpisode.
                    return;
                }
            }
            // Reached for episodes, and also when the model's stream type is not "movie" under
            // another login. It updates the episode's stored time, or inserts the episode with its
            // watch time when no record exists.
            EpisodeSeasonModel currentEpisodeModel = currentEpisode;
            if (currentEpisodeModel != null) {
                AppState.INSTANCE.setEpisodeHistoryChanged(true);
                boolean isRecord = new AppDatabase(this).hasEpisodeWatchTime(currentEpisodeModel.getId());
                if (isRecord) {
                    new AppDatabase(this).updateEpisodeWatchTime(currentEpisodeModel.getId(), watchTime);
                } else {
                    currentEpisodeModel.setWatchTime(watchTime);
                    new AppDatabase(this).insertEpisodeWatch(currentEpisodeModel);
                }
            }
        }
    }

    /**
     * Stores the player's position in AppSettings just before a decoder switch reopens the stream.
     * A null position is stored as 0.
     */
    private void saveCurrentPosition() {
        boolean isPlayerValid = player != null;
        if (isPlayerValid) {
            long currentPosition = AppUtils.toLongOrZero(player != null ? player.getCurrentPosition() : null);
            AppSettings.INSTANCE.setPlaybackPosition(currentPosition);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Shows the overlay, starts the auto-hide timer through resumePlayer and resumes the video. If
     * the player is not playing afterwards, it shows the play icon instead of the pause icon.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppState.INSTANCE.setActivityCallback(false);
        showControlsLayer();
        resumePlayer();
        if (player != null) {
            if (player != null) {
                player.resumeVideo();
            }
            if (!player.isPlaying()) {
                ImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.exo_pause);
                if(pauseButton!=null)pauseButton.setVisibility(View.GONE);
                ImageView playButton = (AppCompatImageView) findCachedView(ViewIds.exo_play);
                if(playButton!=null)playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes the player's status text visible, resumes playback with autoPlay and restarts the
     * seven-second hide timer.
     */
    private void resumePlayer() {

        if (player != null) {
            player.resumeVideo();
            if (player != null && player.statusTextView != null) {
                player.statusTextView.setVisibility(View.VISIBLE);
            }
            player.resumePlayback(autoPlay);
        }

        cancelHideCallbacks();
        scheduleHideControls();
    }

    /**
     * Removes every pending hide task, so only the newest schedule can hide the overlay.
     */
    private void cancelHideCallbacks() {
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Hides the overlay 7000 ms after the last call, unless cancelHideCallbacks runs first.
     */
    private void scheduleHideControls() {
        if (hideHandler != null) {
            hideHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    hideControlsLayer();
                }
            }, 7000);
        }
    }

    /**
     * Also moves focus to the visible play or pause button, so a remote can act on it at once, and
     * refreshes the clock.
     */
    private void showControlsLayer() {
        if (controlsLayout != null) {
            controlsLayout.setVisibility(View.VISIBLE);
        }
        requestControlFocus();
        updateTime();
    }

    private void hideControlsLayer() {
        if (controlsLayout != null) {
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Calls finish after onBackPressed because onBackPressed only hides the overlay when it is
     * visible. The player itself is released in onDestroy.
     */
    @Override
    public void exitPlayer() {
        AppState.INSTANCE.setActivityCallback(true);
        onBackPressed();
        finish();
    }

    @Override
    protected void onStop() {
        // Pauses while the activity is not visible. onResume resumes playback when the activity
        // returns.
        if(player!=null)player.pause();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    @Override
    protected void onDestroy() {
        // Clears every handler and releases the player. This saves the position first if the item
        // has not finished.
        AppState.INSTANCE.setActivityCallback(true);
        releasePlayer(true);
        super.onDestroy();
    }

    /**
     * Returns true when the key was consumed; false lets the caller hand the key to the framework.
     * The first group of codes toggles play and pause. When isFreshPress is false, or the player is
     * already playing, it falls through to pause.
     */
    private boolean handleMediaKey(int keyCode, boolean isFreshPress) {
        View button;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // A fresh press on a paused player starts it and focuses pause. Any other case,
                // such as a repeat or a player that is already playing, pauses and focuses play.
                // The overlay is shown in both cases.
                if (isFreshPress) {
                    if (!player.isPlaying()) {
                        if (player != null) {
                            player.start();
                        }
                        showPauseButton();
                        button = findCachedView(ViewIds.exo_pause);
                        if (button != null) {
                            button.requestFocus();
                        }
                        showControls();
                        return true;
                    }
                }
                if (player != null) {
                    player.pause();
                }
                showPlayButton();
                button = findCachedView(ViewIds.exo_play);
                if (button != null) {
                    button.requestFocus();
                }
                showControls();
                return true;

            // Only starts a paused player, and only on a fresh press. The key is consumed either
            // way.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (isFreshPress) {
                    if (!player.isPlaying()) {
                        if (player != null) {
                            player.start();
                        }
                        showPauseButton();
                        showControls();
                        button = findCachedView(ViewIds.exo_pause);
                        if (button != null) {
                            button.requestFocus();
                        }
                    }
                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Repeated events, a null player or a player that is already paused leave
                // everything unchanged, but the key is still consumed.
                if (!isFreshPress) {
                    return true;
                }
                if (player == null) {
                    return true;
                }
                if (!player.isPlaying()) {
                    return true;
                }
                if (player != null) {
                    player.pause();
                }
                showPlayButton();
                showControls();
                button = findCachedView(ViewIds.exo_play);
                if (button != null) {
                    button.requestFocus();
                }
                return true;

            // Clicks the rewind or fast-forward button. onClick turns that click into a one-second
            // step of the seek offset.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                button = findCachedView(ViewIds.exo_rew);
                if (button != null) {
                    button.performClick();
                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                button = findCachedView(ViewIds.exo_ffwd);
                if (button != null) {
                    button.performClick();
                }
                return true;

            // With the overlay hidden, left seeks backward: 1 s per press, or 200 s when the event
            // is a repeat. With the overlay shown, onKeyDown leaves the key to the framework to
            // move focus, and this only restarts the hide timer.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (controlsLayout != null && controlsLayout.getVisibility() == View.GONE) {
                    adjustSeekOffset(true, !isFreshPress);
                } else {
                    restartHideTimer();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (controlsLayout != null && controlsLayout.getVisibility() == View.GONE) {
                    adjustSeekOffset(false, !isFreshPress);
                } else {
                    restartHideTimer();
                }
                return true;
        }
        return false;
    }

    /**
     * Cancels any pending seek, adds a signed step (1000 ms, or 200000 ms for a long press) and
     * shows the running total in whole seconds. For example, three quick forward presses give 3000
     * and "+3s", and two backward presses give -2000 and "-2s".
     */
    private void adjustSeekOffset(boolean isBackward, boolean isLongPress) {
        int step;
        if (seekHandler != null) {
            seekHandler.removeCallbacksAndMessages(null);
        }
        if (isBackward) {
            step = !isLongPress ? 1000 : 200000;
            seekOffsetMs = seekOffsetMs - step;
        } else {
            step = !isLongPress ? 1000 : 200000;
            seekOffsetMs = seekOffsetMs + step;
        }

        int totalSeconds = seekOffsetMs / 1000;

        // Only a positive total gets a "+" prefix. Zero shows "0s", and a negative total already
        // carries its minus sign.
        if (seekOffsetMs > 0) {
            String forwardText = "+" + totalSeconds + "s";
            TextView forwardTextView = (TextView) findCachedView(ViewIds.txt_seek_offset);
            if (forwardTextView != null) {
                forwardTextView.setText(forwardText);
            }
        } else {
            String backwardText = String.valueOf(totalSeconds) + "s";
            TextView backwardTextView = (TextView) findCachedView(ViewIds.txt_seek_offset);
            if (backwardTextView != null) {
                backwardTextView.setText(backwardText);
            }
        }
        LinearLayout seekOffsetLayout = (LinearLayout) findCachedView(ViewIds.layout_seek_offset);
        if (seekOffsetLayout != null) {
            seekOffsetLayout.setVisibility(View.VISIBLE);
        }
        // the accumulated offset is applied once no further seek key arrives for a second
        if (seekHandler != null) {
            seekHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    long targetPosition;
                    // The target is clamped at zero. For example, at 5000 ms with an offset of
                    // -8000 ms, the target -3000 becomes seekTo(0).
                    if (player.getCurrentPosition() + seekOffsetMs > 0) {
                        if (player != null) {
                            targetPosition = player.getCurrentPosition() + seekOffsetMs;
                            player.seekTo((int) targetPosition);
                        }
                    } else {
                        if (player != null) {
                            player.seekTo(0);
                        }
                    }
                    if (resetHandler != null) {
                        resetHandler.removeCallbacksAndMessages(null);
                    }
                    if (resetHandler != null) {
                        // Three seconds after the seek, the offset is set back to 0 and its label
                        // is hidden, so the next sequence starts fresh.
                        resetHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                seekOffsetMs = 0;
                                LinearLayout seekOffsetLayout = (LinearLayout) findCachedView(ViewIds.layout_seek_offset);
                                if (seekOffsetLayout != null) {
                                    seekOffsetLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 3000);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible at a time, matching the state the
     * player was just put in.
     */
    private void showPlayButton() {
        ImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.exo_pause);
        if (pauseButton != null) {
            pauseButton.setVisibility(View.GONE);
        }
        ImageView playButton = (AppCompatImageView) findCachedView(ViewIds.exo_play);
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    private void showPauseButton() {
        ImageView playButton = (AppCompatImageView) findCachedView(ViewIds.exo_play);
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        ImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.exo_pause);
        if (pauseButton != null) {
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the visible button focusable before requesting focus, so requestFocus can succeed.
     * Pause wins when it is visible; otherwise play gets focus.
     */
    private void requestControlFocus() {
        AppCompatImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.exo_pause);
        if (pauseButton != null && pauseButton.getVisibility() == View.VISIBLE) {
            AppCompatImageView pauseButton1 = (AppCompatImageView) findCachedView(ViewIds.exo_pause);
            if (pauseButton1 != null) {
                pauseButton1.setFocusable(true);
            }
            ImageView pauseView = (AppCompatImageView) findCachedView(ViewIds.exo_pause);
            if (pauseView != null) {
                pauseView.requestFocus();
            }
        } else {
            AppCompatImageView playButton = (AppCompatImageView) findCachedView(ViewIds.exo_play);
            if (playButton != null) {
                playButton.setFocusable(true);
            }
            ImageView playView = (AppCompatImageView) findCachedView(ViewIds.exo_play);
            if (playView != null) {
                playView.requestFocus();
            }
        }
    }

    private void restartHideTimer() {
        cancelHideCallbacks();
        scheduleHideControls();
    }

    /**
     * Cancels the pending hide task before showing the overlay, so the full seven seconds are
     * counted from now.
     */
    private void showControls() {
        cancelHideCallbacks();
        showControlsLayer();
        scheduleHideControls();
    }

    /**
     * Back goes to onBackPressed, so the first press hides a visible overlay. Center and enter
     * reveal a hidden overlay and focus the button that matches the player state, and they are
     * always consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (controlsLayout != null && controlsLayout.getVisibility() == View.GONE) {
                    showControls();
                    View focusButton;
                    if (player != null && player.isPlaying()) {
                        focusButton = findCachedView(ViewIds.exo_pause);
                    } else {
                        focusButton = findCachedView(ViewIds.exo_play);
                    }
                    if (focusButton != null) {
                        focusButton.requestFocus();
                    }
                }
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_CHANNEL_UP:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    // Up, down and the channel keys toggle the overlay instead of moving focus.
                    if (controlsLayout != null && controlsLayout.getVisibility() == View.GONE) {
                        showControls();
                    } else {
                        hideControlsLayer();
                    }
                    return true;
                // Rewind and fast-forward click their buttons on key up (handleMediaKey).
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                    return true;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A repeat count of 0 marks a fresh press. Repeated events make handleMediaKey use the
        // long seek step and skip play and pause toggles.
        boolean firstEvent = event.getRepeatCount() == 0;
        if (!handleMediaKey(keyCode, firstEvent)) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_aspect_ratio:
                restartHideTimer();
                if (player != null) {
                    player.toggleAspectRatio();
                }
                break;
            case R.id.btn_settings:
                restartHideTimer();
                if (player != null) {
                    PlayerSettingsDialog.show(this, player);
                }
                break;
            case R.id.exo_decoder_hw:
                // Switching to software saves the position, changes the stored setting and flags
                // the player so reopenVideo reopens the stream with the new decoder, then starts
                // it again. The software label takes focus so the remote stays on the toggle.
                TextView decoderSw = (TextView) findCachedView(ViewIds.exo_decoder_sw);
                if (decoderSw != null) {
                    decoderSw.setVisibility(View.VISIBLE);
                }
                TextView decoderHw = (TextView) findCachedView(ViewIds.exo_decoder_hw);
                if (decoderHw != null) {
                    decoderHw.setVisibility(View.GONE);
                }
                if (player != null) {
                    TextView swView = (TextView) findCachedView(ViewIds.exo_decoder_sw);
                    if (swView != null) {
                        swView.requestFocus();
                    }
                    saveCurrentPosition();
                    AppSettings.INSTANCE.setHardwareDecoder(false);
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
                break;

            case R.id.exo_decoder_sw:
                // The mirror of the hardware case: hardware decoding is turned back on, and the
                // position and restart handling are the same.
                TextView hwLabel = (TextView) findCachedView(ViewIds.exo_decoder_hw);
                if (hwLabel != null) {
                    hwLabel.setVisibility(View.VISIBLE);
                }
                TextView swLabel = (TextView) findCachedView(ViewIds.exo_decoder_sw);
                if (swLabel != null) {
                    swLabel.setVisibility(View.GONE);
                }
                if (player != null) {
                    TextView hwView = (TextView) findCachedView(ViewIds.exo_decoder_hw);
                    if (hwView != null) {
                        hwView.requestFocus();
                    }
                    saveCurrentPosition();
                    AppSettings.INSTANCE.setHardwareDecoder(true);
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
                break;

            case R.id.exo_ffwd:
                restartHideTimer();
                adjustSeekOffset(false, false);
                break;
            case R.id.exo_info:
                if (player != null) {
                    player.showMediaInfo();
                }
                break;
            case R.id.exo_next:
                restartHideTimer();
                ImageView nextButton = (AppCompatImageView) findCachedView(ViewIds.exo_next);
                if (nextButton != null) {
                    nextButton.requestFocus();
                }
                // Release comes before advancing because saveWatchProgress reads currentModel and
                // currentEpisode, which playCurrentItem then replaces with the next item.
                releasePlayer(false);
                if (mainHandler != null) {
                    mainHandler.removeCallbacksAndMessages(null);
                }
                advanceToNextIndex();
                playCurrentItem();
                break;
            case R.id.exo_pause:
                // The overlay is shown and its timer restarted before pausing. Focus moves to the
                // play button that replaces pause.
                showControls();
                if (player != null) {
                    player.pause();
                }
                showPlayButton();
                ImageView playButton = (AppCompatImageView) findCachedView(ViewIds.exo_play);
                if (playButton != null) {
                    playButton.requestFocus();
                }
                break;
            case R.id.exo_play:
                showControls();
                if (player != null) {
                    player.start();
                }
                showPauseButton();
                ImageView pauseButton = (AppCompatImageView) findCachedView(ViewIds.exo_pause);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
                break;
            case R.id.exo_prev:
                restartHideTimer();
                ImageView prevButton = (AppCompatImageView) findCachedView(ViewIds.exo_prev);
                if (prevButton != null) {
                    prevButton.requestFocus();
                }
                // Same order as next: save and release the current item, drop pending main-handler
                // tasks, step back with wrap-around, then play.
                releasePlayer(false);
                if (mainHandler != null) {
                    mainHandler.removeCallbacksAndMessages(null);
                }
                moveToPreviousIndex();
                playCurrentItem();
                break;
            case R.id.exo_rew:
                restartHideTimer();
                adjustSeekOffset(true, false);
                break;
        }
    }

    /**
     * When clearHandlers is false, only the player is released, so the overlay and seek timers
     * keep running across a next or previous switch. Progress is saved before the player stops.
     */
    private void releasePlayer(boolean clearHandlers) {

        if (clearHandlers) {
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }
            if (hideHandler != null) {
                hideHandler.removeCallbacksAndMessages(null);
            }
            if (updateHandler != null) {
                updateHandler.removeCallbacksAndMessages(null);
            }
            if (positionHandler != null) {
                positionHandler.removeCallbacksAndMessages(null);
            }
            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
            }
            if (seekHandler != null) {
                seekHandler.removeCallbacksAndMessages(null);
            }
            if (resetHandler != null) {
                resetHandler.removeCallbacksAndMessages(null);
            }
        }
        try {
            IJKPlayerVOD ijkPlayer = player;
            if (ijkPlayer != null) {
                if (!playbackFinished) {
                    saveWatchProgress(AppUtils.toLongOrZero(ijkPlayer.getCurrentPosition()));
                }
                // When background play is enabled, the player moves to the background instead of
                // being stopped and released.
                if (!ijkPlayer.isBackgroundPlayEnabled()) {
                    ijkPlayer.stopPlayback();
                    ijkPlayer.release(true);
                    ijkPlayer.stopBackgroundPlay();
                } else {
                    ijkPlayer.enterBackground();
                }
                IjkMediaPlayer.native_profileEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps from the first item to the last. For example, with four items, index 0 becomes 3, and
     * index 2 becomes 1.
     */
    private void moveToPreviousIndex() {
        if (contentType.equals("series")) {
            if ("xtream code m3u".equals(AppSettings.INSTANCE.getLoginType())) {
                int index = playlistIndex;
                if (index == 0) {
                    playlistIndex = streamList.size() - 1;
                } else {
                    playlistIndex = index - 1;
                }
            } else {
                int index = playlistIndex;
                if (index == 0) {
                    playlistIndex = episodeList.size() - 1;
                } else {
                    playlistIndex = index - 1;
                }
            }
        } else {
            int index = playlistIndex;
            if (index == 0) {
                playlistIndex = streamList.size() - 1;
            } else {
                playlistIndex = index - 1;
            }
        }
    }


    /**
     * Wraps from the last item to the first. For example, with four items, index 3 becomes 0. An
     * empty list leaves the index unchanged.
     */
    private void advanceToNextIndex() {
        if (contentType.equals("series")) {
            if ("xtream code m3u".equals(AppSettings.INSTANCE.getLoginType())) {
                boolean isEmpty = streamList == null || streamList.isEmpty();
                if (isEmpty) return;
                int index = playlistIndex;
                if (index == streamList.size() - 1) {
                    playlistIndex = 0;
                } else {
                    playlistIndex = index + 1;
                }
                return;
            } else {
                boolean isEmpty = episodeList == null || episodeList.isEmpty();
                if (isEmpty) return;
                int index = playlistIndex;
                if (index == episodeList.size() - 1) {
                    playlistIndex = 0;
                } else {
                    playlistIndex = index + 1;
                }
                return;
            }
        }
        boolean isEmpty = streamList == null || streamList.isEmpty();
        if (isEmpty) return;
        int index = playlistIndex;
        if (index == streamList.size() - 1) {
            playlistIndex = 0;
        } else {
            playlistIndex = index + 1;
        }
    }

    /**
     * Looks each id up once and keeps the view in a map for later calls. A null result is stored
     * too, but it is looked up again on the next call because get returns null either way.
     */
    public View findCachedView(int id) {
        if (viewCache == null) viewCache = new HashMap<>();
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Created lazily by findCachedView, keyed by view id.
     */
    private HashMap<Integer, View> viewCache;


    @Override
    public void onBackPressed() {
        // The first back press only hides a visible overlay. The second leaves the activity,
        // restores the fade transition and releases the player with every handler cleared.
        if (controlsLayout != null && controlsLayout.getVisibility() == View.VISIBLE) {
            hideControlsLayer();
        } else {
            super.onBackPressed();
            AppState.INSTANCE.setActivityCallback(true);
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            releasePlayer(true);
        }
    }
}
