/*
 * Tests the login screen against a local HTTP server: activation codes, the add-profile form, a
 * relaunch after a login, and the landscape form across a recreate. setUp starts the server, keeps
 * its base address and builds a LoginActivity before each test. submit types a code and presses
 * the login button. Results are read from toasts, the started intent, AppSettings, AppPreferences
 * and the screen's LogViewModel.
 */
package com.zenvizo.xtreamproiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;

import com.devcoder.dimaiptv.R;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.ImportActivity;
import com.zenvizo.xtreamproiptv.activities.LoginActivity;
import com.zenvizo.xtreamproiptv.database.AppPreferences;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.database.MultiUserDBHandler;
import com.zenvizo.xtreamproiptv.viewmodels.LogViewModel;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;


/** Job 1: log in with an activation code, from the login screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void letBackgroundWorkFinish() {
        TestEnv.settle();
    }

    private String base;
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() {
        base = TestEnv.startServer();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    private LogViewModel viewModel() {
        // A ViewModelProvider with the activity as owner returns the same LogViewModel the screen
        // uses, so its LiveData and form object can be read.
        return new ViewModelProvider(login).get(LogViewModel.class);
    }

    private void submit(String code) {
        ((EditText) login.findViewById(R.id.et_activation_code)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
    }

    private void waitForToast(String text) {
        TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void goodCodeLogsInStoresTheAccountAndOpensImport() {
        submit("1234567890"); // s1 refuses demo, s2 accepts
        // The wait ends only when the started intent targets ImportActivity.
        TestEnv.waitFor(() -> {
            android.content.Intent i = TestEnv.nextStarted();
            return i != null && ImportActivity.class.getName().equals(i.getComponent().getClassName());
        });
        assertTrue(login.isFinishing());
        assertTrue(AppSettings.INSTANCE.isLoggedIn());
        AppPreferences p = AppPreferences.instance;
        assertEquals(base + "s2/", p.getUrl());
        assertEquals("Active", p.getStatus());
        // The expiry is stored as the server's timestamp string, unchanged.
        assertEquals("1924992000", p.getExpDate());
        assertEquals("demo", p.getUsername());
    }

    @Test
    public void blankAndUnknownCodesSayWhy() {
        // A code of spaces counts as blank. It sets the blank-code LiveData to 0 and an error on
        // the field, and no request is made.
        submit("   ");
        TestEnv.waitFor(() -> true);
        assertEquals(Integer.valueOf(0), viewModel().getBlankCodeLiveData().getValue());
        EditText code = login.findViewById(R.id.et_activation_code);
        assertEquals(login.getString(R.string.scr_enter_activation_code), String.valueOf(code.getError()));

        submit("0000000000");
        waitForToast("Invalid activation code");
        assertFalse(AppSettings.INSTANCE.isLoggedIn());
        // A null intent means no screen was started.
        assertEquals(null, TestEnv.nextStarted());
    }

    @Test
    public void credentialsNoServerAcceptsAreRefused() {
        // This code maps to credentials that every server refuses, which gives the credential
        // error rather than the invalid-code one.
        submit("3333333333");
        waitForToast(login.getString(R.string.validation_un_pw_error));
        assertFalse(AppSettings.INSTANCE.isLoggedIn());
        assertEquals(null, TestEnv.nextStarted());
    }

    @Test
    public void aPanelAnsweringNoAccountEndsTheLoadingWithTheCredentialError() throws Exception {
        // Port 0 lets the system pick a free port. The 2 passed to sendResponseHeaders is the byte
        // length of "{}".
        HttpServer panel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers {} to every call
        panel.createContext("/", x -> { x.sendResponseHeaders(200, 2); x.getResponseBody().write("{}".getBytes()); x.close(); });
        panel.start();
        // AppSettings is pointed at this panel, which answers "{}" on every path, so the code
        // lookup finds no account.
        AppSettings.INSTANCE.setPanelUrl("http://127.0.0.1:" + panel.getAddress().getPort() + "/");
        submit("1234567890");
        waitForToast(login.getString(R.string.validation_un_pw_error));
        // The loading LiveData must go back to false, so the spinner ends along with the error.
        assertEquals(Boolean.FALSE, viewModel().getLoadingLiveData().getValue());
        panel.stop(0);
    }

    @Test
    public void formAddsAProfileOnceRefusesABlankServerAndLogsIn() {
        formField(R.id.textinputlayour_username).setText("demo");
        formField(R.id.textinputlayour_password).setText("demo123");
        login.findViewById(R.id.button).performClick(); // ADD USER with no server URL
        waitForToast(login.getString(R.string.validation_un_pw_error));

        // The URL is entered without a trailing slash. After the later login it is stored as base
        // + "s2/".
        formField(R.id.textinputlayout_url).setText(base + "s2");
        login.findViewById(R.id.button).performClick();
        waitForToast(login.getString(R.string.profile_added));
        assertTrue(MultiUserDBHandler.getInstance().isProfileExist(viewModel().getMultiUserDb()));
        assertFalse(AppSettings.INSTANCE.isLoggedIn()); // a profile add is not a login
        assertEquals(null, TestEnv.nextStarted());
        // Adding the same profile again is refused with the profile-exists toast.
        login.findViewById(R.id.button).performClick();
        waitForToast(login.getString(R.string.profile_exist));

        // Logging in from the form goes through the import screen to the dashboard.
        login.findViewById(R.id.buttonVpn).performClick(); // LOGIN
        TestEnv.follow(ImportActivity.class);
        TestEnv.follow(DashboardActivity.class);
        assertTrue(AppSettings.INSTANCE.isLoggedIn());
        assertEquals(base + "s2/", AppPreferences.instance.getUrl());
    }

    @Test
    public void aStartAfterALoginSkipsTheLoginScreen() {
        TestEnv.loginAndImport("1234567890");
        // Earlier toasts are cleared, so the null check below sees only toasts from the second
        // start.
        ShadowToast.reset();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        Intent next = TestEnv.nextStarted();
        // A logged-in start goes straight to the import screen with this extra, and the login
        // screen finishes.
        assertEquals("already data loaded", next.getStringExtra("type"));
        Robolectric.buildActivity(ImportActivity.class, next).setup();
        TestEnv.follow(DashboardActivity.class);
        assertEquals(null, ShadowToast.getLatestToast()); // nothing new was fetched
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeFormCarriesTextBothWaysAcrossARecreate() {
        // With the land qualifier, the form container's first child is a LinearLayout.
        assertTrue(((ViewGroup) login.findViewById(R.id.login_form_container)).getChildAt(0) instanceof LinearLayout);
        formField(R.id.textinputlayour_username).setText("typed");
        // Text typed in the form is written through to the view model's form object.
        assertEquals("typed", viewModel().getMultiUserDb().getUsername());
        viewModel().getMultiUserDb().setUrl("http://example.test/");

        // After the recreate, the fields show the view model's values. The password field stays
        // empty because it was never set.
        login = controller.recreate().get(); // the view model survives; the new form is bound to it
        assertEquals("typed", formField(R.id.textinputlayour_username).getText().toString());
        assertEquals("http://example.test/", formField(R.id.textinputlayout_url).getText().toString());
        assertEquals("", formField(R.id.textinputlayour_password).getText().toString());
    }

    private EditText formField(int layoutId) {
        return ((TextInputLayout) login.findViewById(layoutId)).getEditText();
    }
}
