/*
 * Opens movies from the dashboard and checks their detail screen: the info panel, similar movies,
 * play and trailer intents, download and playlist, the favourite toggle, the error state and the
 * cut description. openRow selects a dashboard section, lays out the list until the titled row
 * appears, taps it and follows the started activity. open() then waits for the progress view to
 * hide. @Before clears AppUtils' static last-click time through reflection so the first tap of
 * each test is not treated as a double tap.
 */
package com.zenvizo.xtreamproiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
import com.zenvizo.xtreamproiptv.activities.YouTubePlayerActivity;
import com.zenvizo.xtreamproiptv.database.AppPreferences;
import com.zenvizo.xtreamproiptv.database.ContentRepository;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.MyMoviePlayerActivity;
import com.zenvizo.xtreamproiptv.utils.AppUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 6: a movie opened from the dashboard, with its details, similar movies and actions. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest {
    @After
    public void letBackgroundWorkFinish() {
        TestEnv.settle();
    }


    /** The double-tap guard is process state; a fresh run starts without an earlier tap. */
    @Before
    public void freshProcess() throws Exception {
        // The field is static, so setLong takes null as its target. The value -1 means no tap has
        // been recorded.
        java.lang.reflect.Field last = AppUtils.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        last.setLong(null, -1L);
    }

    /** Opens the dashboard section and taps the stream row titled [title]; returns the screen it opens. */
    static <T extends Activity> T openRow(DashboardActivity dash, int section, String title, Class<T> cls) {
        dash.findViewById(section).performClick();
        RecyclerView rv = dash.findViewById(R.id.rv_dash_streams);
        View[] row = new View[1];
        TestEnv.waitFor(() -> {
            // The list has no real window, so it is measured and laid out each time the wait
            // polls. Rows appear only after data arrives and layout creates children.
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 4000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView t = rv.getChildAt(i).findViewById(R.id.tv_title);
                // There is no break, so if several rows share the title, the last one wins.
                if (t != null && title.contentEquals(t.getText())) row[0] = rv.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
        return TestEnv.follow(cls);
    }

    private static MovieDetailActivity open(String title) {
        MovieDetailActivity md = openRow(TestEnv.loginAndImport("1234567890"), R.id.btn_dash_movies, title, MovieDetailActivity.class);
        // The progress view hides once loading ends.
        TestEnv.waitFor(() -> md.findViewById(R.id.progress_content).getVisibility() == View.GONE);
        return md;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String titles(RecyclerView rv) {
        rv.measure(0, 0);
        // Only rows that fit in 800 pixels are laid out and listed. Each title is followed by ";",
        // so one similar movie gives "Night Harbour;".
        rv.layout(0, 0, 1080, 800);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) b.append(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText()).append(';');
        return b.toString();
    }

    @Test
    public void movieRowShowsDetailsSimilarMoviesAndPlays() {
        MovieDetailActivity md = open("Iron Courier");
        md.findViewById(R.id.ll_info).performClick();
        List<String> texts = TestEnv.texts(md);
        for (String t : new String[]{"Iron Courier", "Cy Dunn", "01:50:00", "2021-05-01", "Ann Lee, Bo Park", "A courier races the clock."})
            assertTrue(t + " in " + texts, texts.contains(t));
        // Similar: the other movie of category 10, not the movie itself, not category 11's.
        assertEquals("Night Harbour;", titles(md.findViewById(R.id.rv_similar)));

        md.findViewById(R.id.ll_play).performClick();
        Intent play = TestEnv.nextStarted();
        assertEquals(MyMoviePlayerActivity.class.getName(), play.getComponent().getClassName());
        // The play intent carries the movie model, the type "movie" and its category, 10.
        assertEquals("201", ((StreamDataModel) play.getParcelableExtra("model")).getStreamId());
        assertEquals("movie", play.getStringExtra("type"));
        assertEquals("10", play.getStringExtra("category_id"));

        md.findViewById(R.id.ll_watch_tailler).performClick();
        Intent trailer = TestEnv.nextStarted();
        assertEquals(YouTubePlayerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", trailer.getStringExtra("youtube_trailer"));
    }

    @Test
    public void downloadRequestsTheMovieFileAndPlaylistStoresIt() {
        MovieDetailActivity md = open("Iron Courier");
        md.findViewById(R.id.ll_download).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> true);
        // The system answers the storage permission request: granted.
        String[] asked = shadowOf(md).getLastRequestedPermission().requestedPermissions;
        // Request code 101 is answered with 0, PERMISSION_GRANTED, for both requested permissions.
        md.onRequestPermissionsResult(101, asked, new int[]{0, 0});
        ShadowDownloadManager dm = shadowOf((DownloadManager) md.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
        // The file URL is the server path s2/, then movie, username, password, and the stream id
        // with .mp4.
        assertTrue(request.getUri().toString().endsWith("s2/movie/demo/demo123/201.mp4"));
        // The destination is the title under Downloads, with the space encoded as %20.
        assertTrue(request.getDestination().toString().endsWith("/Downloads/Iron%20Courier"));

        md.findViewById(R.id.ll_add_playlist).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Weekend");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> true);
        // Playlist entries are stored as streams of type "playlist".
        List<StreamDataModel> stored = new ContentRepository(md).getStreamsByType("playlist");
        assertEquals(1, stored.size());
        assertEquals("201", stored.get(0).getStreamId());
    }

    @Test
    public void favouriteTogglesInStorageAndIcon() {
        MovieDetailActivity md = open("Iron Courier");
        StreamDataModel movie = md.getIntent().getParcelableExtra("model");
        ImageView heart = md.findViewById(R.id.iv_favourite);
        md.findViewById(R.id.ll_heart_favourite).performClick();
        assertTrue(new ContentRepository(md).checkStreamExists(movie, "favourite"));
        // getCreatedFromResId tells which drawable resource the heart icon was last set from.
        assertEquals(R.drawable.ic_heart_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());
        md.findViewById(R.id.ll_heart_favourite).performClick();
        assertFalse(new ContentRepository(md).checkStreamExists(movie, "favourite"));
        assertEquals(R.drawable.ic_heart_unselected, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(md.getString(R.string.dlg_removed_favourite), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedInfoLoadShowsTheErrorText() {
        DashboardActivity dash = TestEnv.loginAndImport("1234567890");
        // The password changes after the import, so only the detail request is refused.
        AppPreferences.instance.setPassword("changed"); // the server now refuses the account
        MovieDetailActivity md = openRow(dash, R.id.btn_dash_movies, "Iron Courier", MovieDetailActivity.class);
        TestEnv.waitFor(() -> shown(md, R.id.tv_load_error));
        assertFalse(shown(md, R.id.ll_content));
        assertFalse(shown(md, R.id.progress_content));
    }

    @Test
    public void similarTapSwapsMovieAndLongDescriptionIsCut() {
        MovieDetailActivity md = open("Iron Courier");
        RecyclerView similar = md.findViewById(R.id.rv_similar);
        // Calling titles() lays out the list so child 0 exists to click.
        titles(similar);
        similar.getChildAt(0).performClick();
        TestEnv.waitFor(() -> "Eve Hart".contentEquals(((TextView) md.findViewById(R.id.tv_director)).getText()));
        TextView desc = md.findViewById(R.id.tv_description);
        String text = desc.getText().toString();
        // The description is cut to 160 characters, then "...view more" is added: 160 + 12 = 172.
        assertEquals(160 + "...view more".length(), text.length());
        assertTrue(text.startsWith("When the harbour lights go out") && text.endsWith("...view more"));
        // The span search starts at 163, after the 160 characters and "...", so it finds the "view
        // more" link.
        ClickableSpan[] more = ((Spanned) desc.getText()).getSpans(163, text.length(), ClickableSpan.class);
        more[0].onClick(desc);
        // Clicking the link shows the full text followed by "show less".
        assertTrue(desc.getText().toString().endsWith("closes in on the town.show less"));
        // Night Harbour has no trailer: the button is hidden and asking anyway says so.
        assertFalse(shown(md, R.id.ll_watch_tailler));
        // performClick still reaches the hidden button, which answers with the no-trailer toast.
        md.findViewById(R.id.ll_watch_tailler).performClick();
        assertEquals(md.getString(R.string.no_trailer_error), ShadowToast.getTextOfLatestToast());
    }
}
