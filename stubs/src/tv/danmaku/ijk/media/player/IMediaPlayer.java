package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer-java's IMediaPlayer: only the listener interfaces and error codes that
 * IJKPlayerVOD uses, under the library's names.
 */
public interface IMediaPlayer {
    int MEDIA_ERROR_UNKNOWN = 1;
    int MEDIA_ERROR_IO = -1004;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        /** extra: the HTTP status for an error answer, MEDIA_ERROR_IO when the source did not answer. */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
