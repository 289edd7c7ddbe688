/*
 * Each open goes through openVideo, which releases the old IjkMediaPlayer, cancels pending handler
 * posts and prepares a new player asynchronously. onPrepared then marks it ready, applies a
 * pending seek and starts playback when playRequested is set. State passes between calls through
 * fields: playRequested carries the wish to play across preparation, startPosition with
 * seekOnPrepared carries a seek, and lastPosition carries the position across a stop for
 * resumeVideo. While playing, the tick runnable refreshes the seek bar and text every 500 ms on
 * the main thread. A status set before initPlayer is lost, since there is no text view yet.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.interfaces.PlaybackCallbacks;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video view of both players (R.id.video_view): a SurfaceView over an IjkMediaPlayer. It
 * drives the seek bar (max = duration, progress = position, a drag seeks) and the status text it
 * is given (loading, retry, error, "position / duration" or "LIVE"), retries twice (1 s apart) an
 * open that got no answer or an HTTP 5xx (a 4xx fails at once: isError), and tells its
 * PlaybackCallbacks when the media completes.
 */
public class IJKPlayerVOD extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * Counts failed opens since the last openStream or successful prepare. With extra 503 three
     * times: retryCount goes 0→1, then 1→2; the third error finds 2 not below 2 and sets isError.
     */
    private static final int MAX_RETRIES = 2;
    /**
     * The tick reposts itself at this interval only while isPlaying is true; once playback stops,
     * only start or resumeVideo posts it again.
     */
    private static final long TICK_MS = 500L;
    /**
     * ASPECT_NAMES and ASPECT_RATIOS are parallel arrays indexed by aspectMode and must stay the
     * same length. A ratio of 0 means fill: the surface matches the view.
     */
    private static final String[] ASPECT_NAMES = {"16:9", "Fill", "4:3"};
    private static final float[] ASPECT_RATIOS = {16f / 9f, 0f, 4f / 3f};

    public boolean isDecoderChanged, isBuffering, seekOnPrepared, isVodStream, isProgressEnabled;
    public boolean isError, isLive, isPrepared, isSeeking;
    /**
     * lastPosition is the point resumeVideo reopens at. pause, seekTo and stopPlayback save it,
     * while openStream and completion reset it to 0.
     */
    public int retryCount, lastPosition;
    /** The status text given to initPlayer. */
    public TextView statusTextView;

    /**
     * Ticks and retries both run through this main-thread handler, so
     * removeCallbacksAndMessages(null) in resetPlayer, openVideo, stopPlayback and release cancels
     * both at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isPlaying()) handler.postDelayed(this, TICK_MS);
        }
    };
    private Activity activity;
    private SeekBar seekBar;
    private PlaybackCallbacks callbacks;
    private MediaControllerView controller;
    /**
     * A new instance for every open; it is null after any release. The retry check tests for null
     * to see whether a player already exists.
     */
    private IjkMediaPlayer mediaPlayer;
    /**
     * Null until surfaceCreated and again after surfaceDestroyed; a player opened in between is
     * attached once surfaceCreated runs.
     */
    private SurfaceHolder surfaceHolder;
    private Uri uri;
    /**
     * Applied by onPrepared only when seekOnPrepared is also set and the value is above 0.
     */
    private long startPosition;
    /** Ready = the current media player is prepared (callers also set isPrepared themselves). */
    private boolean ready, playRequested, keepProgress, autoPlay = true;
    private int aspectMode;

    public IJKPlayerVOD(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The callback routes surface creation and destruction back to this view.
        surfaceView.getHolder().addCallback(this);
    }

    /** Both players pass the view itself as {@code view}; the seek bar and text are theirs. */
    public void initPlayer(Activity activity, IJKPlayerVOD view, SeekBar seekBar, TextView text, PlaybackCallbacks callbacks) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.statusTextView = text;
        this.callbacks = callbacks;
        // Without a seek bar no listener is installed; every later use checks for null.
        if (seekBar == null) return;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress calls from updateProgress arrive with fromUser false, so they are
                // ignored and never seek.
                if (!fromUser) return;
                // During a drag only the time text follows the thumb, and the single seek happens
                // in onStopTrackingTouch. A user change made while no touch is tracked seeks at
                // once.
                if (isSeeking) showTime(progress);
                else seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                isSeeking = false;
                seekTo(bar.getProgress());
            }
        });
    }

    public void setMediaController(MediaControllerView controller) {
        // The replaced controller is hidden so it does not stay on screen.
        if (this.controller != null) this.controller.hide();
        this.controller = controller;
    }

    /** true: the saved position set by setCurrentPositionSeekbar stays on the seek bar through resetPlayer. */
    public void setProgress(boolean keep) {
        keepProgress = keep;
    }

    public void setCurrentPositionSeekbar(int positionMs) {
        if (seekBar != null) {
            // Raises max first so the bar does not clamp the position before the duration is
            // known. Example: with SeekBar's default max of 100, setting 90000 raises max to 90000
            // and puts the thumb at the end.
            if (seekBar.getMax() < positionMs) seekBar.setMax(positionMs);
            seekBar.setProgress(positionMs);
        }
        // Before the player is prepared, showTime knows no duration, so the text shows only the
        // position, such as "01:30".
        showTime(positionMs);
    }

    public void resetPlayer() {
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        playRequested = false;
        isPrepared = false;
        // keepProgress is used once: it spares the bar on this reset and is cleared for the next.
        if (!keepProgress && seekBar != null) seekBar.setProgress(0);
        keepProgress = false;
    }

    /**
     * Opens uri (type "live" or a VOD type such as "movie"); startPos is applied once prepared when
     * seekOnPrepared is set. autoPlay starts playback as soon as the stream is prepared (so does start()).
     */
    public void openStream(Uri uri, boolean autoPlay, long startPos, String type) {
        this.uri = uri;
        this.autoPlay = autoPlay;
        // The parameter, not the field, decides here whether onPrepared starts playback.
        playRequested = autoPlay;
        startPosition = startPos;
        // Only the exact string "live" counts as live; any other type, including null, is treated
        // as VOD, with progress on.
        isLive = "live".equals(type);
        isVodStream = !isLive;
        isProgressEnabled = !isLive;
        isError = false;
        retryCount = 0;
        lastPosition = 0;
        // openStream does not set seekOnPrepared, so startPos takes effect only if the caller has
        // set that flag.
        openVideo();
    }

    /** Re-opens the current stream with the decoder AppSettings now names, at the current position. */
    public void reopenVideo() {
        if (uri == null) return;
        // The position is captured only for a flagged decoder change on prepared VOD. Example: at
        // 65 000 ms, startPosition becomes 65000 and seekOnPrepared true. Otherwise any pending
        // startPosition and seekOnPrepared are kept as they were.
        if (isDecoderChanged && !isLive && ready) {
            startPosition = getCurrentPosition();
            seekOnPrepared = startPosition > 0;
        }
        // Cleared every time, so a later reopen without a new change does not capture the position
        // again.
        isDecoderChanged = false;
        openVideo();
    }

    public void start() {
        // Set even when the player is not ready, so onPrepared starts playback later.
        playRequested = true;
        if (mediaPlayer != null && ready) {
            mediaPlayer.start();
            // Removing the tick before posting it keeps exactly one tick loop running.
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    public void pause() {
        playRequested = false;
        if (mediaPlayer != null && ready) {
            mediaPlayer.pause();
            // Saved for resumeVideo; the update also shows the paused time once, because the tick
            // stops when isPlaying turns false.
            lastPosition = getCurrentPosition();
            updateProgress();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Returns 0 before preparation and after release.
        return mediaPlayer != null && ready ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer != null && ready) {
            mediaPlayer.seekTo(positionMs);
            lastPosition = getCurrentPosition();
            updateProgress();
        } else {
            // Before preparation the seek is kept for onPrepared, and it also turns seekOnPrepared
            // on.
            startPosition = positionMs;
            seekOnPrepared = true;
        }
    }

    public void stopPlayback() {
        // The position is read before release, which resets ready; uri stays set, so resumeVideo
        // can reopen here.
        if (mediaPlayer != null && ready) lastPosition = getCurrentPosition();
        if (mediaPlayer != null) mediaPlayer.stop();
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        if (controller != null) controller.hide();
    }

    /** clearTargetState also forgets the play request and the position to come back to. */
    public void release(boolean clearTargetState) {
        // isError and uri survive in both cases.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        if (clearTargetState) {
            playRequested = false;
            lastPosition = 0;
        }
    }

    /** Nothing in the app turns background play on, so leaving a player always stops it. */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /** Without background play, going to the background stops the player and keeps its position. */
    public void enterBackground() {
        if (controller != null) controller.hide();
        release(false);
    }

    /** No player plays in the background, so this ends the view's own player and its state. */
    public void stopBackgroundPlay() {
        release(true);
    }

    /** Back in the foreground: re-opens a stream that was stopped (at its last position), else re-attaches. */
    public void resumeVideo() {
        if (mediaPlayer == null) {
            // With no stream, or after a final error, the view stays stopped.
            if (uri == null || isError) return;
            startPosition = lastPosition;
            // Live streams reopen without seeking; VOD seeks to lastPosition. playRequested keeps
            // its earlier value, so playback resumes only if it was requested before.
            seekOnPrepared = lastPosition > 0 && !isLive;
            openVideo();
            return;
        }
        // The player still exists, so only the surface and the tick need restoring.
        if (surfaceHolder != null) mediaPlayer.setDisplay(surfaceHolder);
        if (ready && controller != null) controller.show();
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /** Sets the play-when-ready flag (isAutoPlay); when true, plays the stream now or once prepared. */
    public void resumePlayback(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (!autoPlay || isPlaying()) return;
        // Not yet prepared: onPrepared will start playback.
        if (ready) start();
        else playRequested = true;
    }

    /** The play-when-ready flag last given to openStream or resumePlayback (true at first). */
    public Boolean isAutoPlay() {
        return autoPlay;
    }

    /** Cycles 16:9, fill, 4:3 and lays the surface out for it. */
    public void toggleAspectRatio() {
        // Steps 0→1→2→0 through the arrays.
        aspectMode = (aspectMode + 1) % ASPECT_NAMES.length;
        applyAspectRatio(getWidth(), getHeight());
        Toast.makeText(getContext(), "Aspect ratio: " + ASPECT_NAMES[aspectMode], Toast.LENGTH_SHORT).show();
    }

    public void showMediaInfo() {
        // No player gives 0; a duration of 0 or less shows " (live)" for live streams and nothing
        // otherwise. Example: "Position: 01:05 / 1:30:00".
        int duration = mediaPlayer != null ? (int) mediaPlayer.getDuration() : 0;
        // Any decoder value other than the MediaCodec constant is shown as software.
        String decoder = mediaPlayer == null ? "-" : mediaPlayer.getVideoDecoder() == IjkMediaPlayer.FFP_PROPV_DECODER_MEDIACODEC
                ? "Hardware (MediaCodec)" : "Software (avcodec)";
        String message = "URL: " + (uri != null ? uri : "-") + "\nDecoder: " + decoder
                + "\nPosition: " + time(getCurrentPosition()) + (duration > 0 ? " / " + time(duration) : isLive ? " (live)" : "")
                + "\nAspect ratio: " + ASPECT_NAMES[aspectMode]
                + "\nState: " + (isError ? "error" : isPlaying() ? "playing" : ready ? "paused" : mediaPlayer != null ? "loading" : "stopped");
        // activity is null until initPlayer runs, so the view's own context is used instead.
        new AlertDialog.Builder(activity != null ? activity : getContext()).setTitle("Media info")
                .setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // A player opened before the surface existed is attached here.
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // The display is detached so the player stops drawing onto a surface that is going away.
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the surface's layout params change after the current layout pass rather than
        // during it.
        post(() -> applyAspectRatio(w, h));
    }

    private void openVideo() {
        // Releasing first and clearing the handler ensures only one player exists and no tick or
        // retry from the old one fires later.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        final IjkMediaPlayer mp = new IjkMediaPlayer();
        // The decoder setting is read on every open, which is how reopenVideo picks up a changed
        // AppSettings.
        mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", AppSettings.INSTANCE.isHardwareDecoder() ? 1 : 0);
        mp.setOnPreparedListener(p -> onPrepared());
        mp.setOnCompletionListener(p -> onCompletion());
        mp.setOnErrorListener((p, what, extra) -> onError(extra));
        // The surface may not exist yet; surfaceCreated attaches it later.
        if (surfaceHolder != null) mp.setDisplay(surfaceHolder);
        mp.setDataSource(uri.toString());
        // Stored before prepareAsync, so the callbacks find this player in the field.
        mediaPlayer = mp;
        isBuffering = true;
        setStatus("Loading…");
        // Returns at once; onPrepared or onError follows later.
        mp.prepareAsync();
    }

    private void onPrepared() {
        ready = true;
        isPrepared = true;
        isBuffering = false;
        retryCount = 0;
        // A live stream may report 0 or less; the bar then gets max 0 and is disabled.
        int duration = (int) mediaPlayer.getDuration();
        if (seekBar != null) {
            seekBar.setMax(Math.max(duration, 0));
            seekBar.setEnabled(duration > 0);
        }
        // The seek happens before start, so playback begins at the saved point.
        if (seekOnPrepared && startPosition > 0) mediaPlayer.seekTo(startPosition);
        // Cleared even when no seek was made, so a stale flag does not apply to the next open.
        seekOnPrepared = false;
        if (controller != null) controller.show();
        // When playback is not requested, the position is shown once instead of ticking.
        if (playRequested) start();
        else updateProgress();
    }

    private void onCompletion() {
        handler.removeCallbacks(tick);
        updateProgress();
        playRequested = false;
        // A later reopen through resumeVideo therefore does not seek to the end.
        lastPosition = 0;
        if (controller != null) controller.hide();
        if (callbacks != null) callbacks.onComplete();
    }

    private boolean onError(int extra) {
        releaseMediaPlayer();
        isBuffering = false;
        // A negative extra or one of 500 or more is retried; 0 and 1 to 499 fail at once. Example:
        // 503 is retried, 404 sets isError immediately.
        if ((extra < 0 || extra >= 500) && retryCount < MAX_RETRIES) {
            retryCount++;
            setStatus("Retrying (" + retryCount + ")…");
            // The delayed open runs only if no other open has made a player since.
            handler.postDelayed(() -> { if (uri != null && mediaPlayer == null) openVideo(); }, 1000L);
        } else {
            isError = true;
            if (controller != null) controller.hide();
            // A positive extra is shown as an HTTP code; 0 or a negative value reads as no answer.
            setStatus(extra > 0 ? "Playback error (HTTP " + extra + ")" : "Playback error: the stream did not answer");
        }
        // Returning true marks the error as handled, which in this MediaPlayer-style API stops the
        // completion listener from also firing.
        return true;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        // ready is cleared here; isPrepared is left for the callers.
        ready = false;
    }

    private void updateProgress() {
        // Skipped during a drag so the tick does not pull the thumb away from the finger.
        if (mediaPlayer == null || !ready || isSeeking) return;
        // With a hidden controller nothing updates; with no controller at all, updates always run.
        if (controller != null && !controller.isShowing()) return;
        int duration = (int) mediaPlayer.getDuration();
        int position = getCurrentPosition();
        if (isProgressEnabled && duration > 0 && seekBar != null) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
        // Example: position 65 000 and duration 5 400 000 show "01:05 / 1:30:00"; live, or a
        // duration of 0 or less, shows "LIVE".
        setStatus(isLive || duration <= 0 ? "LIVE" : time(position) + " / " + time(duration));
    }

    private void showTime(int positionMs) {
        int duration = mediaPlayer != null && ready ? (int) mediaPlayer.getDuration() : 0;
        setStatus(time(positionMs) + (duration > 0 ? " / " + time(duration) : ""));
    }

    private void setStatus(String text) {
        if (statusTextView != null) statusTextView.setText(text);
    }

    private void applyAspectRatio(int width, int height) {
        float ratio = ASPECT_RATIOS[aspectMode];
        int w = LayoutParams.MATCH_PARENT, h = LayoutParams.MATCH_PARENT;
        // Fill mode, or a zero size before layout, keeps the surface matching the view. Example: a
        // 1920x1080 view at 4:3 is wider than 1080×1.333, so the surface becomes 1440x1080.
        if (ratio > 0 && width > 0 && height > 0) {
            if (width > height * ratio) {
                h = height;
                w = Math.round(height * ratio);
            } else {
                w = width;
                h = Math.round(width / ratio);
            }
        }
        surfaceView.setLayoutParams(new LayoutParams(w, h, Gravity.CENTER));
    }

    private static String time(long ms) {
        // Negative times clamp to 0. Example: 3 725 000 ms gives s = 3725 and "1:02:05"; 65 000 ms
        // gives "01:05".
        long s = Math.max(0, ms) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
