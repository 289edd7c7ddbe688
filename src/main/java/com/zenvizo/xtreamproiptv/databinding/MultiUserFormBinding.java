/*
 * Abstract base shared by the scroll and linear variants of the multi-user login form. It holds
 * the four text inputs and the LogViewModel where the subclasses' listeners and executeBindings
 * read them, and leaves setViewModel to each variant so each can flag its own rebind.
 */
package com.zenvizo.xtreamproiptv.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.zenvizo.xtreamproiptv.viewmodels.LogViewModel;

public abstract class MultiUserFormBinding extends ViewDataBinding {

    @NonNull
    public final EditText nameInput;
    @NonNull
    public final EditText usernameInput;
    @NonNull
    public final EditText passwordInput;
    @NonNull
    public final EditText urlInput;


    /**
     * Set only through a subclass's setViewModel; while null, the bindings show no model values
     * and typed edits are not stored.
     */
    protected LogViewModel viewModel;

    protected MultiUserFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   View constraintScroll,
                                   Button buttonVpn, EditText editTextName,
                                   EditText editTextUserName,
                                   EditText editTextPassword,
                                   EditText editTextUrl,
                                   ImageView icEyes, ImageView ivImage,
                                   TextView macAddress,
                                   View rlPassword,
                                   TextView textUrl,
                                   TextInputLayout textinputlayourName,
                                   TextInputLayout textinputlayourPassword,
                                   TextInputLayout textinputlayourUsername,
                                   TextInputLayout textinputlayoutUrl,
                                   ImageView topView,
                                   TextView tvHelp

    ) {
        // The four input fields are final, so each binding keeps the same inputs for its whole
        // lifetime.
        super(_bindingComponent, _root, _localFieldCount);

        this.nameInput = editTextName;
        this.usernameInput = editTextUserName;
        this.passwordInput = editTextPassword;
        this.urlInput = editTextUrl;


    }

    /**
     * Implementations store the model, flag a text refresh and request a rebind.
     */
    public abstract void setViewModel(@Nullable LogViewModel viewModel);
}
