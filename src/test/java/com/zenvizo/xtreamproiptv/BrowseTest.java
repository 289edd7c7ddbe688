/*
 * Robolectric tests that log in, import the catalogue and then drive DashboardActivity as a user
 * would. Each test presses a section button, picks categories, and reads the laid-out category and
 * stream rows as flattened text lists. Row taps are checked through the intent TestEnv.nextStarted
 * returns, and long-presses through the latest AlertDialog's items. Tests also seed state through
 * ContentRepository, AppDatabase, LiveRepository and AppSettings before opening a section. The
 * helpers open, pickCategory and option all end in settle, so every assertion reads rows only
 * after the dashboard has finished reloading.
 */
package com.zenvizo.xtreamproiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.activities.CatchUpActivity;
import com.zenvizo.xtreamproiptv.adapters.BaseStreamViewHolder;
import com.zenvizo.xtreamproiptv.adapters.StreamAdapterListener;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity;
import com.zenvizo.xtreamproiptv.database.AppDatabase;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.database.ContentRepository;
import com.zenvizo.xtreamproiptv.models.EpgModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;
import com.zenvizo.xtreamproiptv.repository.LiveRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Jobs 4 and 5: the dashboard's sections, categories and stream rows, after an import from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Runs after every test, so background work a test started is drained before the next test
     * begins.
     */
    @After
    public void letBackgroundWorkFinish() {
        TestEnv.settle();
    }


    @Test
    public void aChosenCategoryListsItsStreams() {
        // Each test begins from this call, which returns the dashboard after login and the
        // catalogue import.
        DashboardActivity d = TestEnv.loginAndImport("1234567890");
        open(d, R.id.btn_dash_live);
        // texts flattens each category row into its name followed by its count, so "All", "3" is
        // the All row with three streams.
        assertEquals(Arrays.asList("All", "3", "News", "2", "Late Night", "1"), texts(list(d, R.id.rv_dash_categories)));
        pickCategory(d, "News");
        // Channel number, name and the current programme from the server's short EPG, as each row's answer arrives.
        List<String> rows = Arrays.asList("1", "Stub News", "News Now", "2", "Stub Sports", "Live Football");
        // Rows show the "No program found" placeholder until their short-EPG answer arrives, so
        // this waits until every visible row has its answer.
        TestEnv.waitFor(() -> !texts(streams(d)).contains("No program found"));
        assertEquals(rows, texts(streams(d)));
        // A row reused for Stub Sports before Stub News's answer came keeps Stub Sports's programme.
        StreamAdapterListener adapter = (StreamAdapterListener) streams(d).getAdapter();
        // A holder made outside the RecyclerView is bound to row 0 and then at once to row 1, as
        // recycling would do, while Stub News's request may still be pending.
        BaseStreamViewHolder row = adapter.createViewHolder(streams(d), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        TextView program = row.itemView.findViewById(R.id.textViewCurrentProgramName);
        long end = System.currentTimeMillis() + 15000;
        // Main-looper tasks are run one at a time, for up to 15 seconds, until the holder shows
        // Live Football. After each task, Stub News's late answer must never have written News Now
        // into the rebound holder.
        while (!"Live Football".contentEquals(program.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the answers one at a time
            assertNotEquals("News Now", program.getText().toString());
        }
        // Once all remaining work has run, the holder must still show the programme of the stream
        // it was last bound to.
        TestEnv.settle();
        assertEquals("Live Football", program.getText().toString());
        open(d, R.id.btn_dash_movies);
        assertEquals(Arrays.asList("All", "3", "Action", "2", "Drama", "1"), texts(list(d, R.id.rv_dash_categories)));
        // titles reads only tv_title, so counts and other texts are left out. Opening a section
        // shows its first category, All.
        assertEquals(Arrays.asList("Iron Courier", "Night Harbour", "Quiet Rooms"), titles(streams(d)));
    }

    @Test
    public void aTapOpensTheRowsScreen() {
        DashboardActivity d = TestEnv.loginAndImport("1234567890");
        open(d, R.id.btn_dash_live);
        // The section opens on All, so row 0 is the first live stream and its intent carries
        // category "-1". That is the same id this file passes to getStreams when it wants every
        // movie.
        Intent live = tap(streams(d), 0);
        assertEquals(IJKLivePlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("101", model(live).getStreamId());
        assertEquals("live", live.getStringExtra("type"));
        assertEquals("-1", live.getStringExtra("category_id"));
        open(d, R.id.btn_dash_movies);
        // Row 1 is used here because the movie rows are in title order, and the second one has
        // stream id 202.
        Intent movie = tap(streams(d), 1);
        assertEquals(MovieDetailActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("202", model(movie).getStreamId());
        open(d, R.id.btn_dash_series);
        Intent series = tap(streams(d), 0);
        assertEquals(SeriesDetailActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("301", model(series).getSeriesId());
        // Catch-up lists only the categories and channels with an archive; a row opens the channel's catch-up.
        open(d, R.id.btn_dash_catch_up);
        // Only News has a channel with an archive, so the catch-up list has a single category with
        // one stream and no All count.
        assertEquals(Arrays.asList("All", "News", "1"), texts(list(d, R.id.rv_dash_categories)));
        assertEquals(Arrays.asList("Stub News"), titles(streams(d)));
        Intent catchUp = tap(streams(d), 0);
        assertEquals(CatchUpActivity.class.getName(), catchUp.getComponent().getClassName());
        assertEquals("101", catchUp.getStringExtra("stream_id"));
    }

    @Test
    public void aChannelRowShowsHowFarTheProgrammeOnNowIs() {
        DashboardActivity d = TestEnv.loginAndImport("1234567890");
        // Waiting for the guide import to finish makes the deleteAllEpg and insertEpg calls below
        // act on the finished guide.
        TestEnv.waitFor(() -> AppSettings.INSTANCE.isEpgImported());
        // With this setting on, channel rows take their current programme from the stored guide
        // instead of a server request.
        AppSettings.INSTANCE.setEpgInDatabase(true);
        long now = System.currentTimeMillis();
        EpgModel show = new EpgModel();
        show.setChannelId("news.stub");
        show.setTitle("Mid Show");
        // The programme began 45 minutes ago and ends in 15, so it runs 60 minutes with 45 gone:
        // 45 / 60 = 75 percent.
        show.setStart(xmltv(now - 45 * 60000));
        show.setStop(xmltv(now + 15 * 60000));
        // Only this one programme is left for news.stub, the guide channel that row 0 (Stub News)
        // is expected to read.
        new LiveRepository().deleteAllEpg();
        new LiveRepository().insertEpg(Arrays.asList(show));
        open(d, R.id.btn_dash_live);
        View row = streams(d).getChildAt(0);
        assertEquals("Mid Show", ((TextView) row.findViewById(R.id.textViewCurrentProgramName)).getText().toString());
        // Three quarters of the programme are over.
        assertEquals(75, ((ProgressBar) row.findViewById(R.id.progressTimeLine)).getProgress(), 1);
    }

    @Test
    public void specialCategoriesComeInTheViewModelsOrder() {
        DashboardActivity d = TestEnv.loginAndImport("1234567890");
        ContentRepository repo = ContentRepository.companion.getInstance();
        // Listed with "-1", all three movies come back. Items 0, 1 and 2 are Iron Courier, Night
        // Harbour and Quiet Rooms, as the later assertions show.
        ArrayList<StreamDataModel> movies = repo.getStreams("-1", "movie", "movie");
        AppDatabase.getInstance().insertRecentWatch(movies.get(0), "movie");
        repo.addStream(movies.get(1), "favourite");
        StreamDataModel loose = movies.get(2);
        // The third model gets a new id and a category id that no server category has. Added as a
        // movie, it raises All to 4 and lands in Uncategorized, while Drama keeps its single
        // stream.
        loose.setStreamId("299");
        loose.setName("Loose Reel");
        loose.setCategoryId("99");
        repo.addStream(loose, "movie");
        open(d, R.id.btn_dash_movies);
        // The order asserted is All, then Recent Watch and Favourites, then the server categories,
        // then Uncategorized last.
        assertEquals(Arrays.asList("All", "4", "Recent Watch", "1", "Favourites", "1", "Action", "2", "Drama", "1",
                "Uncategorized", "1"), texts(list(d, R.id.rv_dash_categories)));
        pickCategory(d, "Recent Watch");
        assertEquals(Arrays.asList("Iron Courier"), titles(streams(d)));
        pickCategory(d, "Favourites");
        assertEquals(Arrays.asList("Night Harbour"), titles(streams(d)));
        pickCategory(d, "Uncategorized");
        assertEquals(Arrays.asList("Loose Reel"), titles(streams(d)));
    }

    @Test
    public void aSectionWithoutItemsShowsNoCategories() {
        DashboardActivity d = TestEnv.loginAndImport("1234567890");
        // With every series removed, the section has no category rows at all, and the empty text
        // is shown instead.
        ContentRepository.companion.getInstance().deleteStreams("series");
        open(d, R.id.btn_dash_series);
        assertEquals(0, list(d, R.id.rv_dash_categories).getChildCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_dash_empty).getVisibility());
    }

    @Test
    public void theOptionsAddAndRemoveAFavourite() {
        DashboardActivity d = TestEnv.loginAndImport("1234567890");
        open(d, R.id.btn_dash_movies);
        assertEquals(View.GONE, heart(streams(d), 0));
        // option long-presses row 0 and picks item 0. The label it returns shows the action taken,
        // and the heart and the Favourites category follow that action.
        assertEquals("Add to favourites", option(streams(d), 0, 0));
        assertEquals(View.VISIBLE, heart(streams(d), 0));
        assertEquals(Arrays.asList("All", "3", "Favourites", "1", "Action", "2", "Drama", "1"),
                texts(list(d, R.id.rv_dash_categories)));
        // The same item now reads as the opposite action, so one dialog entry toggles the
        // favourite in both directions.
        assertEquals("Remove from favourites", option(streams(d), 0, 0));
        assertEquals(View.GONE, heart(streams(d), 0));
        assertFalse(texts(list(d, R.id.rv_dash_categories)).contains("Favourites"));
    }

    @Test
    public void theParentalScreenLocksACategoryThatThenAsksThePin() {
        DashboardActivity d = TestEnv.loginAndImport("1234567890");
        open(d, R.id.btn_dash_live);
        // The parental screen lists only the two live categories, News and Late Night, without
        // All.
        RecyclerView boxes = parentalBoxes(d);
        ParentalControlActivity p = (ParentalControlActivity) boxes.getContext();
        CheckBox news = (CheckBox) boxes.getChildAt(0);
        CheckBox lateNight = (CheckBox) boxes.getChildAt(1);
        assertEquals("News", news.getText().toString());
        assertEquals("Late Night", lateNight.getText().toString());
        assertFalse(news.isChecked() || lateNight.isChecked());
        news.performClick();
        lateNight.performClick();
        // Late Night is ticked and then unticked, so only News should stay locked.
        lateNight.performClick();
        // The first save has no PIN typed yet and is refused with a toast. The second save, with
        // 4321 typed, is accepted.
        p.findViewById(R.id.btn_parental_save).performClick();
        assertEquals("Type a PIN first.", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.et_parental_pin)).setText("4321");
        p.findViewById(R.id.btn_parental_save).performClick();
        assertEquals("PIN saved.", ShadowToast.getTextOfLatestToast());
        // The screen is closed and opened again, so the ticks below must come from the saved
        // state.
        p.finish();
        // Opened again, the screen shows the locks.
        boxes = parentalBoxes(d);
        assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked() && !((CheckBox) boxes.getChildAt(1)).isChecked());
        ((ParentalControlActivity) boxes.getContext()).finish();
        // Back on the dashboard: News is locked, Late Night (ticked, then unticked) is not.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(d);
        RecyclerView cats = list(d, R.id.rv_dash_categories);
        assertEquals(View.VISIBLE, cats.getChildAt(1).findViewById(R.id.iv_row_lock).getVisibility());
        assertEquals(View.GONE, cats.getChildAt(2).findViewById(R.id.iv_row_lock).getVisibility());
        // Stream row 0 is locked, so a wrong PIN starts nothing and the right one starts the
        // player.
        assertNull(pin(streams(d), "1111"));
        assertEquals(IJKLivePlayerActivity.class.getName(), pin(streams(d), "4321").getComponent().getClassName());
    }

    @Test
    public void removeFromRecentDropsTheRow() {
        DashboardActivity d = TestEnv.loginAndImport("1234567890");
        ArrayList<StreamDataModel> movies = ContentRepository.companion.getInstance().getStreams("-1", "movie", "movie");
        AppDatabase.getInstance().insertRecentWatch(movies.get(0), "movie");
        AppDatabase.getInstance().insertRecentWatch(movies.get(2), "movie");
        open(d, R.id.btn_dash_movies);
        pickCategory(d, "Recent Watch");
        // Recent Watch lists the most recently inserted movie first, so Quiet Rooms comes before
        // Iron Courier.
        assertEquals(Arrays.asList("Quiet Rooms", "Iron Courier"), titles(streams(d)));
        // Row 1 is Iron Courier, and item 1 of its long-press dialog removes it from recently
        // watched.
        longPress(streams(d), 1);
        assertEquals("Remove from recently watched", shadowOf(dialog()).getItems()[1].toString());
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(1, streams(d).getAdapter().getItemCount());
        assertEquals(1, AppDatabase.getInstance().getRecentWatchCount("movie"));
        // Removing the row also leaves no stored watch time for movie 201.
        assertFalse(AppDatabase.getInstance().hasMovieWatchTime("201"));
    }

    // --- helpers ---

    private static String xmltv(long millis) {
        // Gives XMLTV-style text: the UTC wall clock from year down to second, a space, then the
        // numeric offset, which is "+0000" here.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Opens a section and waits for its first category's streams (or the empty text). */
    private static void open(DashboardActivity d, int button) {
        d.findViewById(button).performClick();
        settle(d);
    }

    private static void settle(DashboardActivity d) {
        // Both conditions are needed: the progress bar must be gone, and then either the streams
        // list has an adapter or, for a section without items, the empty text is shown.
        TestEnv.waitFor(() -> d.findViewById(R.id.dash_progress).getVisibility() == View.GONE
                && (list(d, R.id.rv_dash_streams).getAdapter() != null || d.findViewById(R.id.tv_dash_empty).getVisibility() == View.VISIBLE));
    }

    private static void pickCategory(DashboardActivity d, String name) {
        RecyclerView cats = list(d, R.id.rv_dash_categories);
        // Only laid-out rows are searched. A category not on screen, or a misspelt name, ends in
        // an AssertionError.
        for (int i = 0; i < cats.getChildCount(); i++) {
            View row = cats.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_row_name)).getText().toString())) {
                row.performClick();
                settle(d);
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    private static RecyclerView list(DashboardActivity d, int id) {
        return TestEnv.laidOut(d, id);
    }

    private static RecyclerView streams(DashboardActivity d) {
        return list(d, R.id.rv_dash_streams);
    }

    private static List<String> texts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Each row's subtree is walked depth-first, so texts come out in layout order.
        for (int i = 0; i < rv.getChildCount(); i++) collect(rv.getChildAt(i), out);
        return out;
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Every row is expected to have a tv_title view; a row without one would make this fail.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        return out;
    }

    /** The shown texts of a row, the letter logo and the "no programme" placeholder left out. */
    private static void collect(View v, List<String> out) {
        // A hidden view ends the walk for its whole subtree, so placeholders that are present but
        // not shown are never collected.
        if (v.getVisibility() != View.VISIBLE) return;
        // The letter-logo TextView and empty TextViews are skipped, so rows without artwork or
        // programme text add nothing to the list.
        if (v instanceof TextView && v.getId() != R.id.tvLogo && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static Intent tap(RecyclerView rv, int row) {
        rv.getChildAt(row).performClick();
        // The condition holds at once, so this call is used only for what TestEnv.waitFor runs
        // before its first check.
        TestEnv.waitFor(() -> true);
        // This gives the intent the click started; pin reads null here as no screen started.
        return TestEnv.nextStarted();
    }

    private static StreamDataModel model(Intent i) {
        return i.getParcelableExtra("model");
    }

    private static int heart(RecyclerView rv, int row) {
        return rv.getChildAt(row).findViewById(R.id.iv_heart).getVisibility();
    }

    private static void longPress(RecyclerView rv, int row) {
        rv.getChildAt(row).performLongClick();
        TestEnv.waitFor(() -> true);
    }

    private static AlertDialog dialog() {
        // This is the most recent AlertDialog shown, either the long-press options list or the PIN
        // prompt.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Long-presses the row, clicks the option and waits for the lists to reload; gives the option's label. */
    private static String option(RecyclerView rv, int row, int item) {
        longPress(rv, row);
        // The label is read before the click, because the click itself triggers a reload of the
        // lists.
        String label = shadowOf(dialog()).getItems()[item].toString();
        shadowOf(dialog()).clickOnItem(item);
        // The stream list's context is cast to DashboardActivity, so this helper only works on
        // dashboard lists.
        settle((DashboardActivity) rv.getContext());
        return label;
    }

    /** Presses the dashboard's parental-control button and gives the new screen's category boxes. */
    private static RecyclerView parentalBoxes(DashboardActivity d) {
        d.findViewById(R.id.btn_dash_parental).performClick();
        ParentalControlActivity p = TestEnv.follow(ParentalControlActivity.class);
        // The wait ends once exactly two category boxes are laid out, matching the two live
        // categories the test expects.
        TestEnv.waitFor(() -> TestEnv.laidOut(p, R.id.rv_parental_categories).getChildCount() == 2);
        return TestEnv.laidOut(p, R.id.rv_parental_categories);
    }

    /** Taps the first row, answers the PIN dialog, and gives the started screen (null: none). */
    private static Intent pin(RecyclerView rv, String typed) {
        rv.getChildAt(0).performClick();
        TestEnv.waitFor(() -> true);
        AlertDialog pin = dialog();
        // No screen may start before a PIN is given; a row that opened without asking would fail
        // here.
        assertTrue(pin.isShowing());
        assertNull(TestEnv.nextStarted());
        ((EditText) shadowOf(pin).getView()).setText(typed);
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> true);
        return TestEnv.nextStarted();
    }
}
