package com.zenvizo.xtreamproiptv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.databinding.LinearMultiUserFormBinding;
import com.zenvizo.xtreamproiptv.databinding.MultiUserFormBinding;
import com.zenvizo.xtreamproiptv.databinding.ScrollMultiUserFormBinding;
import com.zenvizo.xtreamproiptv.utils.ProgressDialogUtils;
import com.zenvizo.xtreamproiptv.utils.ToastHelper;
import com.zenvizo.xtreamproiptv.viewmodels.LogViewModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The launcher: the activation code with its login button above the multi-user form, which comes
 * as a ScrollView (portrait) or a LinearLayout (landscape) and is bound two-way to the view model.
 */
public class LoginActivity extends AppCompatActivity {
    private LogViewModel viewModel;
    private EditText codeInput;
    private MultiUserFormBinding formBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A returning user goes on to the dashboard through the import, which fetches nothing new.
        if (AppSettings.INSTANCE.isLoggedIn()) {
            // "already data loaded" tells the import that there is nothing new to fetch.
            startActivity(new Intent(this, ImportActivity.class).putExtra("type", "already data loaded"));
            // Finished so Back does not return to the login screen.
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        viewModel = new ViewModelProvider(this).get(LogViewModel.class);
        ViewGroup container = findViewById(R.id.login_form_container);
        // Inflated with the container for its layout params but not attached; addView attaches it
        // once.
        View form = getLayoutInflater().inflate(R.layout.multi_user_form, container, false);
        container.addView(form);
        // The resource system picked the variant for the orientation; its root type names it.
        formBinding = form instanceof ScrollView ? new ScrollMultiUserFormBinding(null, form)
                : new LinearMultiUserFormBinding(null, form);
        formBinding.setViewModel(viewModel);
        // Pushes the view model's values into the form now, before the listeners below are set.
        formBinding.executePendingBindings();

        codeInput = findViewById(R.id.et_activation_code);
        // Prefilled with the code stored in the profile database.
        codeInput.setText(viewModel.getMultiUserDb().getActivationCode());
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            // Clears a blank-code error left from an earlier try.
            codeInput.setError(null);
            // Stored before submitLogin so the view model reads the current code.
            viewModel.getMultiUserDb().setActivationCode(codeInput.getText().toString());
            viewModel.submitLogin();
        });
        // The form: ADD USER (portrait only) stores a profile, LOGIN logs in, both with its own server.
        View addUser = form.findViewById(R.id.button);
        // findViewById returns null on the landscape variant, which has no ADD USER button.
        if (addUser != null) addUser.setOnClickListener(v -> loginWithForm(true));
        form.findViewById(R.id.buttonVpn).setOnClickListener(v -> loginWithForm(false));

        viewModel.getSuccessLiveData().observe(this, profile -> {
            // false: a plain login; true: a profile added to the list.
            if (Boolean.FALSE.equals(profile)) {
                startActivity(new Intent(this, ImportActivity.class));
                // Finished so Back does not return here after a login.
                finish();
            } else if (Boolean.TRUE.equals(profile)) {
                ToastHelper.instance.show(getString(R.string.profile_added));
            }
        });
        viewModel.getMessageLiveData().observe(this, res -> {
            if (res != null) ToastHelper.instance.show(getString(res));
        });
        viewModel.getBlankCodeLiveData().observe(this, signal -> {
            // Only 0 marks a blank code; any other value is ignored.
            if (signal != null && signal == 0) {
                codeInput.setError(getString(R.string.scr_enter_activation_code));
                codeInput.requestFocus();
            }
        });
        // The view model dismisses the spinner itself when a login ends.
        viewModel.getLoadingLiveData().observe(this, loading -> {
            if (Boolean.TRUE.equals(loading)) ProgressDialogUtils.show(this);
            else ProgressDialogUtils.dismiss();
        });
    }

    /** The form's server URL is the only one tried; a blank one gives the view model's credential error. */
    private void loginWithForm(boolean isShowProfile) {
        String url = viewModel.getMultiUserDb().getUrl();
        viewModel.setDnsList(url == null || url.trim().isEmpty() ? new ArrayList<>() : Collections.singletonList(url.trim()));
        // Start with the first entry, the only one in the list.
        viewModel.setCurrentIndex(0);
        // The spinner is shown before the call, and the view model hides it when the login ends.
        viewModel.getLoadingLiveData().setValue(true);
        viewModel.loginProfile(isShowProfile);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here too, so the dialog is not left attached to the destroyed window.
        ProgressDialogUtils.dismiss();
        super.onDestroy();
    }
}
