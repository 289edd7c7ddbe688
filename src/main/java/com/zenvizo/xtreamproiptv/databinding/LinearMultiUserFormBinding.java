/*
 * Binds a login form laid out in nested LinearLayouts to a LogViewModel: the name, username,
 * password and url inputs show the fields of the view model's MultiUserDBModel and write user
 * edits back to it. The constructor maps the inflated views into an indexed array, hands them to
 * the shared base and calls invalidateAll, whose rebind sets the four texts and attaches one text
 * watcher per input. setViewModel and setVariable store a new view model and mark only the text
 * flag, so a later pass refreshes the texts without reattaching watchers. Each watcher's listener
 * pushes the current text into the model as the user types.
 */
package com.zenvizo.xtreamproiptv.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.devcoder.dimaiptv.R;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.viewmodels.LogViewModel;

/**
 * One of two layout variants of the same form; it differs from the scroll variant in its root
 * views and in passing null for the base's scroll-area view.
 */
public class LinearMultiUserFormBinding extends MultiUserFormBinding {


    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to slots 6 to 17 of the bindings array; slots 0 to 5 hold the two layouts and
     * the four inputs found by their binding tags, which is why mapBindings is asked for 18 slots.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ivImage,6);
        sViewsWithIds.put(R.id.top_view,7);
        sViewsWithIds.put(R.id.tvHelp,8);
        sViewsWithIds.put(R.id.macAddress,9);
        sViewsWithIds.put(R.id.textinputlayour_name,10);
        sViewsWithIds.put(R.id.textinputlayour_username,11);
        sViewsWithIds.put(R.id.rlPassword,12);
        sViewsWithIds.put(R.id.textinputlayour_password,13);
        sViewsWithIds.put(R.id.ic_eyes,14);
        sViewsWithIds.put(R.id.text_url,15);
        sViewsWithIds.put(R.id.textinputlayout_url,16);
        sViewsWithIds.put(R.id.buttonVpn,17);
    }

    /**
     * Outer layout in slot 0; kept so its binding tag can be cleared in the constructor.
     */
    @NonNull
    private final LinearLayout linearRoot;
    @NonNull
    private final LinearLayout linearContent;
    /**
     * Runs from the name input's watcher; the typed text reaches the model only when both the view
     * model and its MultiUserDBModel exist, otherwise the edit is dropped.
     */
    @androidx.annotation.Nullable
    private InverseBindingListener nameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getMultiUserDb().getName()
            String nameValue = TextViewBindingAdapter.getTextString(nameInput);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            LogViewModel viewModel = LinearMultiUserFormBinding.this.viewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // viewModel.getMultiUserDb() != null
                boolean viewModelMultiUserDbJavaLangObjectNull = false;
                // viewModel.getMultiUserDb()
                MultiUserDBModel viewModelMultiUserDb = viewModel.getMultiUserDb();


                viewModelMultiUserDbJavaLangObjectNull = (viewModelMultiUserDb) != (null);
                if (viewModelMultiUserDbJavaLangObjectNull) {

                    viewModelMultiUserDb.setName(nameValue);
                }
            }
        }
    };
    /**
     * Same path as nameListener, reading the username input and calling setUsername on the model.
     */
    @androidx.annotation.Nullable
    private InverseBindingListener usernameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getMultiUserDb().getUsername()
            String usernameValue = TextViewBindingAdapter.getTextString(usernameInput);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            LogViewModel viewModel = LinearMultiUserFormBinding.this.viewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // viewModel.getMultiUserDb() != null
                boolean viewModelMultiUserDbJavaLangObjectNull = false;
                // viewModel.getMultiUserDb()
                MultiUserDBModel viewModelMultiUserDb = viewModel.getMultiUserDb();


                viewModelMultiUserDbJavaLangObjectNull = (viewModelMultiUserDb) != (null);
                if (viewModelMultiUserDbJavaLangObjectNull) {

                    viewModelMultiUserDb.setUsername(usernameValue);
                }
            }
        }
    };
    /**
     * Same path as nameListener, reading the password input and calling setPassword on the model.
     */
    @androidx.annotation.Nullable
    private InverseBindingListener passwordListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getMultiUserDb().getPassword()
            String passwordValue = TextViewBindingAdapter.getTextString(passwordInput);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            LogViewModel viewModel = LinearMultiUserFormBinding.this.viewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // viewModel.getMultiUserDb() != null
                boolean viewModelMultiUserDbJavaLangObjectNull = false;
                // viewModel.getMultiUserDb()
                MultiUserDBModel viewModelMultiUserDb = viewModel.getMultiUserDb();


                viewModelMultiUserDbJavaLangObjectNull = (viewModelMultiUserDb) != (null);
                if (viewModelMultiUserDbJavaLangObjectNull) {

                    viewModelMultiUserDb.setPassword(passwordValue);
                }
            }
        }
    };
    /**
     * Same path as nameListener, reading the url input and calling setUrl on the model.
     */
    @androidx.annotation.Nullable
    private InverseBindingListener urlListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getMultiUserDb().getUrl()
            String urlValue = TextViewBindingAdapter.getTextString(urlInput);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            LogViewModel viewModel = LinearMultiUserFormBinding.this.viewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // viewModel.getMultiUserDb() != null
                boolean viewModelMultiUserDbJavaLangObjectNull = false;
                // viewModel.getMultiUserDb()
                MultiUserDBModel viewModelMultiUserDb = viewModel.getMultiUserDb();


                viewModelMultiUserDbJavaLangObjectNull = (viewModelMultiUserDb) != (null);
                if (viewModelMultiUserDbJavaLangObjectNull) {

                    viewModelMultiUserDb.setUrl(urlValue);
                }
            }
        }
    };

    /**
     * Bit 0x1 means the view model changed and 0x2 is the full refresh set by invalidateAll;
     * starting at -1 keeps hasPendingBindings true until the first pass clears it.
     */
    private long dirtyFlags = -1L;

    public LinearMultiUserFormBinding(@NonNull DataBindingComponent bindingComponent,
                                      @NonNull View root) {
        // 18 is the size of the bindings array, one slot per view mapped by tag or by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    private LinearMultiUserFormBinding(DataBindingComponent bindingComponent, View root,
                                       Object[] bindings) {
        // The casts rely on the slot order: 2 to 5 are the inputs, 17 the buttonVpn view and the
        // rest follow sViewsWithIds, while the scroll-area argument is null in this layout.
        super(bindingComponent, root, 0
                , null
                , (Button) bindings[17]
                , (EditText) bindings[2]
                , (EditText) bindings[3]
                , (EditText) bindings[4]
                , (EditText) bindings[5]
                , (ImageView) bindings[14]
                , (ImageView) bindings[6]
                , (TextView) bindings[9]
                , (View) bindings[12]
                , (TextView) bindings[15]
                , (TextInputLayout) bindings[10]
                , (TextInputLayout) bindings[13]
                , (TextInputLayout) bindings[11]
                , (TextInputLayout) bindings[16]
                , (ImageView) bindings[7]
                , (TextView) bindings[8]

        );
        this.nameInput.setTag(null);
        this.usernameInput.setTag(null);
        this.passwordInput.setTag(null);
        this.urlInput.setTag(null);
        this.linearRoot = (LinearLayout) bindings[0];
        this.linearRoot.setTag(null);
        this.linearContent = (LinearLayout) bindings[1];
        this.linearContent.setTag(null);


        // setRootTag ties this binding to the root view so it can be looked up from that view;
        // invalidateAll then schedules the first pass.
        setRootTag(root);
        invalidateAll();
    }

    // Marks every binding as dirty and schedules a rebind.
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a setViewModel that lands during this
        // pass sets bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // viewModel.getMultiUserDb().getName()
        String viewModelMultiUserDbName = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        LogViewModel viewModel = LinearMultiUserFormBinding.this.viewModel;
        // viewModel.getMultiUserDb().getUrl()
        String viewModelMultiUserDbUrl = null;
        // viewModel.getMultiUserDb() != null
        boolean viewModelMultiUserDbJavaLangObjectNull = false;
        // viewModel.getMultiUserDb().getPassword()
        String viewModelMultiUserDbPassword = null;
        // viewModel.getMultiUserDb().getUsername()
        String viewModelMultiUserDbUsername = null;
        // viewModel.getMultiUserDb()
        MultiUserDBModel viewModelMultiUserDb = null;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        // Either bit needs fresh values; with a null view model or a null model the four strings
        // stay null and the inputs are set from those nulls.
        if ((dirtyFlags & 0x3L) != 0 && viewModelJavaLangObjectNull) {


            viewModelMultiUserDb = viewModel.getMultiUserDb();


            viewModelMultiUserDbJavaLangObjectNull = (viewModelMultiUserDb) != (null);
            if (viewModelMultiUserDbJavaLangObjectNull) {


                viewModelMultiUserDbName = viewModelMultiUserDb.getName();
                viewModelMultiUserDbUrl = viewModelMultiUserDb.getUrl();
                viewModelMultiUserDbPassword = viewModelMultiUserDb.getPassword();
                viewModelMultiUserDbUsername = viewModelMultiUserDb.getUsername();
            }
        }
        // Example: after the constructor the flags are 0x2, so this block and the watcher block
        // both run; after setViewModel they are 0x1, so only the texts are refreshed.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.nameInput, viewModelMultiUserDbName);
            TextViewBindingAdapter.setText(this.usernameInput, viewModelMultiUserDbUsername);
            TextViewBindingAdapter.setText(this.passwordInput, viewModelMultiUserDbPassword);
            TextViewBindingAdapter.setText(this.urlInput, viewModelMultiUserDbUrl);
        }
        // Watchers are attached only on the full refresh, so the four listeners are added once per
        // invalidateAll and not on each view model change.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, nameListener);
            TextViewBindingAdapter.setTextWatcher(this.usernameInput, null, null, null, usernameListener);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, passwordListener);
            TextViewBindingAdapter.setTextWatcher(this.urlInput, null, null, null, urlListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings, and again after any setViewModel
        // or invalidateAll until the next pass runs.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable LogViewModel viewModel) {
        // The field is set before the flag and the rebind request, so the scheduled pass reads the
        // new view model.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Property id 1 matches the only variable id that setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    // Variable id 1 is viewModel, the only variable of this layout.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId != 1) {
            return false;
        }
        // A value that is not a LogViewModel fails this cast with a ClassCastException.
        setViewModel((LogViewModel) variable);
        return true;
    }

    // No observable fields are bound, so no field change triggers a rebind.
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
