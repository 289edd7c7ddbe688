/*
 * Shows a full-screen dialog that lists live channel categories and the streams of the selected
 * category, opened for one stream and an optional category passed in its arguments. onCreate reads
 * the parcelled CategoryStreamModel and dismisses when the stream or category is missing.
 * onViewCreated picks the starting category id, wires the arrow and close buttons, registers
 * view-lifecycle observers on the view model and asks it for categories. Each category emission
 * runs selectCurrentCategory, which matches the selected id, rebuilds the category list and
 * requests that category's streams. Each stream emission then rebuilds the stream list and scrolls
 * to the opened stream, while the arrows, category clicks and observers all share categoryIndex,
 * categories and selectedCategory.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.adapters.CategoryListAdapter;
import com.zenvizo.xtreamproiptv.adapters.StreamListAdapter;
import com.zenvizo.xtreamproiptv.factory.LiveViewModelFactory;
import com.zenvizo.xtreamproiptv.interfaces.StreamActionListener;
import com.zenvizo.xtreamproiptv.repository.LiveRepository;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.CategoryStreamModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LiveCategoryDialogFragment extends DialogFragment {
    @NotNull
    public static final Companion Companion = new Companion();

    /**
     * Position of selectedCategory inside categories; the arrow handlers move it and category
     * clicks set it with indexOf, which gives -1 for an element not in the list.
     */
    private int categoryIndex;
    /**
     * Replaced as a whole by every categories emission, so it is never null after the observer
     * runs.
     */
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    private CategoryListAdapter categoryAdapter;
    @Nullable
    private StreamListAdapter streamAdapter;
    /**
     * The stream the dialog was opened for; it supplies the default category id and is the stream
     * the list scrolls to.
     */
    private StreamDataModel streamModel;
    /**
     * Only its presence and whether its id is "-3" are used.
     */
    private CategoryModel initialCategory;
    /**
     * Starts in onViewCreated as a new model holding just an id, and is swapped for the matching
     * list element once categories arrive.
     */
    private CategoryModel selectedCategory;
    private ArrayList<StreamDataModel> streams = new ArrayList<>();
    private StreamCatViewModel viewModel;

    /**
     * Default titles, replaced by string resources in onViewCreated before they are handed to the
     * view model.
     */
    private String favoritesTitle = "FAVORITES";
    private String uncategoriesTitle = "UnCategories";

    /**
     * Keyed by the boxed int view id; emptied when the view is destroyed.
     */
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final
        LiveCategoryDialogFragment newInstance(@NotNull StreamDataModel streamModel, @Nullable CategoryModel category, @Nullable StreamActionListener callback) {
            LiveCategoryDialogFragment fragment = new LiveCategoryDialogFragment();
            Bundle bundle = new Bundle();
            CategoryStreamModel model = new CategoryStreamModel();
            model.setCategory(category);
            model.setStream(streamModel);
            bundle.putParcelable("model", model);

            fragment.setArguments(bundle);
            return fragment;
        }
    }

    CategoryModel getSelectedCategory() {
        return this.selectedCategory;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_cat_dialoge_fragment, container, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the hierarchy being destroyed, so the cache is emptied; a
        // recreated view would otherwise be served stale references.
        clearViewCache();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putParcelable("model", this.streamModel);
            outState.putParcelable("model", this.selectedCategory);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // MATCH_PARENT for both sizes makes the dialog window fill the screen each time the
                // fragment becomes visible.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The starting selection carries only an id. It is "-3" when the initial category has that
        // id, and otherwise the opened stream's own category id. For example, a stream in category
        // "12" gives an initial selected id of "12".
        this.selectedCategory = new CategoryModel();
        CategoryModel initial = this.initialCategory;
        CategoryModel selected;
        if (initial != null && Objects.equals(initial.getCategoryId(), "-3")) {
            selected = this.selectedCategory;
            if (selected != null) {
                selected.setCategoryId("-3");
            }
        } else {
            selected = this.selectedCategory;
            if (selected != null) {
                StreamDataModel stream = this.streamModel;
                selected.setCategoryId(stream != null ? stream.getCategoryId() : null);
            }
        }

        ImageView button = (ImageView) findViewCached(ViewIds.ivPrevious);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The index is moved first so that selectCurrentCategory(true) reads the new
                    // position, makes that element the selection and reloads both lists.
                    selectPreviousCategory();
                    selectCurrentCategory(true);
                }
            });
        }

        button = (ImageView) findViewCached(ViewIds.ivNext);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    selectNextCategory();
                    selectCurrentCategory(true);
                }
            });
        }
        button = (ImageView) findViewCached(ViewIds.ivClose);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Dialog dialog;
                    dialog = LiveCategoryDialogFragment.this.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        // The titles must be resolved before loadDefaultCategories passes them to the view model.
        this.favoritesTitle = this.getString(R.string.favorites);
        this.uncategoriesTitle = this.getString(R.string.uncategories);
        // Observers are tied to the view lifecycle owner, so they stop when this view is destroyed
        // and are registered again with the next view.
        this.observeViewModel();
        this.loadDefaultCategories();
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // FEATURE_NO_TITLE asks for no title bar; it must be requested before the dialog
            // shows any content.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        window = dialog.getWindow();
        if (window != null) {
            // The transparent background lets only the inflated layout's own drawing show around
            // the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    // Looks up views by id and caches them until the view is destroyed
    public View findViewCached(int resId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // While getView is null nothing is cached and null is returned. A null from findViewById
        // is stored, but because get then returns null the id is searched again on the next call.
        View cached = (View) this.viewCache.get(resId);
        if (cached == null) {
            View fragmentView = this.getView();
            if (fragmentView == null) {
                return null;
            }

            cached = fragmentView.findViewById(resId);
            this.viewCache.put(resId, cached);
        }

        return cached;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);

        // The view model is scoped to this fragment and built by a factory that gives it a
        // LiveRepository.
        this.viewModel = new ViewModelProvider(this, new LiveViewModelFactory(new LiveRepository()))
                .get(StreamCatViewModel.class);
        CategoryStreamModel model = null;
        Bundle args = this.getArguments();
        if (args != null) {
            model = args.getParcelable("model");
        }

        this.streamModel = model != null ? model.getStream() : null;
        this.initialCategory = model != null ? model.getCategory() : null;
        // The dialog stays open only when both a stream and a category came in the arguments;
        // otherwise it dismisses itself at once.
        if (this.streamModel != null && this.initialCategory != null) {
            Dialog dialog = this.getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }

            dialog = this.getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        } else {
            this.dismiss();
        }

    }

    /**
     * Stepping back from index 0 wraps to the last category. For example, with 3 categories the
     * index runs 2, 1, 0 and then 2 again.
     */
    private void selectPreviousCategory() {
        if (categoryIndex == 0) {
            categoryIndex = categories.size() - 1;
        } else {
            categoryIndex--;
            if (categoryIndex < 0)
                categoryIndex = 0;
        }
    }

    private void selectNextCategory() {
        // Moving on from the last category wraps to index 0. So for 3 categories the index runs
        // 0, 1, 2 and then back to 0.
        if (categoryIndex == categories.size() - 1) {
            categoryIndex = 0;
        } else {
            categoryIndex++;
        }
    }

    private void loadDefaultCategories() {
        // The loading indicator shown here is hidden again by the categories observer.
        View progress = this.findViewCached(ViewIds.progressLoading);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        StreamCatViewModel model = this.viewModel;
        if (model != null) {
            // The two titles are passed along with the request, and the result arrives through the
            // categories LiveData observed in observeViewModel.
            model.loadLiveChannelCategories(this.uncategoriesTitle, this.favoritesTitle);
        }

    }

    private void loadStreamsForCategory() {
        // The stream observer hides this indicator again when the list arrives.
        View progress = this.findViewCached(ViewIds.progressLoading);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        StreamCatViewModel model = this.viewModel;
        if (model != null) {
            CategoryModel category = this.selectedCategory;
            // The result is delivered to the stream LiveData observer, which rebuilds the stream
            // list.
            model.loadStreamData("live", category != null ? category.getCategoryId() : null, "live");
        }

    }


    /**
     * stepped is true after an arrow press and false when new categories arrive. A selection with
     * id "-3" skips the matching: the category list scrolls to the top and its streams load. Any
     * other id is matched against the list. For example, with selected id "12" and list ids "-3",
     * "12", "7", index 1 matches, so categoryIndex becomes 1, that element is marked selected and
     * the list scrolls to position 1. Any exception is printed and ends the setup.
     */
    private void selectCurrentCategory(boolean stepped) {
        try {
            int index;
            // After an arrow step the category at categoryIndex becomes the selected one.
            if (stepped) this.selectedCategory = this.categories.get(this.categoryIndex);
            if (this.selectedCategory != null) {
                CategoryModel current = this.selectedCategory;
                if (Objects.equals(current.getCategoryId(), "-3")) {
                    RecyclerView recyclerView = (RecyclerView) this.findViewCached(ViewIds.recyclerCategories);
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                    this.setupCategoryRecycler();
                    this.loadStreamsForCategory();
                    return;
                }
            }

            // If no id matches, the selection and index stay unchanged, but both lists are still
            // rebuilt and streams still requested.
            int count = this.categories.size();

            for (index = 0; index < count; ++index) {
                CategoryModel category = this.categories.get(index);
                String categoryId = category.getCategoryId();
                CategoryModel current = this.selectedCategory;
                // This throws if selectedCategory is null. The catch below then stops the category
                // and stream setup.
                Object selectedCategoryId = current.getCategoryId();

                if (selectedCategoryId == null) {
                    // A null selected category id becomes the Integer 0. It never equals a String
                    // id, so no category is matched.
                    selectedCategoryId = 0;
                }

                if (Objects.equals(categoryId, selectedCategoryId)) {
                    this.selectedCategory = category;
                    this.categoryIndex = index;
                    category.setSelected(true);
                    RecyclerView recyclerView = (RecyclerView) this.findViewCached(ViewIds.recyclerCategories);
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(index);
                    }
                    break;
                }
            }

            // The category recycler is built again, and streams are requested for whatever
            // category ended up selected.
            this.setupCategoryRecycler();
            this.loadStreamsForCategory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void observeViewModel() {
        StreamCatViewModel model = this.viewModel;
        if (model != null) {
            LiveData categoriesData = model.getCategories();
            if (categoriesData != null) {
                // Each emission replaces the category list, redoes the selection matching without
                // stepping, and hides the loading indicator.
                categoriesData.observe(getViewLifecycleOwner(), new Observer<ArrayList<CategoryModel>>() {
                    @Override
                    public final void onChanged(@Nullable ArrayList<CategoryModel> list) {
                        if (list != null) {
                            LiveCategoryDialogFragment.this.categories = list;
                        } else {
                            LiveCategoryDialogFragment.this.categories = new ArrayList<>();
                        }

                        LiveCategoryDialogFragment.this.selectCurrentCategory(false);
                        View progress = LiveCategoryDialogFragment.this.findViewCached(ViewIds.progressLoading);
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                    }
                });
            }
        }

        model = this.viewModel;
        if (model != null) {
            LiveData streamsData = model.getStreamDataLiveData();
            if (streamsData != null) {
                // Each emission replaces the stream list, hides the loading indicator and builds a
                // new stream adapter around the new list.
                streamsData.observe(getViewLifecycleOwner(), new Observer<ArrayList<StreamDataModel>>() {
                    @Override
                    public final void onChanged(@Nullable ArrayList<StreamDataModel> list) {
                        if (list != null) {
                            LiveCategoryDialogFragment.this.streams = list;
                        } else {
                            LiveCategoryDialogFragment.this.streams = new ArrayList<>();
                        }

                        View progress = LiveCategoryDialogFragment.this.findViewCached(ViewIds.progressLoading);
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        LiveCategoryDialogFragment.this.setupStreamList();
                    }
                });
            }
        }

    }


    /**
     * Every call sets a fresh layout manager and a fresh adapter over the current categories, so
     * the earlier adapter is dropped.
     */
    private void setupCategoryRecycler() {
        int recyclerId = ViewIds.recyclerCategories;
        RecyclerView recyclerView = (RecyclerView) this.findViewCached(recyclerId);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false));
        }

        Context context = this.getContext();
        if (context != null) {
            CategoryListAdapter.CategoryClickListener listener = new CategoryListAdapter.CategoryClickListener() {

                @Override
                public void onCategoryClick(@NotNull CategoryModel categoryModel) {
                    // A tap only updates the selection and loads its streams; the category adapter
                    // is not rebuilt here.
                    LiveCategoryDialogFragment.this.selectedCategory = categoryModel;
                    LiveCategoryDialogFragment.this.categoryIndex = LiveCategoryDialogFragment.this.categories.indexOf(categoryModel);
                    LiveCategoryDialogFragment.this.loadStreamsForCategory();
                }
            };
            categoryAdapter = new CategoryListAdapter(this.categories, context, this.selectedCategory,
                    (RecyclerView) this.findViewCached(recyclerId), "live", listener);

            RecyclerView target = (RecyclerView) this.findViewCached(recyclerId);
            if (target != null) {
                target.setAdapter(this.categoryAdapter);
            }

            int count = this.categories.size();

            // Scrolls to the first category whose id equals the selected id; if none matches, the
            // scroll position is not changed.
            for (int index = 0; index < count; ++index) {
                CategoryModel selected = this.selectedCategory;
                String selectedId = selected != null ? selected.getCategoryId() : null;
                if (Objects.equals(selectedId, this.categories.get(index).getCategoryId())) {
                    RecyclerView categoriesView = (RecyclerView) this.findViewCached(ViewIds.recyclerCategories);
                    if (categoriesView != null) {
                        categoriesView.scrollToPosition(index);
                    }
                    break;
                }
            }
        }
    }


    /**
     * Builds a new stream adapter with the current streams, the opened stream and the selected
     * category, then scrolls to the opened stream.
     */
    private final void setupStreamList() {
        Context context = this.getContext();
        if (context != null) {
            int recyclerId = ViewIds.recyclerStreams;
            RecyclerView recyclerView = (RecyclerView) this.findViewCached(recyclerId);
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            }

            // Taps in the stream list go to this listener, which reports back through this
            // fragment and then dismisses it.
            StreamActionListener streamSelectionListener = new StreamSelectionListener(context, this);
            this.streamAdapter = new StreamListAdapter(context, this.streams, this.streamModel, this.selectedCategory, true, streamSelectionListener);
            recyclerView = (RecyclerView) this.findViewCached(recyclerId);
            if (recyclerView != null) {
                recyclerView.setAdapter(this.streamAdapter);
            }

            int count = this.streams.size();

            int index;
            // The scroll target is the first stream whose id equals the opened stream's id. For
            // example, if the opened stream's id is at index 4 of the list, the list scrolls to 4.
            for (index = 0; index < count; ++index) {
                StreamDataModel stream = this.streams.get(index);
                StreamDataModel current = this.streamModel;
                if (Objects.equals(current.getStreamId(), stream.getStreamId())) {
                    RecyclerView streamsView = (RecyclerView) this.findViewCached(ViewIds.recyclerStreams);
                    if (streamsView != null) {
                        streamsView.scrollToPosition(index);
                    }
                    break;
                }


            }

        }
    }



}
