/*
 * Runs the catalogue import screen under Robolectric and checks what it stores and shows. Each
 * test first sets up a session, either through the login screen or by writing the server, username
 * and password straight into AppPreferences. It then opens ImportActivity through open(), whose
 * fragment callback records the three status rows and the message each time they change.
 * runToDashboard waits until the screen starts the dashboard. The test then reads the step flags
 * from AppSettings and the stored categories, streams and backdrops from the shared
 * ContentRepository, so every check depends on the import having finished first.
 */
package com.zenvizo.xtreamproiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.ImportActivity;
import com.zenvizo.xtreamproiptv.activities.LoginActivity;
import com.zenvizo.xtreamproiptv.database.AppPreferences;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.database.ContentRepository;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Job 2: the catalogue import through the import screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    @After
    public void letBackgroundWorkFinish() {
        TestEnv.settle();
    }

    /**
     * Each constant holds the movie, series and live row texts in ROWS order, joined with "|", for
     * the moment one section is updating. rows() adds the message as a fourth field. For example,
     * SERIES means movies are done, series are updating and live is still waiting.
     */
    private static final String MOVIES = "Updating…|Waiting|Waiting", SERIES = "Completed|Updating…|Waiting",
            LIVE = "Completed|Completed|Updating…";

    @Test
    public void fullImportStoresEverySectionAndOpensTheDashboard() {
        TestEnv.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_activation_code)).setText("1234567890");
        login.findViewById(R.id.btn_login).performClick();
        // The one-element array lets the lambda keep the intent it found, so the loop both waits
        // for it and captures it.
        Intent[] next = new Intent[1];
        TestEnv.waitFor(() -> (next[0] = TestEnv.nextStarted()) != null);
        assertEquals(ImportActivity.class.getName(), next[0].getComponent().getClassName());
        List<String> seen = new ArrayList<>();
        runToDashboard(open(next[0], seen));

        // The rows and message follow the steps: movies, then series, then live.
        int movies = seen.indexOf(MOVIES + "|Now updating Movies. \nPlease wait…");
        int series = seen.indexOf(SERIES + "|Now updating Series. \nPlease wait…");
        int live = seen.indexOf(LIVE + "|Now updating Live TV. \nPlease wait…");
        assertTrue(seen.toString(), 0 <= movies && movies < series && series < live);
        assertEquals("Live TV, movies and series are up to date", ShadowToast.getTextOfLatestToast());
        // The helpers return sorted sets as strings, so the order the server sent does not matter.
        // Because the values are sorted as strings, "10" would come before "2".
        assertEquals("[1, 2]", categoryIds("live"));
        assertEquals("[10, 11]", categoryIds("movie"));
        assertEquals("[20]", categoryIds("series"));
        assertEquals("[101, 102, 103]", ids("live"));
        assertEquals("[201, 202, 203]", ids("movie"));
        assertEquals("[301, 302]", ids("series"));
        // A status of "1" marks a finished step. Here all seven steps in statuses() must report
        // it.
        for (String step : statuses()) assertEquals("1", step);
        // The recent-movie pass stores each fetched movie with its VOD info; the series follow as backdrops.
        StreamDataModel harbour = backdrop("202");
        assertEquals("Eve Hart", harbour.getDirector());
        assertTrue(harbour.getPlot().startsWith("When the harbour lights go out"));
        // startServer is called again only to get the base address that the stored image URLs
        // begin with.
        String base = TestEnv.startServer();
        // For backdrops, getTmdbId holds the image URLs joined by commas, each one under the
        // server's img/ path.
        assertEquals(base + "img/b202a.png," + base + "img/b202b.png", harbour.getTmdbId());
        assertEquals("dQw4w9WgXcQ", backdrop("201").getYoutubeTrailer());
        assertEquals("Quiet Rooms", backdrop("203").getName()); // the last movie is fetched too
        assertEquals(base + "img/b301.png", backdrop("301").getTmdbId());
    }

    @Test
    public void liveOnlySkipsTheLiveSteps() {
        // With this flag set, the live row is hidden and the live category and stream steps are
        // skipped.
        AppSettings.INSTANCE.setLiveOnly(true);
        session("demo123");
        ImportActivity screen = open(null, new ArrayList<>());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_live).getVisibility());
        runToDashboard(screen);

        assertEquals("Movies and series are up to date", ShadowToast.getTextOfLatestToast());
        assertEquals("[201, 202, 203]", ids("movie"));
        assertEquals("[301, 302]", ids("series"));
        assertEquals("[]", ids("live"));
        assertEquals("[]", categoryIds("live"));
        // The order is movie categories, movie streams, series categories, series, live
        // categories, live streams, recent movies. Only the two live entries stay 0.
        assertEquals("[1, 1, 1, 1, 0, 0, 1]", statuses().toString());
    }

    /** The provider refuses the stored password (401 on every action): each step fails and the run goes on to the end. */
    @Test
    public void aFailedStepMovesOnToTheNext() {
        // The stored password no longer matches the account, so the server refuses each request.
        session("changed");
        List<String> seen = new ArrayList<>();
        runToDashboard(open(null, seen));

        assertTrue(seen.toString(), seen.contains(LIVE + "|Now updating Live TV. \nPlease wait…"));
        // Every fetch step reports 0 while the recent-movies flag still reads 1, even though no
        // movies were stored.
        assertEquals("[0, 0, 0, 0, 0, 0, 1]", statuses().toString());
        assertEquals("[]", ids("movie"));
        assertEquals("[]", ids("backdrop"));
    }

    /** The dashboard's refresh control on Movies: only the movies are fetched again, with their own toast. */
    @Test
    public void movieRefreshFetchesOnlyMoviesWithItsOwnToast() {
        session("demo123");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The refresh control stays hidden until a section such as Movies is selected.
        assertEquals(View.GONE, dashboard.findViewById(R.id.btn_dash_refresh).getVisibility());
        dashboard.findViewById(R.id.btn_dash_movies).performClick();
        dashboard.findViewById(R.id.btn_dash_refresh).performClick();
        assertTrue(dashboard.isFinishing());
        Intent intent = TestEnv.nextStarted();
        // The extra keeps its leading space exactly as the dashboard sends it.
        assertEquals(" drop only movie", intent.getStringExtra("type"));
        List<String> seen = new ArrayList<>();
        runToDashboard(open(intent, seen));

        // The other sections' rows read "Completed" while the movies update.
        assertEquals(MOVIES.replace("Waiting", "Completed") + "|Now updating Movies. \nPlease wait…", seen.get(0));
        assertEquals("Movies refreshed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("[201, 202, 203]", ids("movie"));
        assertEquals("[]", ids("series"));
        assertEquals("[]", ids("live"));
    }

    /**
     * This order fixes the field order in rows() and in the MOVIES, SERIES and LIVE constants.
     */
    private static final int[] ROWS = {R.id.tv_movie_status, R.id.tv_series_status, R.id.tv_live_status, R.id.tv_message};

    /** Opens the import screen; seen gets its rows and message as set in onViewCreated and at every change after. */
    private static ImportActivity open(Intent intent, List<String> seen) {
        // Only create() runs before the callbacks are registered, so they are in place before
        // start() and resume() bring up the screen.
        ActivityController<ImportActivity> c = Robolectric.buildActivity(ImportActivity.class, intent).create();
        // The false argument limits the callbacks to fragments of this manager, not child
        // fragments.
        c.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                seen.add(rows(v));
                // One watcher serves all four text views, and every change to any of them adds a
                // full snapshot. A step that changes two rows therefore leaves a half-updated
                // snapshot in between, which is why the tests look up exact full strings.
                TextWatcher watcher = new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int a, int b, int d) {}
                    public void onTextChanged(CharSequence s, int a, int b, int d) {}
                    public void afterTextChanged(Editable e) {
                        seen.add(rows(v));
                    }
                };
                for (int id : ROWS) ((TextView) v.findViewById(id)).addTextChangedListener(watcher);
            }
        }, false);
        return c.start().resume().visible().get();
    }

    private static void runToDashboard(ImportActivity screen) {
        // peekNextStartedActivity does not consume the started intent, so TestEnv.follow can still
        // take it afterwards.
        TestEnv.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(TestEnv.follow(DashboardActivity.class) != null);
    }

    private static String rows(View root) {
        StringBuilder b = new StringBuilder();
        // The separator goes only before fields after the first, so four rows give three "|"
        // characters.
        for (int id : ROWS) b.append(b.length() == 0 ? "" : "|").append(((TextView) root.findViewById(id)).getText());
        return b.toString();
    }

    /** A stored session on the demo account's server (s2) with the given password. */
    private static void session(String password) {
        AppPreferences p = AppPreferences.instance;
        // The demo account's server lives under the s2/ path of the local server's base address.
        p.setUrl(TestEnv.startServer() + "s2/");
        p.setUsername("demo");
        p.setPassword(password);
    }

    private static List<String> statuses() {
        AppSettings s = AppSettings.INSTANCE;
        return List.of(s.getVodCategoriesStatus(), s.getVodStreamsStatus(), s.getSeriesCategoriesStatus(), s.getSeriesStatus(),
                s.getLiveCategoriesStatus(), s.getLiveStreamsStatus(), s.getRecentMoviesStatus());
    }

    private static String categoryIds(String type) {
        Set<String> out = new TreeSet<>();
        // A TreeSet sorts the ids and drops duplicates, so a category stored twice is listed once.
        for (CategoryModel c : ContentRepository.companion.getInstance().getCategories(type)) out.add(c.getCategoryId());
        return out.toString();
    }

    private static String ids(String type) {
        List<String> out = new ArrayList<>();
        for (StreamDataModel m : ContentRepository.companion.getInstance().getStreams("-1", type, type))
            out.add(m.getStreamId() == null || m.getStreamId().isEmpty() ? m.getSeriesId() : m.getStreamId());
        return new TreeSet<>(out).toString();
    }

    private static StreamDataModel backdrop(String id) {
        for (StreamDataModel m : ContentRepository.companion.getInstance().getStreams("-1", "backdrop", "backdrop"))
            if (id.equals(m.getStreamId()) || id.equals(m.getSeriesId())) return m;
        // Throwing here fails the test with the missing id rather than a NullPointerException
        // later.
        throw new AssertionError("no backdrop " + id);
    }
}
