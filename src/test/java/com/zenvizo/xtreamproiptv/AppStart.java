/*
 * Drives the app end to end in one Robolectric test, keeping every opened activity as an
 * ActivityController on the static screens stack, whose top current() takes as the shown screen.
 * launch pushes LoginActivity, and followStarted drains TestEnv.nextStarted, pushing a controller
 * for each started intent and answering permission prompts, so the stack follows the app's
 * navigation. Each tap step finds its target in the showing dialog or else the current window,
 * acts, waits, then saves and prints the result through show and save.
 */
package com.zenvizo.xtreamproiptv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.devcoder.dimaiptv.R;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.ImportActivity;
import com.zenvizo.xtreamproiptv.activities.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start command (see README): the stand-in server and the launcher activity under Robolectric;
 * with -Dcode=CODE it also logs in with that code and follows the import to the dashboard, and with
 * -Dtap=A,B,... it then taps those texts in turn. Each screen is saved to screenshots/ and its texts
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    /**
     * Order: server, first launch, optional login, tap steps, optional second launch; a refused
     * code returns before any tap.
     */
    @Test
    public void start() throws Exception {
        String base = TestEnv.startServer();
        System.out.println("stand-in server: " + base);
        launch();
        String code = System.getProperty("code");
        // Skipped unless a code was given and the login screen is still on top.
        if (code != null && current() instanceof LoginActivity) {
            LoginActivity login = (LoginActivity) current();
            ((EditText) login.findViewById(R.id.et_activation_code)).setText(code);
            EditText field = login.findViewById(R.id.et_activation_code);
            login.findViewById(R.id.btn_login).performClick();
            // A refused code leaves the login screen with its message (a toast or the field's error).
            TestEnv.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null || field.getError() != null);
            // Still open means refused: the field's error is printed in preference to the latest
            // toast, and the run ends.
            if (!login.isFinishing()) {
                show(login, "login-refused");
                System.out.println("  message: " + (field.getError() != null ? field.getError() : ShadowToast.getTextOfLatestToast()));
                return;
            }
            // Accepted: the screens the login opens are pushed and saved.
            followStarted();
        }
        // -Dtap="Movies,Iron Courier,Play": taps each shown text in turn (in the open dialog first)
        // and follows any screen it opens; "Hint=text" types the text into the field with that hint
        // ($base: the stand-in's address; "=text" the field without a hint), "#12" presses those
        // number keys and "(back)" the back key.
        String taps = System.getProperty("tap", "");
        // Typing steps continue before the increment, so "Url=x,Movies" saves Movies as step1.
        int step = 0;
        // Labels are split on commas, so none can contain one.
        for (String label : taps.isEmpty() ? new String[0] : taps.split(",")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            Activity current = current();
            // A closed dialog is ignored, so the step targets the activity's window.
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
            if (label.startsWith("#")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a user takes a moment
                for (char digit : label.substring(1).toCharArray()) {
                    // '3' gives KEYCODE_0 + 3, which is KEYCODE_3.
                    int key = KeyEvent.KEYCODE_0 + digit - '0';
                    current.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
                    current.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the player waits for more digits
            } else if (label.equals("(back)")) {
                current.onBackPressed();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // animations end
                while (screens.peek().get().isFinishing()) screens.pop();
                if (screens.peek().get() != current) screens.peek().pause().resume();
            } else if (label.contains("=")) {
                // The limit of 2 keeps any '=' in the text; "$base" becomes the server address
                // without its trailing slash.
                String[] typed = label.split("=", 2);
                EditText input = findField(root, typed[0].trim());
                if (input == null) throw new AssertionError("no field is hinted \"" + typed[0] + "\"");
                input.setText(typed[1].replace("$base", base.replaceAll("/$", "")));
                continue;
            } else {
                tap(root, label);
            }
            // Leaves about 1.5 s of wall-clock time for the step's effects, the deadline being the
            // waitFor condition.
            long until = System.currentTimeMillis() + 1500;
            TestEnv.waitFor(() -> System.currentTimeMillis() > until);
            show(current(), "step" + ++step);
            dialog = ShadowDialog.getLatestDialog();
            // A dialog left showing is saved as stepN-dialog with its texts.
            if (dialog != null && dialog.isShowing()) {
                File file = save(dialog.getWindow().getDecorView(), "step" + step + "-dialog");
                System.out.println("  [dialog, " + file + "]");
                for (String t : TestEnv.texts(dialog.getWindow().getDecorView())) System.out.println("  " + t);
            }
            // Screens the step opened are pushed before the next label is looked up.
            followStarted();
        }
        // -Dagain: the app is started a second time, as a returning user would.
        if (System.getProperty("again") != null) launch();
    }

    /**
     * Clicks the view showing [label]: it climbs from the matching view to the nearest ancestor
     * with a click listener, as rows often hold the listener, stopping at the top view or just
     * below an AdapterView.
     */
    private static void tap(View root, String label) {
        View target = find(root, label.trim());
        if (target == null) throw new AssertionError("nothing shown reads \"" + label + "\"");
        while (!target.hasOnClickListeners() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        // List items go through performItemClick with their position and id, so the list's item
        // listener runs.
        if (target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
    }

    /** The screens opened so far, the shown one on top. */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /**
     * Before launch has pushed a screen, peek gives null and this throws.
     */
    private static Activity current() {
        return screens.peek().get();
    }

    /** Starts the launcher activity and follows what it opens. */
    private static void launch() throws Exception {
        screens.push(Robolectric.buildActivity(LoginActivity.class).setup());
        // A login that finished at once has moved on, so only its successors are saved.
        if (!current().isFinishing()) show(current(), "login");
        followStarted();
    }

    /** Follows each screen the app opens from the current one (the import on to the dashboard). */
    private static void followStarted() throws Exception {
        // Loops while screens keep starting others, so one call follows a whole chain.
        Intent next = TestEnv.nextStarted();
        while (next != null) {
            if (next.getComponent() == null) { // the system's permission prompt: the user allows
                ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
                System.out.println("  system: " + next.getAction() + " " + String.join(" ", asked.requestedPermissions) + " -> allowed");
                // new int[n] holds n zeros, and 0 is PERMISSION_GRANTED, so each permission reads
                // as allowed.
                shadowOf(current().getApplication()).grantPermissions(asked.requestedPermissions);
                shadowOf(current()).receiveResult(next, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.requestedPermissions.length]));
                next = TestEnv.nextStarted();
                continue;
            }
            // The started intent is passed on so the new screen gets its extras.
            screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            // DashboardActivity, for example, is named dashboard.
            String name = current().getClass().getSimpleName().replace("Activity", "").toLowerCase();
            if (current() instanceof ImportActivity) {
                // The import is saved once it has started its next screen, so it shows finished.
                TestEnv.waitFor(() -> shadowOf(current()).peekNextStartedActivity() != null);
                name = "import-done";
            }
            show(current(), name);
            next = TestEnv.nextStarted();
        }
    }

    /**
     * Depth-first over visible views, ignoring case: a TextInputLayout matches by its hint and
     * yields its EditText, a bare EditText matches by its own hint, and an empty hint takes the
     * first visible EditText.
     */
    private static EditText findField(View v, String hint) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextInputLayout && hint.equalsIgnoreCase(String.valueOf(((TextInputLayout) v).getHint()))) return ((TextInputLayout) v).getEditText();
        if (v instanceof EditText && (hint.isEmpty() || hint.equalsIgnoreCase(String.valueOf(((EditText) v).getHint())))) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findField(((ViewGroup) v).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first visible view whose text or content description equals
     * [label] ignoring case; hidden subtrees are skipped.
     */
    private static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && label.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
        if (label.equalsIgnoreCase(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The latest toast is printed only when it differs from the one last printed, so it does not
     * repeat under later screens.
     */
    private static void show(Activity activity, String name) throws Exception {
        TestEnv.waitFor(() -> true);
        File file = save(activity.getWindow().getDecorView(), name);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ", " + file + ")");
        for (String t : TestEnv.texts(activity)) System.out.println("  " + t);
        if (ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static Object shownToast;

    /** Draws a window's views into screenshots/NAME.png. */
    private static File save(View root, String name) throws Exception {
        // At least 1×1, as createBitmap rejects a zero size, which a window not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
