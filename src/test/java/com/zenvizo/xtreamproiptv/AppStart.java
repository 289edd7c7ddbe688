package com.zenvizo.xtreamproiptv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.ImportActivity;
import com.zenvizo.xtreamproiptv.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): the stand-in server and the launcher activity under Robolectric;
 * with -Dcode=CODE it also logs in with that code and follows the import to the dashboard. Each
 * screen is saved to screenshots/ and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + TestEnv.startServer());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(login, "login");
        String code = System.getProperty("code");
        if (code == null) return;
        ((EditText) login.findViewById(R.id.et_activation_code)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        ImportActivity importScreen = TestEnv.follow(ImportActivity.class);
        show(importScreen, "import");
        DashboardActivity dashboard = TestEnv.follow(DashboardActivity.class);
        show(importScreen, "import-done");
        show(dashboard, "dashboard");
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
    }
}
