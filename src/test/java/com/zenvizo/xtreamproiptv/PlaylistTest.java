/*
 * Checks playlists from end to end, plus the parental-control category list built by
 * StreamCatViewModel. One test fills a playlist through the movie details' dialog; another writes
 * playlists straight into ContentRepository; a third locks categories in ParentalControlDatabase.
 * Each then reopens the relevant screen or view model and checks what it lists. The helpers open a
 * dashboard section and wait until its loading ends. They lay lists out at a fixed size so rows
 * exist as children, and they read one TextView from each row.
 */
package com.zenvizo.xtreamproiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
import com.zenvizo.xtreamproiptv.database.ContentRepository;
import com.zenvizo.xtreamproiptv.database.ParentalControlDatabase;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.MyMoviePlayerActivity;
import com.zenvizo.xtreamproiptv.repository.LiveRepository;
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: playlists, and the view model's parental-control list. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    @After
    public void letBackgroundWorkFinish() {
        TestEnv.settle();
    }


    @Test
    public void aMovieAddedToANewPlaylistIsListedAndOpensFromThere() {
        // With no playlist stored yet, the first dialog asks for a name in a text field.
        DashboardActivity d = TestEnv.loginAndImport("1234567890");
        // A new playlist named in the dialog, then a second movie added by picking that playlist.
        AlertDialog dialog = addToPlaylist(d, 0);
        ((EditText) shadowOf(dialog).getView()).setText("Weekend");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second time, the dialog lists existing playlists, and item 0 is the one just
        // created.
        shadowOf(addToPlaylist(d, 1)).clickOnItem(0);

        open(d, R.id.btn_dash_playlists);
        // The playlists section lists the new playlist as a category.
        assertEquals(Arrays.asList("Weekend"), names(list(d, R.id.rv_dash_categories)));
        RecyclerView rows = list(d, R.id.rv_dash_streams);
        // Both movies added, rows 0 and 1 of the Movies section, appear under it.
        assertEquals(Arrays.asList("Iron Courier", "Night Harbour"), titles(rows));
        rows.getChildAt(1).performClick();
        Intent opened = TestEnv.nextStarted();
        assertEquals(MovieDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("playlist", opened.getStringExtra("type"));
        StreamDataModel model = opened.getParcelableExtra("model");
        // The opened movie carries the id of the first stored playlist category, the one just
        // created.
        assertEquals(ContentRepository.companion.getInstance().getCategories("playlist_category").get(0).getCategoryId(),
                model.getPlaylistCategoryId());

        // The details' playlist branch: the other playlist item is the similar movie; play keeps the type.
        MovieDetailActivity details = Robolectric.buildActivity(MovieDetailActivity.class, opened).setup().get();
        // In the playlist branch, the similar list holds the playlist's other movie, so there is
        // exactly one.
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.rv_similar)).getAdapter().getItemCount());
        // Two seconds pass before the play click so the tap guard does not swallow it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        details.findViewById(R.id.ll_play).performClick();
        Intent play = TestEnv.nextStarted();
        assertEquals(MyMoviePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("playlist", play.getStringExtra("type"));
        // The playlist id also travels to the player as its category id.
        assertEquals(model.getPlaylistCategoryId(), play.getStringExtra("category_id"));
    }

    @Test
    public void anEmptyPlaylistIsNotListed() {
        DashboardActivity d = TestEnv.loginAndImport("1234567890");
        ContentRepository repo = ContentRepository.companion.getInstance();
        // Two playlists are written directly, but only one will get a movie.
        repo.insertCategories(new ArrayList<>(Arrays.asList(playlist("e1", "Empty"), playlist("k1", "Kept"))), "playlist_category", false);
        // The first imported movie is used as the playlist item.
        StreamDataModel movie = repo.getStreams("-1", "movie", "movie").get(0);
        movie.setPlaylistCategoryId("k1");
        repo.addStream(movie, "playlist");
        open(d, R.id.btn_dash_playlists);
        // A playlist with no items is left out of the list.
        assertEquals(Arrays.asList("Kept"), names(list(d, R.id.rv_dash_categories)));
        // With its only item removed, no playlist is listed.
        repo.removeStream(movie, "playlist");
        open(d, R.id.btn_dash_playlists);
        // With no playlist left, the list has no rows and the empty label shows instead.
        assertEquals(0, list(d, R.id.rv_dash_categories).getChildCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_dash_empty).getVisibility());
    }

    @Test
    public void parentalControlListMarksTheLockedCategories() {
        TestEnv.loginAndImport("1234567890");
        // One live category and one movie category are locked; only the live one belongs in the
        // live list.
        ParentalControlDatabase.getInstance().lockCategory("2", "live");
        ParentalControlDatabase.getInstance().lockCategory("1", "movie");
        StreamCatViewModel vm = new StreamCatViewModel(new LiveRepository());
        vm.loadParentalControlCategory("live", null, true);
        // The categories arrive through the view model's live value, so the test waits until it is
        // set.
        TestEnv.waitFor(() -> vm.getCategories().getValue() != null);
        List<String> marked = new ArrayList<>();
        for (CategoryModel c : vm.getCategories().getValue()) marked.add(c.getCategoryName() + "=" + c.isSelected());
        // Each category is written as name=selected; only the locked live category is marked.
        assertEquals(Arrays.asList("News=false", "Late Night=true"), marked);
    }

    // --- helpers ---

    /** Opens the row's movie from the Movies section and clicks "add to playlist": gives the dialog. */
    private static AlertDialog addToPlaylist(DashboardActivity d, int row) {
        // The Movies section is reopened each time, so the row index counts from its first movie.
        open(d, R.id.btn_dash_movies);
        list(d, R.id.rv_dash_streams).getChildAt(row).performClick();
        MovieDetailActivity details = TestEnv.follow(MovieDetailActivity.class);
        details.findViewById(R.id.ll_add_playlist).performClick();
        // One idle pass lets the details screen show its dialog.
        TestEnv.waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static CategoryModel playlist(String id, String name) {
        CategoryModel c = new CategoryModel();
        c.setCategoryId(id);
        c.setCategoryName(name);
        return c;
    }

    private static void open(DashboardActivity d, int button) {
        d.findViewById(button).performClick();
        // Loading is over when the progress view is gone and either the streams list has an
        // adapter or the empty label is shown.
        TestEnv.waitFor(() -> d.findViewById(R.id.dash_progress).getVisibility() == View.GONE
                && (list(d, R.id.rv_dash_streams).getAdapter() != null || d.findViewById(R.id.tv_dash_empty).getVisibility() == View.VISIBLE));
    }

    private static RecyclerView list(DashboardActivity d, int id) {
        return TestEnv.laidOut(d, id);
    }

    private static List<String> names(RecyclerView rv) {
        return column(rv, R.id.tv_row_name);
    }

    private static List<String> titles(RecyclerView rv) {
        return column(rv, R.id.tv_title);
    }

    /**
     * Reads the given TextView from each laid-out row, in row order.
     */
    private static List<String> column(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }
}
