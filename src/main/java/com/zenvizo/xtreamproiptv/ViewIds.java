/*
 * Gives each view that a screen looks up a readable name bound to its R.id value, grouped by
 * screen. Many names share one value. The movie and series groups both hold ivBack,
 * ll_add_playlist, ll_heart_favourite and ll_watch_tailler. Most player ids appear once under
 * their own id names and again under camel-case names. Names with the same value find the same
 * view, so a screen can use either name, but pointing one of them at another id would split two
 * screens that now look up one view.
 */
package com.zenvizo.xtreamproiptv;

import com.devcoder.dimaiptv.R;

/** View ids looked up by name in the screens; one constant per name, each an id of the layout that uses it. */
public final class ViewIds {
    /**
     * The constructor is private and empty, so the class only carries static constants and cannot
     * be instantiated from outside.
     */
    private ViewIds() {
    }

    // Movie details (layout activity_movie_new_detail); several also serve activity_series_detail
    public static final int addPlaylistButton = R.id.ll_add_playlist;
    /**
     * Same value as backIcon in the series group, so both detail screens find their back arrow
     * through ivBack.
     */
    public static final int backButton = R.id.ivBack;
    public static final int backdropImage = R.id.iv_backdrop;
    public static final int castLayout = R.id.ll_cast;
    public static final int castText = R.id.tv_cast;
    public static final int containerLayout = R.id.rl_container;
    public static final int contentLayout = R.id.ll_content;
    public static final int contentProgressBar = R.id.progress_content;
    public static final int descriptionLayout = R.id.ll_description;
    public static final int descriptionText = R.id.tv_description;
    public static final int directorLayout = R.id.ll_director;
    public static final int directorText = R.id.tv_director;
    public static final int downloadButton = R.id.ll_download;
    public static final int durationLayout = R.id.ll_duration;
    public static final int durationText = R.id.tv_duration;
    /**
     * ll_heart_favourite is also reached as optionsLayout in the series group; favouriteIcon is a
     * separate image view id.
     */
    public static final int favouriteButton = R.id.ll_heart_favourite;
    public static final int favouriteIcon = R.id.iv_favourite;
    public static final int genreLayout = R.id.ll_genre;
    public static final int genreText = R.id.tv_genre;
    /**
     * view_pager is a different id from viewPager, which backdropPager uses, so the two pager
     * names point at different views.
     */
    public static final int imagePager = R.id.view_pager;
    public static final int infoButton = R.id.ll_info;
    public static final int infoLayout = R.id.ll_movie_info;
    public static final int loadErrorText = R.id.tv_load_error;
    public static final int movieNameLayout = R.id.rl_movie_name;
    public static final int movieTitleText = R.id.tv_movie_name;
    public static final int noSimilarText = R.id.tv_no_similar;
    public static final int pagerIndicator = R.id.pager_indicator;
    public static final int playIcon = R.id.iv_play;
    public static final int playLayout = R.id.ll_play;
    public static final int ratingBar = R.id.rating_bar;
    public static final int ratingLayout = R.id.ll_rating;
    public static final int releaseDateLayout = R.id.ll_release_date;
    public static final int releaseDateText = R.id.tv_release_date;
    public static final int rootLayout = R.id.rl_root;
    public static final int similarLayout = R.id.rl_similar;
    public static final int similarProgressBar = R.id.progress_similar;
    public static final int similarRecyclerView = R.id.rv_similar;
    public static final int similarTitleText = R.id.tv_similar_title;
    public static final int videoLayout = R.id.rl_videolayout;
    /**
     * trailerLayout in the series group carries this same value.
     */
    public static final int watchTrailerButton = R.id.ll_watch_tailler;

    // Series details (layout activity_series_detail)
    public static final int backIcon = R.id.ivBack;
    public static final int backdropPager = R.id.viewPager;
    public static final int backgroundLayout = R.id.rl_background;
    public static final int episodesRecyclerView = R.id.rv_episodes;
    public static final int extraInfoLayout = R.id.ll_extra_info;
    public static final int hiddenLayout = R.id.ll_hidden;
    /**
     * tv_info is a text id distinct from ll_info, the layout that infoButton names.
     */
    public static final int infoText = R.id.tv_info;
    // SD binds its playlist and favourite buttons through these two names (onClick cases ll_add_playlist, ll_heart_favourite)
    public static final int menuLayout = R.id.ll_add_playlist;
    /**
     * Equal to favouriteButton, just as menuLayout equals addPlaylistButton; changing the id of
     * either member of a pair changes what both screens bind.
     */
    public static final int optionsLayout = R.id.ll_heart_favourite;
    public static final int plotLayout = R.id.ll_plot;
    public static final int plotText = R.id.tv_plot;
    public static final int progressView = R.id.progress_view;
    public static final int scrollView = R.id.scroll_view;
    public static final int seasonArrowIcon = R.id.iv_down;
    public static final int seasonFocusLayout = R.id.ll_season_focus;
    public static final int seasonStatusLayout = R.id.ll_season_status;
    public static final int seasonTitleLayout = R.id.ll_season_title;
    public static final int seasonTitleText = R.id.tv_season_title;
    public static final int seriesNameText = R.id.tv_series_name;
    public static final int trailerLayout = R.id.ll_watch_tailler;
    public static final int tvBackgroundLayout = R.id.rl_tv_background;

    // Import screen (layout activity_import)
    public static final int liveLayout = R.id.ll_live;
    /**
     * The live, movie and series status texts are three distinct ids, separate from liveLayout and
     * messageText.
     */
    public static final int liveStatusText = R.id.tv_live_status;
    public static final int messageText = R.id.tv_message;
    public static final int movieStatusText = R.id.tv_movie_status;
    public static final int seriesStatusText = R.id.tv_series_status;

    // Live category dialog (layout live_cat_dialoge_fragment)
    public static final int ivClose = R.id.iv_close;
    public static final int ivNext = R.id.iv_next;
    public static final int ivPrevious = R.id.iv_previous;
    public static final int progressLoading = R.id.progress_loading;
    public static final int recyclerCategories = R.id.rv_categories;
    public static final int recyclerStreams = R.id.rv_streams;

    // Players (layout stream_player_ijk_activity): MyMoviePlayerActivity names
    public static final int exo_next = R.id.exo_next;
    public static final int exo_prev = R.id.exo_prev;
    public static final int exo_play = R.id.exo_play;
    public static final int exo_pause = R.id.exo_pause;
    public static final int btn_aspect_ratio = R.id.btn_aspect_ratio;
    public static final int btn_settings = R.id.btn_settings;
    /**
     * exo_info has no camel-case counterpart further down, and neither do img_back,
     * exo_fit_screen, layout_full_screen_list and layout_player_controls.
     */
    public static final int exo_info = R.id.exo_info;
    public static final int exo_ffwd = R.id.exo_ffwd;
    public static final int exo_rew = R.id.exo_rew;
    public static final int exo_decoder_hw = R.id.exo_decoder_hw;
    public static final int exo_decoder_sw = R.id.exo_decoder_sw;
    /**
     * img_back is not ivBack, the id that the detail screens' backButton and backIcon use.
     */
    public static final int img_back = R.id.img_back;
    public static final int img_options = R.id.img_options;
    public static final int exo_full = R.id.exo_full;
    public static final int txt_seek_offset = R.id.txt_seek_offset;
    public static final int layout_seek_offset = R.id.layout_seek_offset;
    public static final int tv_time = R.id.tv_time;
    public static final int tv_channel_name = R.id.tv_channel_name;
    public static final int exo_fit_screen = R.id.exo_fit_screen;
    public static final int layout_full_screen_list = R.id.layout_full_screen_list;
    public static final int layout_player_controls = R.id.layout_player_controls;

    // Players: IJKLivePlayerActivity names (same views where the roles match)
    public static final int nextButton = R.id.exo_next;
    public static final int prevButton = R.id.exo_prev;
    public static final int playButton = R.id.exo_play;
    public static final int pauseButton = R.id.exo_pause;
    public static final int aspectRatioButton = R.id.btn_aspect_ratio;
    public static final int settingsButton = R.id.btn_settings;
    public static final int forwardButton = R.id.exo_ffwd;
    public static final int rewindButton = R.id.exo_rew;
    public static final int hardwareDecoderButton = R.id.exo_decoder_hw;
    public static final int softwareDecoderButton = R.id.exo_decoder_sw;
    public static final int optionsButton = R.id.img_options;
    /**
     * menuButton is the exo_full view, the same one reached above as exo_full.
     */
    public static final int menuButton = R.id.exo_full;
    public static final int seekOffsetText = R.id.txt_seek_offset;
    public static final int seekOffsetLayout = R.id.layout_seek_offset;
    public static final int currentTimeText = R.id.tv_time;
    public static final int channelTitle = R.id.tv_channel_name;
    /**
     * controls and controlsOverlay are two different ids.
     */
    public static final int controls = R.id.controls;
    public static final int channelMenuButton = R.id.btn_channel_menu;
    public static final int epgButton = R.id.exo_epg;
    public static final int recordingButton = R.id.exo_recording;
    public static final int channelLogo = R.id.iv_channel_logo;
    public static final int channelNumberLayout = R.id.ll_channel_number;
    public static final int channelNumberText = R.id.tv_channel_number;
    public static final int controlsOverlay = R.id.controls_overlay;
    public static final int extraControlsLayout = R.id.ll_extra_controls;
    public static final int liveControlsLayout = R.id.ll_live_controls;
    /**
     * The now and next programmes each have a title id and a time id, with programProgressBar
     * beside them.
     */
    public static final int nowProgramText = R.id.tv_now_program;
    public static final int nowProgramTime = R.id.tv_now_time;
    public static final int nextProgramText = R.id.tv_next_program;
    public static final int nextProgramTime = R.id.tv_next_time;
    public static final int programProgressBar = R.id.progress_program;
}
