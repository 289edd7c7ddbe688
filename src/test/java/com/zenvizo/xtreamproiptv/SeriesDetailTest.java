/*
 * Opens a series from the dashboard and checks its details screen: the description, season title
 * and episode rows, and picking a season through a dialog. It also covers the trailer and
 * favourite buttons, a failed episode load, and a continue-watching entry that plays at once.
 * Every test first runs freshProcess, which reuses MovieDetailTest's reset and clears AppState's
 * loaded flag and current id. AppState is a single shared instance that would otherwise carry
 * these values into the next test. played() takes the next started intent and flattens it to "type
 * id [ids ]", so one string compare checks which episode plays and with which list.
 */
package com.zenvizo.xtreamproiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity;
import com.zenvizo.xtreamproiptv.activities.YouTubePlayerActivity;
import com.zenvizo.xtreamproiptv.database.AppDatabase;
import com.zenvizo.xtreamproiptv.database.AppPreferences;
import com.zenvizo.xtreamproiptv.database.ContentRepository;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.MyMoviePlayerActivity;
import com.zenvizo.xtreamproiptv.utils.AppState;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 7: a series opened from the dashboard, its seasons and episodes, and playing them. */
@RunWith(RobolectricTestRunner.class)
public class SeriesDetailTest {
    @After
    public void letBackgroundWorkFinish() {
        TestEnv.settle();
    }


    /** A fresh process: no episodes loaded yet and no earlier tap for the double-tap guard. */
    @Before
    public void freshProcess() throws Exception {
        // Runs MovieDetailTest's reset on a throwaway instance before clearing this screen's own
        // shared state.
        new MovieDetailTest().freshProcess();
        AppState.INSTANCE.setLoaded(false);
        AppState.INSTANCE.setCurrentId("");
    }

    private static SeriesDetailActivity open(DashboardActivity dash, String title) {
        return MovieDetailTest.openRow(dash, R.id.btn_dash_series, title, SeriesDetailActivity.class);
    }

    private static String episodes(SeriesDetailActivity sd) {
        RecyclerView rv = sd.findViewById(R.id.rv_episodes);
        // The list is laid out at 1080 by 4000 so its rows are created; each title is followed by
        // ';', and no rows give an empty string.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) b.append(((TextView) rv.getChildAt(i).findViewById(R.id.tv_episode_title)).getText()).append(';');
        return b.toString();
    }

    private static String season(SeriesDetailActivity sd) {
        return ((TextView) sd.findViewById(R.id.tv_season_title)).getText().toString();
    }

    /** The player the screen opened: its type, the episode's id, and the ids of the episode list. */
    private static String played() {
        Intent i = TestEnv.nextStarted();
        assertEquals(MyMoviePlayerActivity.class.getName(), i.getComponent().getClassName());
        // The type comes first, then the played episode's id; the ids of the whole episode list
        // follow, each with a trailing space.
        StringBuilder b = new StringBuilder(i.getStringExtra("type") + " " + ((EpisodeSeasonModel) i.getParcelableExtra("model")).getId() + " [");
        for (EpisodeSeasonModel e : i.<EpisodeSeasonModel>getParcelableArrayListExtra("episode_list")) b.append(e.getId()).append(' ');
        return b.append(']').toString();
    }

    @Test
    public void seriesRowShowsSeasonsEpisodesAndPlays() {
        SeriesDetailActivity sd = open(TestEnv.loginAndImport("1234567890"), "Office Plants");
        // The loaded flag is set once the episodes have arrived in the background.
        TestEnv.waitFor(() -> AppState.INSTANCE.isLoaded());
        assertTrue(TestEnv.texts(sd).contains("Houseplants run a small office."));
        assertEquals("Season 1", season(sd));
        assertEquals("Pilot;Overwatered;", episodes(sd));
        // The backdrop, then the cover, then back to the backdrop.
        ViewPager pager = sd.findViewById(R.id.viewPager);
        // Two pages are checked, and the pager is moved forward and back to confirm it returns to
        // the first page.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
        sd.findViewById(R.id.ll_play).performClick();
        // Play starts the first episode of Season 1 and hands the player both of that season's
        // episodes.
        assertEquals("series 3011 [3011 3012 ]", played());

        sd.findViewById(R.id.ll_watch_tailler).performClick();
        assertEquals(YouTubePlayerActivity.class.getName(), TestEnv.nextStarted().getComponent().getClassName());
        StreamDataModel series = sd.getIntent().getParcelableExtra("model");
        sd.findViewById(R.id.ll_heart_favourite).performClick();
        // The favourite heart toggles: the first click stores the series as a favourite and the
        // second removes it.
        assertTrue(new ContentRepository(sd).checkStreamExists(series, "favourite"));
        sd.findViewById(R.id.ll_heart_favourite).performClick();
        assertFalse(new ContentRepository(sd).checkStreamExists(series, "favourite"));
    }

    @Test
    public void seasonsAreSortedAndPickedThroughTheDialog() {
        // The server lists season 2 before season 1.
        SeriesDetailActivity sd = open(TestEnv.loginAndImport("1234567890"), "Office Plants");
        TestEnv.waitFor(() -> AppState.INSTANCE.isLoaded());
        sd.findViewById(R.id.tv_season_title).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Season 1", dialog.getListView().getItemAtPosition(0));
        assertEquals("Season 2", dialog.getListView().getItemAtPosition(1));
        // The season shown is the one checked in the dialog.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Season 2", season(sd));
        // Picking Season 2 swaps the rows to that season's episodes.
        assertEquals("Repotting;Bloom;", episodes(sd));
        sd.findViewById(R.id.ll_play).performClick();
        assertEquals("series 3021 [3021 3022 ]", played());
        // A tapped row plays that episode with its season.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // past the double-tap guard
        ((RecyclerView) sd.findViewById(R.id.rv_episodes)).getChildAt(1).performClick();
        // The tapped second row plays its own episode, with Season 2's list still passed along.
        assertEquals("series 3022 [3021 3022 ]", played());
    }

    @Test
    public void failedEpisodeLoadSaysSoAndPlaysNothing() {
        DashboardActivity dash = TestEnv.loginAndImport("1234567890");
        AppPreferences.instance.setPassword("changed"); // the server now refuses the account
        SeriesDetailActivity sd = open(dash, "Office Plants");
        // A toast is the only sign of the failed load that the test waits for.
        TestEnv.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(AppState.INSTANCE.isLoaded());
        assertEquals("", episodes(sd));
        sd.findViewById(R.id.ll_play).performClick();
        // With no episodes, the play click starts nothing.
        assertNull(TestEnv.nextStarted());
    }

    @Test
    public void continueWatchingEpisodePlaysAtOnce() {
        DashboardActivity dash = TestEnv.loginAndImport("1234567890");
        // What the player stored on leaving episode 3021.
        EpisodeSeasonModel watched = new EpisodeSeasonModel();
        // The season is set so that, in this test, the episode belongs to Season 2.
        watched.setId("3021");
        watched.setSeriesId("301");
        watched.setSeason(2);
        watched.setTitle("Repotting");
        watched.setContainerExtension("mkv");
        new AppDatabase(dash).insertEpisodeWatch(watched);
        // The app opened again: the dashboard's continue-watching row holds the episode.
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView row = home.findViewById(R.id.rv_dash_continue_series);
        // The row fills in the background, so it is laid out again on each pass until its single
        // child appears.
        TestEnv.waitFor(() -> {
            row.measure(0, 0);
            row.layout(0, 0, 1080, 600);
            return row.getChildCount() == 1;
        });
        row.getChildAt(0).performClick();
        // The details screen opened from the row starts the player itself, without a play click.
        TestEnv.follow(SeriesDetailActivity.class);
        Intent[] started = new Intent[1];
        TestEnv.waitFor(() -> (started[0] = TestEnv.nextStarted()) != null);
        assertEquals(MyMoviePlayerActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("3021", ((EpisodeSeasonModel) started[0].getParcelableExtra("model")).getId());
        // The list holds four episodes, both seasons together, where a single season gives two in
        // the other tests.
        assertEquals(4, started[0].getParcelableArrayListExtra("episode_list").size());
    }
}
