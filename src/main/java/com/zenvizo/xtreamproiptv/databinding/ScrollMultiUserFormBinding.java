/*
 * Binds a login form laid out in a ScrollView around a ConstraintLayout to a LogViewModel, showing
 * the name, username, password and url of the view model's MultiUserDBModel in four inputs and
 * writing edits back. The constructor maps the inflated views into a 19-slot array, passes them to
 * the shared base and calls invalidateAll, whose first pass fills the texts and attaches a watcher
 * to each input. Replacing the view model through setViewModel or setVariable flags only a text
 * refresh, leaving the watchers in place. As the user types, each watcher's listener copies the
 * input into the model.
 */
package com.zenvizo.xtreamproiptv.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.devcoder.dimaiptv.R;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.viewmodels.LogViewModel;

/**
 * Scroll variant of the form; unlike the linear variant it passes the button view from slot 6 as
 * the base's scroll-area view and maps one more id.
 */
public class ScrollMultiUserFormBinding extends MultiUserFormBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to slots 6 to 18; slots 0 to 5 are the scroll root, the constraint layout and
     * the four inputs found by their binding tags, giving the 19 slots asked of mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.button,6);
        sViewsWithIds.put(R.id.top_view,7);
        sViewsWithIds.put(R.id.ivImage,8);
        sViewsWithIds.put(R.id.macAddress,9);
        sViewsWithIds.put(R.id.textinputlayour_name,10);
        sViewsWithIds.put(R.id.textinputlayour_username,11);
        sViewsWithIds.put(R.id.rlPassword,12);
        sViewsWithIds.put(R.id.textinputlayour_password,13);
        sViewsWithIds.put(R.id.ic_eyes,14);
        sViewsWithIds.put(R.id.text_url,15);
        sViewsWithIds.put(R.id.textinputlayout_url,16);
        sViewsWithIds.put(R.id.buttonVpn,17);
        sViewsWithIds.put(R.id.tvHelp,18);
    }

    /**
     * Scroll root in slot 0; kept so its binding tag can be cleared in the constructor.
     */
    @NonNull
    private final ScrollView scrollRoot;
    @NonNull
    private final ConstraintLayout constraintRoot;
    /**
     * Runs from the name input's watcher and writes the text to the model only when the view model
     * and its MultiUserDBModel are both non-null; otherwise the edit is dropped.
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
            LogViewModel viewModel = ScrollMultiUserFormBinding.this.viewModel;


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
            LogViewModel viewModel = ScrollMultiUserFormBinding.this.viewModel;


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
            LogViewModel viewModel = ScrollMultiUserFormBinding.this.viewModel;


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
            LogViewModel viewModel = ScrollMultiUserFormBinding.this.viewModel;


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
     * Starts with every bit set, so hasPendingBindings reports pending work before the constructor's invalidateAll
     * runs.
     */
    private long dirtyFlags = -1L;

    public ScrollMultiUserFormBinding(@NonNull DataBindingComponent bindingComponent,
                                      @NonNull View root) {
        // 19 is the bindings array size, covering every view mapped by tag or by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    private ScrollMultiUserFormBinding(DataBindingComponent bindingComponent, View root,
                                       Object[] bindings) {
        // The casts rely on the slot order from sViewsWithIds, for example 17 for buttonVpn and 18
        // for tvHelp; a changed layout id map must keep these indexes in step.
        super(bindingComponent, root, 0
                , (View) bindings[6]
                , (Button) bindings[17]
                , (EditText) bindings[2]
                , (EditText) bindings[3]
                , (EditText) bindings[4]
                , (EditText) bindings[5]
                , (ImageView) bindings[14]
                , (ImageView) bindings[8]
                , (TextView) bindings[9]
                , (View) bindings[12]
                , (TextView) bindings[15]
                , (TextInputLayout) bindings[10]
                , (TextInputLayout) bindings[13]
                , (TextInputLayout) bindings[11]
                , (TextInputLayout) bindings[16]
                , (ImageView) bindings[7]
                , (TextView) bindings[18]

        );
        this.nameInput.setTag(null);
        this.usernameInput.setTag(null);
        this.passwordInput.setTag(null);
        this.urlInput.setTag(null);
        this.scrollRoot = (ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.constraintRoot = (ConstraintLayout) bindings[1];
        this.constraintRoot.setTag(null);


        // setRootTag lets the binding be looked up from its root view; invalidateAll then
        // schedules the first pass.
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
        // Taking and zeroing the flags under the lock means a setViewModel arriving mid-pass sets
        // bits for the next pass rather than being cleared.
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
        LogViewModel viewModel = ScrollMultiUserFormBinding.this.viewModel;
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
        // Either flag bit calls for fresh values; a null view model or null model leaves all four
        // strings null, which are then set on the inputs.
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
        // Example: right after construction the flags are 0x2, so texts and watchers are both set;
        // a later setViewModel gives 0x1, so only the texts change.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.nameInput, viewModelMultiUserDbName);
            TextViewBindingAdapter.setText(this.usernameInput, viewModelMultiUserDbUsername);
            TextViewBindingAdapter.setText(this.passwordInput, viewModelMultiUserDbPassword);
            TextViewBindingAdapter.setText(this.urlInput, viewModelMultiUserDbUrl);
        }
        // Runs only after invalidateAll, so each full refresh adds the four listeners once and a
        // view model change does not add them again.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, nameListener);
            TextViewBindingAdapter.setTextWatcher(this.usernameInput, null, null, null, usernameListener);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, passwordListener);
            TextViewBindingAdapter.setTextWatcher(this.urlInput, null, null, null, urlListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work from construction until the first pass, and again after each
        // setViewModel or invalidateAll until the next one.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable LogViewModel viewModel) {
        // Storing the field first means the rebind requested below reads the new view model.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Property id 1 is the same id that setVariable accepts for the view model.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    // Variable id 1 is viewModel, the only variable of this layout.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId != 1) {
            return false;
        }
        // Passing anything other than a LogViewModel makes this cast throw a ClassCastException.
        setViewModel((LogViewModel) variable);
        return true;
    }

    // No observable fields are bound, so no field change triggers a rebind.
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
