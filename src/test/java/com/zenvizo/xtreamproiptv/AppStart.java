package com.zenvizo.xtreamproiptv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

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
    @Test
    public void start() throws Exception {
        String base = TestEnv.startServer();
        System.out.println("stand-in server: " + base);
        Activity current = launch();
        String code = System.getProperty("code");
        if (code != null && current instanceof LoginActivity) {
            LoginActivity login = (LoginActivity) current;
            ((EditText) login.findViewById(R.id.et_activation_code)).setText(code);
            EditText field = login.findViewById(R.id.et_activation_code);
            login.findViewById(R.id.btn_login).performClick();
            // A refused code leaves the login screen with its message (a toast or the field's error).
            TestEnv.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null || field.getError() != null);
            if (!login.isFinishing()) {
                show(login, "login-refused");
                System.out.println("  message: " + (field.getError() != null ? field.getError() : ShadowToast.getTextOfLatestToast()));
                return;
            }
            current = followStarted(login);
        }
        // -Dtap="Movies,Iron Courier,Play": taps each shown text in turn (in the open dialog first)
        // and follows any screen it opens; "Hint=text" types the text into the field with that hint
        // ($base: the stand-in's address).
        String taps = System.getProperty("tap", "");
        int step = 0;
        for (String label : taps.isEmpty() ? new String[0] : taps.split(",")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
            if (label.contains("=")) {
                String[] typed = label.split("=", 2);
                EditText input = findField(root, typed[0].trim());
                if (input == null) throw new AssertionError("no field is hinted \"" + typed[0] + "\"");
                input.setText(typed[1].replace("$base", base.replaceAll("/$", "")));
                continue;
            }
            View target = find(root, label.trim());
            if (target == null) throw new AssertionError("nothing shown reads \"" + label + "\"");
            while (!target.hasOnClickListeners() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
                target = (View) target.getParent();
            }
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            } else {
                target.performClick();
            }
            long until = System.currentTimeMillis() + 1500;
            TestEnv.waitFor(() -> System.currentTimeMillis() > until);
            show(current, "step" + ++step);
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  [dialog]");
                for (String t : TestEnv.texts(dialog.getWindow().getDecorView())) System.out.println("  " + t);
            }
            current = followStarted(current);
        }
        // -Dagain: the app is started a second time, as a returning user would.
        if (System.getProperty("again") != null) launch();
    }

    /** Starts the launcher activity and follows what it opens. */
    private static Activity launch() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (!login.isFinishing()) show(login, "login");
        return followStarted(login);
    }

    /** Follows each screen the app opens from the current one (the import on to the dashboard). */
    private static Activity followStarted(Activity current) throws Exception {
        Intent next = TestEnv.nextStarted();
        while (next != null) {
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (current instanceof ImportActivity) {
                DashboardActivity dashboard = TestEnv.follow(DashboardActivity.class);
                show(current, "import-done");
                current = dashboard;
            }
            show(current, current.getClass().getSimpleName().replace("Activity", "").toLowerCase());
            next = TestEnv.nextStarted();
        }
        return current;
    }

    private static EditText findField(View v, String hint) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextInputLayout && hint.equalsIgnoreCase(String.valueOf(((TextInputLayout) v).getHint()))) return ((TextInputLayout) v).getEditText();
        if (v instanceof EditText && hint.equalsIgnoreCase(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findField(((ViewGroup) v).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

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

    private static void show(Activity activity, String name) throws Exception {
        TestEnv.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ", " + file + ")");
        for (String t : TestEnv.texts(activity)) System.out.println("  " + t);
        if (ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static Object shownToast;
}
