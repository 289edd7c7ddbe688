/*
 * Runs the movie and episode player end to end under Robolectric, reaching it the way a user
 * would. Each test logs in, opens a dashboard section or detail screen, clicks its play view, and
 * then builds MyMoviePlayerActivity from the intent that click started. The controller and player
 * fields hold the current player: play() replaces them, and leave() backs out and destroys it.
 * After leave(), the watch time the player stored can be read from AppDatabase. Playback time
 * moves only through advance(), which runs the main looper's clock forward, so positions and
 * dialogs are checked in whole seconds.
 */
package com.zenvizo.xtreamproiptv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.activities.CatchUpActivity;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity;
import com.zenvizo.xtreamproiptv.database.AppDatabase;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.MyMoviePlayerActivity;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD;
import com.zenvizo.xtreamproiptv.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Job 9: the movie and episode player and catch-up, opened from the dashboard's screens. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
    @After
    public void letBackgroundWorkFinish() {
        // Runs the main-looper work that is still arriving until it goes quiet, so the next test
        // starts without leftovers.
        TestEnv.settle();
    }

    /**
     * The controller is kept alongside the activity so that leave() can drive pause, stop and
     * destroy on the same instance that play() created.
     */
    private ActivityController<MyMoviePlayerActivity> controller;
    private MyMoviePlayerActivity player;

    /** Logs in, opens the dashboard section and taps the row showing the name. */
    private static void tapRow(int section, String name) throws Exception {
        // AppUtils' double-tap guard keeps its last click across tests while the clock starts over.
        Field last = AppUtils.class.getDeclaredField("lastClick");
        // The field is private and static, so it is opened by reflection and written with a null
        // target.
        last.setAccessible(true);
        last.setLong(null, -1L);
        DashboardActivity dash = TestEnv.loginAndImport("1234567890");
        dash.findViewById(section).performClick();
        RecyclerView rows = dash.findViewById(R.id.rv_dash_streams);
        // Rows are bound after the section loads in the background, so the lookup is repeated
        // until the named row exists, then done once more to click it.
        TestEnv.waitFor(() -> LivePlayerTest.row(rows, name) != null);
        LivePlayerTest.row(rows, name).performClick();
    }

    /** Clicks the screen's play view and creates the player it starts. */
    private void play(View button) {
        // Two seconds pass on the main looper before the click, the same gap SeriesDetailTest uses
        // to get past the double-tap guard after the tap that opened this screen.
        advance(2);
        // A null view means the caller's own click already started the player, as with a catch-up
        // list item.
        if (button != null) button.performClick();
        // A one-element array lets the lambda hand out the intent, and nextStarted() removes it
        // from the queue as it is read.
        Intent[] i = new Intent[1];
        TestEnv.waitFor(() -> (i[0] = TestEnv.nextStarted()) != null);
        // setup() takes the new player through create, start and resume.
        controller = Robolectric.buildActivity(MyMoviePlayerActivity.class, i[0]).setup();
        player = controller.get();
        // A condition that is already true makes waitFor idle the main looper exactly once,
        // running what the player posted while starting.
        TestEnv.waitFor(() -> true);
    }

    private MovieDetailActivity movie(String name) throws Exception {
        tapRow(R.id.btn_dash_movies, name);
        return TestEnv.follow(MovieDetailActivity.class);
    }

    private IJKPlayerVOD video() {
        return player.findViewById(R.id.video_view);
    }

    private String title() {
        return ((TextView) player.findViewById(R.id.tv_channel_name)).getText().toString();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // After a next or previous click, waits until the new item is actually playing before the
        // caller checks the title.
        TestEnv.waitFor(video()::isPlaying);
    }

    private void leave() {
        while (!player.isFinishing()) player.onBackPressed();
        // The rest of the lifecycle runs here, so anything the player stores on the way out is
        // written before a test reads the database.
        controller.pause().stop().destroy();
    }

    /** Picks start over (0), resume (1) or leave (-1) in the resume dialog, which must be showing with nothing playing. */
    private void choose(int item) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(video().isPlaying());
        // Leave is the negative button, and the options are list items whose position and id are
        // both the index.
        if (item < 0) d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        else d.getListView().performItemClick(null, item, item);
        TestEnv.waitFor(() -> true);
    }

    private static void advance(int seconds) {
        // idleFor moves the looper clock and runs every task that falls due; for example,
        // advance(10) lets ten seconds of playback pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void movieFromDetailsPlaysSavesItsPositionAndOffersResume() throws Exception {
        MovieDetailActivity details = movie("Iron Courier");
        play(details.findViewById(R.id.ll_play));
        TestEnv.waitFor(video()::isPlaying);
        assertEquals("Iron Courier", title());
        advance(10);
        leave();
        // Watch time is in milliseconds and keyed by the movie's id; ten seconds of play give
        // 10000 to 10999, allowing for the part-second before the advance.
        long saved = new AppDatabase(player).getMovieWatchTime("201");
        assertTrue(saved >= 10000 && saved < 11000);

        // Playing the same movie again must now show the resume dialog, since a time is saved.
        play(details.findViewById(R.id.ll_play));
        choose(1);
        TestEnv.waitFor(video()::isPlaying);
        assertTrue(video().getCurrentPosition() >= saved);
    }

    @Test
    public void resumeDialogStartOverAndLeaveAndAMovieWithNoSavedTimeStartAtZero() throws Exception {
        MovieDetailActivity details = movie("Quiet Rooms");
        play(details.findViewById(R.id.ll_play));
        TestEnv.waitFor(video()::isPlaying);
        // With nothing saved, no dialog appears and playback starts under one second.
        assertTrue(video().getCurrentPosition() < 1000);
        advance(10);
        // A short left press with the controls hidden steps back one second.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        advance(1);
        // Ten seconds played, one second back, one more second played leaves about ten seconds,
        // which is above 9000 ms.
        assertTrue(video().getCurrentPosition() > 9000);
        leave();

        play(details.findViewById(R.id.ll_play));
        // Start over ignores the saved time and plays from under one second.
        choose(0);
        TestEnv.waitFor(video()::isPlaying);
        assertTrue(video().getCurrentPosition() < 1000);
        advance(10);
        // Leaving after ten more seconds saves a time again, so the third play shows the dialog
        // once more.
        leave();

        play(details.findViewById(R.id.ll_play));
        choose(-1);
        // Choosing leave closes the player instead of playing.
        assertTrue(player.isFinishing());
    }

    @Test
    public void episodeListWrapsAndCompletionOffersTheNextAndClearsTheSavedTime() throws Exception {
        tapRow(R.id.btn_dash_series, "Office Plants");
        SeriesDetailActivity details = TestEnv.follow(SeriesDetailActivity.class);
        TestEnv.waitFor(() -> TestEnv.texts(details).contains("Overwatered"));
        play(details.findViewById(R.id.ll_play));
        TestEnv.waitFor(video()::isPlaying);
        assertEquals("Pilot", title());
        // Next from Pilot goes to Overwatered, and next from the last episode wraps round to
        // Pilot.
        click(R.id.exo_next);
        assertEquals("Overwatered", title());
        advance(5);
        click(R.id.exo_next);
        assertEquals("Pilot", title());
        // Moving off Overwatered after five seconds stored its watch time under its id.
        assertTrue(new AppDatabase(player).getEpisodeWatchTime("3012") >= 5000);
        // Previous from the first episode wraps to the last one. Because that episode has a saved
        // time, the resume dialog shows before it plays.
        player.findViewById(R.id.exo_prev).performClick();
        TestEnv.waitFor(() -> true);
        assertEquals("Overwatered", title());
        choose(1);
        TestEnv.waitFor(video()::isPlaying);

        // Fifty-six more seconds after resuming run the episode to its end. The next-episode
        // dialog then names Pilot, and the stored time of the finished episode is gone.
        advance(56);
        DialogFragment next = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Pilot", shadowOf((AlertDialog) next.getDialog()).getMessage().toString());
        assertFalse(new AppDatabase(player).hasEpisodeWatchTime("3012"));
        ((AlertDialog) next.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(video()::isPlaying);
        assertEquals("Pilot", title());
    }

    @Test
    public void recentlyWatchedEpisodeTypePlaysTheEpisode() throws Exception {
        tapRow(R.id.btn_dash_series, "Office Plants");
        SeriesDetailActivity details = TestEnv.follow(SeriesDetailActivity.class);
        TestEnv.waitFor(() -> TestEnv.texts(details).contains("Overwatered"));
        advance(2);
        details.findViewById(R.id.ll_play).performClick();
        Intent[] i = new Intent[1];
        TestEnv.waitFor(() -> (i[0] = TestEnv.nextStarted()) != null);
        // The same intent the details screen built is reused with only its type changed, so the
        // player must handle that type.
        controller = Robolectric.buildActivity(MyMoviePlayerActivity.class, i[0].putExtra("type", "recent_watch_series")).setup();
        player = controller.get();
        // A player that did not accept the type would already be finishing here.
        assertFalse(player.isFinishing());
        TestEnv.waitFor(video()::isPlaying);
        assertEquals("Pilot", title());
    }

    @Test
    public void catchUpProgrammePlaysItsTimeshiftUrl() throws Exception {
        tapRow(R.id.btn_dash_catch_up, "Stub News");
        CatchUpActivity catchUp = TestEnv.follow(CatchUpActivity.class);
        ListView list = catchUp.findViewById(R.id.lv_catch_up);
        TestEnv.waitFor(() -> list.getAdapter() != null);
        // Each programme's text ends with two spaces and its title; the part before them is not
        // checked.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("  Early News"));
        // The item click itself starts the player, hence play(null).
        list.performItemClick(null, 0, 0);
        play(null);
        String url = player.getIntent().getStringExtra("url");
        // The timeshift URL must hold the fixed path parts, a start stamp made of digits whose
        // last field is fixed at 00, and the stream id with a .ts ending.
        assertTrue(url, url.matches(".*/s2/timeshift/demo/demo123/60/\\d{4}-\\d\\d-\\d\\d:\\d\\d-00/101\\.ts"));
        TestEnv.waitFor(video()::isPlaying);
        assertEquals("Early News", title());
        // A catch-up programme has no next item, so the next button is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.exo_next).getVisibility());
    }
}
