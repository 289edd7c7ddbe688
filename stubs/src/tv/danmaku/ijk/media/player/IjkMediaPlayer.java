/*
 * Tracks playback with the State enum plus a generation counter: prepareAsync and stop each bump
 * the counter, so a fetch result posted for an older round is dropped in onFetched, and every
 * listener call and completion check runs on the main looper.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (Bilibili's FFmpeg-based
 * player, whose native libijkplayer.so is not available here). It has no native code and decodes
 * nothing: only the members the app calls, under the library's names.
 * <p>
 * prepareAsync fetches the data source on a background thread (HTTP GET, reading at most the first
 * 64 KB): an HTTP error status or no answer goes to the error listener, an answer prepares the
 * player on the main thread. Media length: the answer's "X-Duration-Ms" header when present, else
 * 0 (no end) for a URL with a "/live/" path segment, else 60 s. While started the position advances
 * with SystemClock.uptimeMillis(); a main-thread Handler reports completion when it reaches the end.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int FFP_PROPV_DECODER_AVCODEC = 1;
    public static final int FFP_PROPV_DECODER_MEDIACODEC = 2;
    private static final long DEFAULT_DURATION_MS = 60_000L;
    private static final int READ_LIMIT = 64 * 1024;
    private static final int TIMEOUT_MS = 8_000;

    private enum State { IDLE, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR, END }

    private static boolean librariesLoaded;
    private static String profiledLibrary;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> playerOptions = new HashMap<>();
    private final Runnable completionCheck = this::checkCompletion;
    private State state = State.IDLE;
    private String dataSource;
    private SurfaceHolder display;
    private long durationMs;
    private long positionMs;
    private long startedAtMs;
    private int generation;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    /** The real method loads libijkffmpeg/libijksdl/libijkplayer; here it only records the call. */
    public static void loadLibrariesOnce(Object libLoader) {
        librariesLoaded = true;
    }

    /**
     * The library's native_profileBegin and native_profileEnd call into native code; here they
     * only store or clear the name.
     */
    public static void native_profileBegin(String libName) {
        profiledLibrary = libName;
    }

    public static void native_profileEnd() {
        profiledLibrary = null;
    }

    /** Player options (category OPT_CATEGORY_PLAYER); "mediacodec" 1 selects the hardware decoder. */
    public void setOption(int category, String name, long value) {
        // Options of any other category are ignored here, whereas the library passes them on to
        // FFmpeg.
        if (category == OPT_CATEGORY_PLAYER) playerOptions.put(name, value);
    }

    public int getVideoDecoder() {
        Long mediacodec = playerOptions.get("mediacodec");
        // The decoder is read from the stored "mediacodec" option alone, while the library asks
        // the native player which decoder it opened, so a fallback to software decoding can never
        // show here.
        return mediacodec != null && mediacodec != 0 ? FFP_PROPV_DECODER_MEDIACODEC : FFP_PROPV_DECODER_AVCODEC;
    }

    public void setDisplay(SurfaceHolder holder) {
        // The holder is only kept; nothing is ever drawn on it, unlike the library, which renders
        // video to the surface.
        display = holder;
    }

    public void setDataSource(String url) {
        if (state != State.IDLE) throw new IllegalStateException("setDataSource in state " + state);
        dataSource = url;
    }

    public void prepareAsync() {
        if (dataSource == null || (state != State.IDLE && state != State.STOPPED)) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        final int token = ++generation;
        final String url = dataSource;
        Thread fetch = new Thread(() -> {
            long duration = -1;
            int error = 0;
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                if (connection instanceof HttpURLConnection) {
                    int status = ((HttpURLConnection) connection).getResponseCode();
                    if (status >= 400) error = status;
                }
                if (error == 0) {
                    String header = connection.getHeaderField("X-Duration-Ms");
                    if (header != null) duration = Long.parseLong(header.trim());
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        int total = 0, n;
                        while (total < READ_LIMIT && (n = in.read(buffer)) > 0) total += n;
                    }
                }
                if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
            } catch (IOException | RuntimeException e) {
                error = MEDIA_ERROR_IO;
            }
            final int errorCode = error;
            final long length = duration >= 0 ? duration : url.contains("/live/") ? 0 : DEFAULT_DURATION_MS;
            mainHandler.post(() -> onFetched(token, errorCode, length));
        }, "IjkMediaPlayer-prepare");
        fetch.setDaemon(true);
        fetch.start();
    }

    private void onFetched(int token, int error, long length) {
        if (token != generation || state != State.PREPARING) return;
        if (error != 0) {
            state = State.ERROR;
            if (onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, error);
            return;
        }
        durationMs = length;
        state = State.PREPARED;
        if (onPreparedListener != null) onPreparedListener.onPrepared(this);
    }

    public void start() {
        if (state == State.COMPLETED) positionMs = 0;
        if (state != State.PREPARED && state != State.PAUSED && state != State.COMPLETED) return;
        state = State.STARTED;
        startedAtMs = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        if (state != State.STARTED) return;
        positionMs = getCurrentPosition();
        state = State.PAUSED;
        mainHandler.removeCallbacks(completionCheck);
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    public long getCurrentPosition() {
        if (state != State.STARTED) return positionMs;
        long position = positionMs + SystemClock.uptimeMillis() - startedAtMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /** 0 before prepared and for media with no end. */
    public long getDuration() {
        return durationMs;
    }

    /**
     * A seek takes effect at once here and reports no completion, whereas the library seeks
     * asynchronously.
     */
    public void seekTo(long msec) {
        long target = Math.max(0, durationMs > 0 ? Math.min(msec, durationMs) : msec);
        if (state == State.COMPLETED && target < durationMs) state = State.PAUSED;
        positionMs = target;
        startedAtMs = SystemClock.uptimeMillis();
        if (state == State.STARTED) scheduleCompletion();
    }

    public void stop() {
        if (state == State.END) return;
        positionMs = getCurrentPosition();
        state = State.STOPPED;
        generation++;
        mainHandler.removeCallbacks(completionCheck);
    }

    public void release() {
        stop();
        state = State.END;
        dataSource = null;
        positionMs = durationMs = 0;
        display = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completionCheck);
        if (durationMs > 0) mainHandler.postDelayed(completionCheck, Math.max(0, durationMs - getCurrentPosition()));
    }

    private void checkCompletion() {
        if (state != State.STARTED) return;
        if (getCurrentPosition() < durationMs) {
            scheduleCompletion();
            return;
        }
        positionMs = durationMs;
        state = State.COMPLETED;
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    }
}
