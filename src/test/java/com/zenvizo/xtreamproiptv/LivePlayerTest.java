/*
 * Checks the live player as reached from a channel row of the dashboard. openChannel logs in,
 * imports and taps the row, then builds IJKLivePlayerActivity from the intent the dashboard
 * started and waits until the video view plays. The controller and player fields are null until
 * openChannel runs, so each test calls it first. Tests then press controls, send keys, answer
 * dialogs and read the channel name and number texts. Time-based behaviour is driven by advancing
 * the main looper's clock with advance().
 */
package com.zenvizo.xtreamproiptv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.database.AppDatabase;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.database.ParentalControlDatabase;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Job 8: the live player, opened from a channel row of the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    @After
    public void letBackgroundWorkFinish() {
        TestEnv.settle();
    }

    /**
     * Kept so the leaving test can drive pause, stop and destroy itself.
     */
    private ActivityController<IJKLivePlayerActivity> controller;
    private IJKLivePlayerActivity player;

    private void openChannel(String name) {
        DashboardActivity dash = TestEnv.loginAndImport("1234567890");
        dash.findViewById(R.id.btn_dash_live).performClick();
        RecyclerView rows = dash.findViewById(R.id.rv_dash_streams);
        // Rows are bound after the section click, so the test waits until the named row is laid
        // out before clicking it.
        TestEnv.waitFor(() -> row(rows, name) != null);
        row(rows, name).performClick();
        Intent[] i = new Intent[1];
        TestEnv.waitFor(() -> (i[0] = TestEnv.nextStarted()) != null);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(IJKLivePlayerActivity.class, i[0]).setup();
        player = controller.get();
        // The method reference evaluates video() once, so the wait polls this one video view.
        TestEnv.waitFor(video()::isPlaying);
    }

    private IJKPlayerVOD video() {
        return player.findViewById(R.id.video_view);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Clicks a control and waits until the (new) channel plays. */
    private void click(int id) {
        player.findViewById(id).performClick();
        TestEnv.waitFor(video()::isPlaying);
    }

    private void type(int keyCode) {
        // Calls onKeyUp directly instead of dispatching, then lets three seconds of looper time
        // run so timers posted for the digit fire.
        player.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        advance(3);
    }

    private static void advance(int seconds) {
        // idleFor runs every main-looper task scheduled within the given span of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The row (a direct child of the list) showing the text, or null. */
    static View row(RecyclerView rv, String text) {
        // Only direct children are checked, so only rows currently laid out can match. The row
        // itself is returned, not the matching TextView.
        for (int i = 0; i < rv.getChildCount(); i++) if (find(rv.getChildAt(i), text, TextView.class) != null) return rv.getChildAt(i);
        return null;
    }

    /** The first view of the class under v (with that text when text is not null). */
    static <T extends View> T find(View v, String text, Class<T> cls) {
        // When text is not null, the view is cast to TextView, so callers pass a TextView class in
        // that case. With null text, any view class such as EditText works.
        if (cls.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return cls.cast(v);
        if (!(v instanceof ViewGroup)) return null;
        // The search is depth-first in child order, so the first match in layout order wins.
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), text, cls);
            if (t != null) return t;
        }
        return null;
    }

    /** Types the text into the latest dialog's field and presses its OK button. */
    static AlertDialog answer(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is the first EditText under its decor view.
        find(d.getWindow().getDecorView(), null, EditText.class).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> true);
        return d;
    }

    @Test
    public void channelFromDashboardPlaysStepsWithWrapAndSwitchesFromTheList() {
        openChannel("Stub News");
        assertEquals("1-Stub News", text(R.id.tv_channel_name));
        // Stepping stays within the current channel's category. News holds channels 1 and 2, so
        // next goes 1 to 2 and then wraps back to 1, and prev from 1 wraps to 2.
        click(R.id.exo_next);
        assertEquals("2-Stub Sports", text(R.id.tv_channel_name));
        click(R.id.exo_next);
        assertEquals("1-Stub News", text(R.id.tv_channel_name));
        click(R.id.exo_prev);
        assertEquals("2-Stub Sports", text(R.id.tv_channel_name));

        player.findViewById(R.id.btn_channel_menu).performClick();
        TestEnv.waitFor(() -> player.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment list = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView cats = list.getView().findViewById(R.id.rv_categories);
        RecyclerView streams = list.getView().findViewById(R.id.rv_streams);
        TestEnv.waitFor(() -> row(streams, "Stub Sports") != null);
        // The category arrows move through categories and wrap: previous from the first category,
        // News, lands on the last, Late Night.
        list.getView().findViewById(R.id.iv_next).performClick(); // News -> Late Night
        TestEnv.waitFor(() -> row(streams, "Stub Night") != null);
        assertNull(row(streams, "Stub News"));
        list.getView().findViewById(R.id.iv_previous).performClick(); // back to News, the first
        TestEnv.waitFor(() -> row(streams, "Stub News") != null);
        list.getView().findViewById(R.id.iv_previous).performClick(); // wraps to the last
        TestEnv.waitFor(() -> row(streams, "Stub Night") != null);
        TestEnv.waitFor(() -> row(cats, "Late Night") != null);
        row(cats, "Late Night").performClick();
        TestEnv.waitFor(() -> row(streams, "Stub Night") != null);
        row(streams, "Stub Night").performClick();
        TestEnv.waitFor(video()::isPlaying);
        assertEquals("3-Stub Night", text(R.id.tv_channel_name));
        // Picking a stream plays it and dismisses the channel list dialog.
        assertFalse(list.isAdded());
        // One press of the menu key opens one channel dialog.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        TestEnv.waitFor(() -> true);
        assertEquals(1, player.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment && f.isAdded()).count());
    }

    @Test
    public void typedNumberTunesItsChannelOrSaysNoneFound() {
        openChannel("Stub News");
        // A typed number tunes by channel number across categories: 3 reaches Stub Night in Late
        // Night while News is playing.
        type(KeyEvent.KEYCODE_3);
        TestEnv.waitFor(video()::isPlaying);
        assertEquals("3-Stub Night", text(R.id.tv_channel_name));
        advance(2);
        type(KeyEvent.KEYCODE_9);
        // An unknown number shows the not-found text and leaves the current channel playing.
        assertEquals(player.getString(R.string.no_channel_found), text(R.id.tv_channel_number));
        assertEquals("3-Stub Night", text(R.id.tv_channel_name));
    }

    @Test
    public void lockedChannelNeedsTheRightPin() {
        openChannel("Stub News");
        // Category "2" holds channel 3, so tuning 3 asks for the PIN 1111.
        new ParentalControlDatabase(player).setPin("1111");
        new ParentalControlDatabase(player).lockCategory("2", "live");
        type(KeyEvent.KEYCODE_3);
        answer("0000");
        // A wrong PIN shows the locked text and keeps channel 1 playing.
        assertEquals(player.getString(R.string.channel_locked), text(R.id.tv_channel_number));
        assertEquals("1-Stub News", text(R.id.tv_channel_name));
        assertTrue(video().isPlaying());
        advance(2);
        type(KeyEvent.KEYCODE_3);
        advance(3); // the PIN is typed after the number's display has gone
        answer("1111");
        TestEnv.waitFor(video()::isPlaying);
        assertEquals("3-Stub Night", text(R.id.tv_channel_name));
    }

    @Test
    public void guideNowAndNextFromTheServerAndFromTheDatabase() {
        openChannel("Stub News");
        TestEnv.waitFor(() -> text(R.id.tv_now_program).equals("Now: News Now"));
        assertEquals("Next: Weather Desk", text(R.id.tv_next_program));
        player.findViewById(R.id.exo_epg).performClick();
        ListView guide = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The guide dialog lists three entries. Entry 1 is the next programme, its title after two
        // spaces.
        assertEquals(3, guide.getAdapter().getCount());
        assertTrue(guide.getAdapter().getItem(1).toString().endsWith("  Weather Desk"));

        TestEnv.waitFor(AppSettings.INSTANCE::isEpgImported);
        // From here the now and next texts come from the imported guide in the database.
        AppSettings.INSTANCE.setEpgInDatabase(true);
        // No looper turn: a server answer could not have arrived yet.
        player.findViewById(R.id.exo_next).performClick();
        assertEquals("Now: Live Football", text(R.id.tv_now_program));
        assertEquals("Next: Goals Show", text(R.id.tv_next_program));
    }

    @Test
    public void recordingSavesTheStreamAndIsRefusedWhileOneRuns() {
        openChannel("Stub News");
        player.findViewById(R.id.exo_recording).performClick();
        // The recording dialog's field is answered with 1, and the test waits for the status to
        // reach completed.
        AlertDialog ask = answer("1");
        TestEnv.waitFor(() -> "completed".equals(AppSettings.INSTANCE.getRecordingStatus()));
        File[] files = new File(player.getExternalFilesDir(null), "recordings").listFiles();
        assertEquals(1, files.length);
        // The file name starts with the channel name, with the space replaced by an underscore,
        // and must not be empty.
        assertTrue(files[0].getName().startsWith("Stub_News_") && files[0].length() > 0);

        // Setting the status to processing makes a recording appear to be running. The next press
        // only shows a toast, and the latest dialog is still the earlier one.
        AppSettings.INSTANCE.setRecordingStatus("processing");
        player.findViewById(R.id.exo_recording).performClick();
        assertEquals(player.getString(R.string.recording_running), ShadowToast.getTextOfLatestToast());
        assertSame(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingAddsOnlyChannelsThatPlayedToRecentOnce() {
        openChannel("Stub News");
        // News plays for five seconds. Two presses of next go to Sports and then wrap back to
        // News, so Sports never plays.
        advance(5);
        player.findViewById(R.id.exo_next).performClick();
        player.findViewById(R.id.exo_next).performClick(); // Stub Sports left before it played
        TestEnv.waitFor(video()::isPlaying);
        advance(5);
        while (!player.isFinishing()) player.onBackPressed();
        // Driving the lifecycle to destroy happens before the recent list is read.
        controller.pause().stop().destroy();
        // News played twice but is stored once, and skipped Sports is absent, so one entry with id
        // 101 remains.
        assertEquals(1, new AppDatabase(player).getRecentWatchStreams("live").size());
        assertEquals("101", new AppDatabase(player).getRecentWatchStreams("live").get(0).getStreamId());
    }
}
