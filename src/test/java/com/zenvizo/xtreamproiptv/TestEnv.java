package com.zenvizo.xtreamproiptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.ImportActivity;
import com.zenvizo.xtreamproiptv.activities.LoginActivity;

import org.robolectric.RuntimeEnvironment;

import com.zenvizo.xtreamproiptv.database.AppSettings;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared by the tests and the start command: the stand-in server, waiting, and screen helpers. */
public final class TestEnv {
    private static StubServer server;

    private TestEnv() {}

    /** Starts the stand-in server once per JVM and points the app's panel setting at it. */
    public static String startServer() {
        // Port 0 takes any free port. The server is kept and reused by later calls.
        if (server == null) server = StubServer.start(0);
        // Set on every call, not only the first, so each test points the app at the server.
        AppSettings.INSTANCE.setPanelUrl(server.baseUrl() + "panel/");
        return server.baseUrl();
    }

    /** The user's way in: types the code on the login screen, follows the import to the dashboard. */
    public static DashboardActivity loginAndImport(String code) {
        startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_activation_code)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        follow(ImportActivity.class);
        return follow(DashboardActivity.class);
    }

    /** Runs the main looper, letting background threads post back, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        // The limit is wall-clock time, 15 s, not looper time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // idle runs what is due now without moving the looper clock.
                shadowOf(Looper.getMainLooper()).idle();
                // A null result counts as false.
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                // The sleep gives background threads time to post back.
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs what background work still posts to the main looper until it has been quiet for half a
     * second, so that no answer meant for this test's screens lands in the next test.
     */
    public static void settle() {
        // The quiet mark restarts whenever something ran. The loop ends after 500 ms with nothing
        // run, or after 10 s in all.
        long quiet = System.currentTimeMillis();
        long end = quiet + 10000;
        while (System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quiet > 500) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                return;
            }
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the class and creates it from that intent. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = nextStarted();
            while (i != null && !cls.getName().equals(i.getComponent().getClassName())) i = nextStarted();
            found[0] = i;
            return i != null;
        });
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** A list laid out at a fixed size, so that its rows are its children. */
    public static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // An exact 1000 by 4000 px size, so rows up to that height get laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    /** The texts of the shown TextViews (buttons and fields included) of an activity's window. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The same under any window's root (a dialog's, say). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden or gone view is skipped with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are left out.
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
