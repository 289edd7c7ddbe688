/*
 * Runs the content import screen: it downloads movie (VOD) categories and streams, then series
 * categories and series, then live categories and streams through EpgLoader, and stores each batch
 * in ContentRepository. Progress lives in AppSettings status flags: "1" once a request has
 * succeeded, "0" while it is pending or has failed, so startSync can resume at the first pending
 * request. Each reply arrives in onCategoriesLoaded, onStreamsLoaded or onError, which set the
 * flag and name the next step. Saves run on an io thread and hand that step to dispatchStep on the
 * main thread, which issues the next pending request. After live, it fetches info for each stored
 * movie to store backdrops and stores series backdrops; finishSync then shows a toast and opens
 * DashboardActivity.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.database.AppPreferences;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.database.ContentRepository;
import com.zenvizo.xtreamproiptv.interfaces.SyncListener;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.EpgLoader;
import com.zenvizo.xtreamproiptv.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImportFragment extends BaseFragment implements SyncListener {

    /**
     * Step ids shared by the callbacks, dispatchStep and updateProgressText; they follow sync
     * order: 0 movie categories, 1 movie streams, 2 series categories, 3 series, 4 live
     * categories, 5 live streams, 6 everything after live.
     */
    private final String stepLiveCategories = "4";
    private final String stepLiveFinal = "6";
    private final String stepLiveStreams = "5";
    private final String stepSeries = "3";
    private final String stepSeriesCategories = "2";
    private final String stepVodCategories = "0";
    private final String stepVodStreams = "1";
    /**
     * Movies read back from the repository by loadRecentMovies; fetchNextVodInfo walks it with
     * movieIndex as cursor.
     */
    private ArrayList<StreamDataModel> recentAddedMovieList;
    @Nullable
    private String type;
    private int movieIndex;
    /**
     * Counts requests issued by startSync; when it stays 0 because nothing was pending, finishSync
     * shows no update toast.
     */
    private int requestCount;
    /**
     * True when the argument asks to refresh a single content type; updateProgressText then marks
     * the other types completed instead of waiting.
     */
    private boolean singleTypeRefresh;
    /**
     * Server URL from AppPreferences, set in onViewCreated and passed to every EpgLoader request.
     */
    private String url;
    /**
     * Lazily created map from view id to the view found for it, used by findCachedView.
     */
    private HashMap viewCache;
    @NotNull
    public static final ImportFragment.Companion Companion =
        new ImportFragment.Companion();

    // lets the save callbacks continue with the next step
    public static final void resumeStep(ImportFragment fragment, String step) {
        // Any step name is accepted here; one that dispatchStep has no branch for ends the sync.
        fragment.dispatchStep(step);
    }

    private final void resetProgress() {
    }

    /**
     * Entry point of the sync. If the movie categories flag is "0", every flag is reset and the
     * chain starts from movie categories. Otherwise it resumes with the first request whose flag
     * is "0", in sync order, and skips the live requests when isLiveOnly() is true. Example: with
     * movie categories and streams at "1" and series categories at "0", it requests
     * get_series_categories. With nothing pending it goes straight to finishSync without counting
     * a request.
     */
    private final void startSync() {
        AppSettings settings = AppSettings.instance;
        if (!Objects.equals(settings.getVodCategoriesStatus(), "0")) {
            if (Objects.equals(settings.getVodStreamsStatus(), "0")) {
                ++this.requestCount;
                this.updateProgressText(this.stepVodStreams);
                EpgLoader.instance.loadStreams(this.url, this, "get_vod_streams");
            } else if (Objects.equals(settings.getSeriesCategoriesStatus(), "0")) {
                this.updateProgressText(this.stepSeriesCategories);
                ++this.requestCount;
                EpgLoader.instance.loadCategories(this.url, this, "get_series_categories");
            } else if (Objects.equals(settings.getSeriesStatus(), "0")) {
                ++this.requestCount;
                this.updateProgressText(this.stepSeries);
                EpgLoader.instance.loadSeries(this.url, this, "get_series");
            } else if (!settings.isLiveOnly() && Objects.equals(settings.getLiveCategoriesStatus(), "0")) {
                ++this.requestCount;
                this.updateProgressText(this.stepLiveCategories);
                EpgLoader.instance.loadCategories(this.url, this, "get_live_categories");
            } else if (!settings.isLiveOnly() && Objects.equals(settings.getLiveStreamsStatus(), "0")) {
                ++this.requestCount;
                this.updateProgressText(this.stepLiveStreams);
                EpgLoader.instance.loadStreams(this.url, this, "get_live_streams");
            } else {
                this.finishSync();
            }
        } else {
            settings.resetStatus();
            ++this.requestCount;
            this.updateProgressText(this.stepVodCategories);
            EpgLoader.instance.loadCategories(this.url, this, "get_vod_categories");
        }

    }

    /**
     * Goes through recentAddedMovieList one movie at a time. Each reply comes back through
     * onVodInfoReceived or onError, which raise movieIndex and call this again.
     */
    private final void fetchNextVodInfo() {
        // Marked done before the walk, so a later sync skips this phase even if the walk is cut
        // short; loadRecentMovies only starts the walk while this flag is "0".
        AppSettings.instance.setRecentMoviesStatus("1");

        try {
            ArrayList<StreamDataModel> movies = this.recentAddedMovieList;
            // The walk stops when movieIndex reaches the list's size, once every movie is fetched.
            // An empty list goes straight to the series backdrops.
            if (movies != null && !movies.isEmpty() && this.movieIndex < movies.size()) {
                // Example: with three movies, indexes 0, 1 and 2 each trigger one get_vod_info
                // request; at index 3 the list is exhausted and series backdrops follow.
                StreamDataModel movie = movies.get(this.movieIndex);
                EpgLoader.instance.loadVodInfo(movie, this.url, "get_vod_info", this);
                return;
            }

            this.saveSeriesBackdrops();
        } catch (Exception e) {
            // A failure during the walk ends the sync rather than leaving it waiting for a reply
            // that never comes.
            this.finishSync();
        }
    }

    /**
     * Takes the step a callback named and issues the first request from that step onward whose
     * flag is "0", in the same order as startSync. If none remains, it starts the recent movie
     * walk when that flag is "0" and otherwise calls finishSync. Each branch starts at its own
     * step, so earlier steps are never revisited. Step "0" has no branch and goes straight to
     * finishSync; only startSync issues the movie categories request.
     */
    private final void dispatchStep(String step) {
        AppSettings settings = AppSettings.instance;
        // Unlike the other branches, this one leaves the progress text as it is; steps 0 and 1
        // share the same movie text.
        if (Objects.equals(step, this.stepVodStreams)) {
            if (Objects.equals(settings.getVodStreamsStatus(), "0")) {
                EpgLoader.instance.loadStreams(this.url, this, "get_vod_streams");
                return;
            }

            if (Objects.equals(settings.getSeriesCategoriesStatus(), "0")) {
                EpgLoader.instance.loadCategories(this.url, this, "get_series_categories");
                return;
            }

            if (Objects.equals(settings.getSeriesStatus(), "0")) {
                EpgLoader.instance.loadSeries(this.url, this, "get_series");
                return;
            }

            if (!settings.isLiveOnly() && Objects.equals(settings.getLiveCategoriesStatus(), "0")) {
                EpgLoader.instance.loadCategories(this.url, this, "get_live_categories");
                return;
            }

            if (!settings.isLiveOnly() && Objects.equals(settings.getLiveStreamsStatus(), "0")) {
                EpgLoader.instance.loadStreams(this.url, this, "get_live_streams");
                return;
            }

            if (Objects.equals(settings.getRecentMoviesStatus(), "0")) {
                this.loadRecentMovies();
                return;
            }
        } else if (!Objects.equals(step, this.stepSeriesCategories)) {
            if (Objects.equals(step, this.stepSeries)) {
                this.updateProgressText(this.stepSeries);
                if (Objects.equals(settings.getSeriesStatus(), "0")) {
                    EpgLoader.instance.loadSeries(this.url, this, "get_series");
                    return;
                }

                if (!settings.isLiveOnly() && Objects.equals(settings.getLiveCategoriesStatus(), "0")) {
                    EpgLoader.instance.loadCategories(this.url, this, "get_live_categories");
                    return;
                }

                if (!settings.isLiveOnly() && Objects.equals(settings.getLiveStreamsStatus(), "0")) {
                    EpgLoader.instance.loadStreams(this.url, this, "get_live_streams");
                    return;
                }

                if (Objects.equals(settings.getRecentMoviesStatus(), "0")) {
                    this.loadRecentMovies();
                    return;
                }
            } else if (Objects.equals(step, this.stepLiveCategories)) {
                this.updateProgressText(this.stepLiveCategories);
                if (Objects.equals(settings.getLiveCategoriesStatus(), "0")) {
                    EpgLoader.instance.loadCategories(this.url, this, "get_live_categories");
                    return;
                }

                if (Objects.equals(settings.getLiveStreamsStatus(), "0")) {
                    EpgLoader.instance.loadStreams(this.url, this, "get_live_streams");
                    return;
                }

                if (Objects.equals(settings.getRecentMoviesStatus(), "0")) {
                    this.loadRecentMovies();
                    return;
                }
            } else if (Objects.equals(step, this.stepLiveStreams)) {
                this.updateProgressText(this.stepLiveStreams);
                if (Objects.equals(settings.getLiveStreamsStatus(), "0")) {
                    EpgLoader.instance.loadStreams(this.url, this, "get_live_streams");
                    return;
                }

                if (Objects.equals(settings.getRecentMoviesStatus(), "0")) {
                    this.loadRecentMovies();
                    return;
                }
            } else if (Objects.equals(step, this.stepLiveFinal) && Objects.equals(settings.getRecentMoviesStatus(), "0")) {
                this.loadRecentMovies();
                return;
            }
        } else {
            this.updateProgressText(this.stepSeriesCategories);
            if (Objects.equals(settings.getSeriesCategoriesStatus(), "0")) {
                EpgLoader.instance.loadCategories(this.url, this, "get_series_categories");
                return;
            }

            if (Objects.equals(settings.getSeriesStatus(), "0")) {
                EpgLoader.instance.loadSeries(this.url, this, "get_series");
                return;
            }

            if (!settings.isLiveOnly() && Objects.equals(settings.getLiveCategoriesStatus(), "0")) {
                EpgLoader.instance.loadCategories(this.url, this, "get_live_categories");
                return;
            }

            if (!settings.isLiveOnly() && Objects.equals(settings.getLiveStreamsStatus(), "0")) {
                EpgLoader.instance.loadStreams(this.url, this, "get_live_streams");
                return;
            }

            if (Objects.equals(settings.getRecentMoviesStatus(), "0")) {
                this.loadRecentMovies();
                return;
            }
        }

        this.finishSync();
    }

    /**
     * Handles one get_vod_info reply. The list is stored under type "backdrop" when its first
     * entry has a non-empty tmdb id, big cover or movie image, checked in that order; otherwise
     * nothing is saved. The index then advances and the next movie is fetched, also on failure, so
     * one bad reply does not stop the walk.
     */
    private final void onVodInfoReceived(ArrayList<StreamDataModel> list) {
        try {
            if (list != null && !list.isEmpty()) {
                StreamDataModel movie = list.get(0);
                CharSequence tmdbId = movie.getTmdbId();
                if (tmdbId == null || tmdbId.length() == 0) {
                    CharSequence coverBig = movie.getCoverBig();
                    if (coverBig == null || coverBig.length() == 0) {
                        CharSequence movieImage = movie.getMovieImage();
                        if (movieImage != null && movieImage.length() != 0) {
                            ContentRepository.companion.getInstance().insertStreams(list, "backdrop", false);
                        }
                    } else {
                        ContentRepository.companion.getInstance().insertStreams(list, "backdrop", false);
                    }
                } else {
                    ContentRepository.companion.getInstance().insertStreams(list, "backdrop", false);
                }
            }

            ++this.movieIndex;
            this.fetchNextVodInfo();
        } catch (Exception e) {
            ++this.movieIndex;
            this.fetchNextVodInfo();
        }
    }

    /**
     * Only runs the movie walk while its flag is "0". It reads back the movies stored under type
     * "movie", the type saveStreams uses for movie streams.
     */
    private final void loadRecentMovies() {
        if (Objects.equals(AppSettings.instance.getRecentMoviesStatus(), "0")) {
            ContentRepository.companion.getInstance().clearStreamCache();
            this.recentAddedMovieList = ContentRepository.companion.getInstance().getStreamsByType("movie");
            this.fetchNextVodInfo();
        } else {
            this.finishSync();
        }
    }

    /**
     * Saves categories off the main thread, then resumes with nextStep on the scheduler from
     * AndroidSchedulers.mainThread(). onError only logs, so a failed save leaves the chain stopped there.
     */
    private final void saveCategories(ArrayList<CategoryModel> list, String type, String nextStep) {
        Observable.fromCallable(new CategorySaveTask(list, type))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                    }

                    public void onSaved(long saved) {
                        // The saved count is ignored; any value resumes the chain, including the 1
                        // reported for an empty list.
                        ImportFragment.resumeStep(ImportFragment.this, nextStep);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Long inserted) {
                        this.onSaved(inserted);
                    }
                }
            );
    }

    /**
     * Same flow as saveCategories, but with StreamSaveTask, which replaces the streams of the
     * given type. A failed save only prints the stack trace, so the chain stops without reaching
     * finishSync.
     */
    private final void saveStreams(ArrayList<StreamDataModel> list, String type, String nextStep) {
        Observable.fromCallable(new StreamSaveTask(list, type))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                    }

                    public void onSaved(long saved) {
                        ImportFragment.resumeStep(ImportFragment.this, nextStep);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Long inserted) {
                        this.onSaved(inserted);
                    }
                }
            );
    }

    /**
     * Reads the stored series and, when at least one has a non-empty tmdb id, inserts the series
     * list under type "backdrop". finishSync follows in every case, including a null or empty
     * list.
     */
    private final void saveSeriesBackdrops() {
        ArrayList<StreamDataModel> backdropList = new ArrayList<>();
        ArrayList<StreamDataModel> seriesList = ContentRepository.companion.getInstance().getStreamsByType("series");
        if (seriesList != null && !seriesList.isEmpty()) {
            for (StreamDataModel series : seriesList) {
                CharSequence tmdbId = series.getTmdbId();
                if (tmdbId != null && tmdbId.length() != 0) {
                    backdropList.add(series);
                }
            }

            if (!backdropList.isEmpty()) {
                ContentRepository.companion.getInstance().insertStreams(seriesList, "backdrop", false);
            }
        }

        this.finishSync();
    }

    /**
     * Sets the three status labels and the message for a step. Steps 0 and 1 show movies updating,
     * 2 and 3 series, 4 and 5 live. Types before the current one read completed; later ones read
     * waiting, or completed when singleTypeRefresh is set. Any other step, such as 6, changes
     * nothing. Labels are looked up through findCachedView and skipped when the view is gone.
     */
    private final void updateProgressText(String step) {
        if (Objects.equals(step, this.stepVodCategories) || Objects.equals(step, this.stepVodStreams)) {
            this.resetProgress();
            TextView movieStatus = (TextView) this.findCachedView(ViewIds.movieStatusText);
            if (movieStatus != null) {
                movieStatus.setText(this.getString(R.string.updating));
            }

            TextView seriesStatus = (TextView) this.findCachedView(ViewIds.seriesStatusText);
            if (seriesStatus != null) {
                seriesStatus.setText(this.singleTypeRefresh ? this.getString(R.string.completed) : this.getString(R.string.waiting));
            }

            TextView liveStatus = (TextView) this.findCachedView(ViewIds.liveStatusText);
            if (liveStatus != null) {
                liveStatus.setText(this.singleTypeRefresh ? this.getString(R.string.completed) : this.getString(R.string.waiting));
            }

            TextView message = (TextView) this.findCachedView(ViewIds.messageText);
            if (message != null) {
                StringBuilder builder = new StringBuilder();
                message.setText(builder.append(this.getString(R.string.now_update)).append(' ').append(this.getString(R.string.movies)).append(". \n").append(this.getString(R.string.please_wait)).toString());
            }
        } else if (!Objects.equals(step, this.stepSeriesCategories) && !Objects.equals(step, this.stepSeries)) {
            if (Objects.equals(step, this.stepLiveCategories) || Objects.equals(step, this.stepLiveStreams)) {
                this.resetProgress();
                TextView movieStatus = (TextView) this.findCachedView(ViewIds.movieStatusText);
                if (movieStatus != null) {
                    movieStatus.setText(this.singleTypeRefresh ? this.getString(R.string.completed) : this.getString(R.string.completed));
                }

                TextView seriesStatus = (TextView) this.findCachedView(ViewIds.seriesStatusText);
                if (seriesStatus != null) {
                    seriesStatus.setText(this.singleTypeRefresh ? this.getString(R.string.completed) : this.getString(R.string.completed));
                }

                TextView liveStatus = (TextView) this.findCachedView(ViewIds.liveStatusText);
                if (liveStatus != null) {
                    liveStatus.setText(this.getString(R.string.updating));
                }

                TextView message = (TextView) this.findCachedView(ViewIds.messageText);
                if (message != null) {
                    StringBuilder builder = new StringBuilder();
                    message.setText(builder.append(this.getString(R.string.now_update)).append(' ').append(this.getString(R.string.live)).append(". \n").append(this.getString(R.string.please_wait)).toString());
                }
            }
        } else {
            this.resetProgress();
            TextView movieStatus = (TextView) this.findCachedView(ViewIds.movieStatusText);
            if (movieStatus != null) {
                movieStatus.setText(this.singleTypeRefresh ? this.getString(R.string.completed) : this.getString(R.string.completed));
            }

            TextView seriesStatus = (TextView) this.findCachedView(ViewIds.seriesStatusText);
            if (seriesStatus != null) {
                seriesStatus.setText(this.getString(R.string.updating));
            }

            TextView liveStatus = (TextView) this.findCachedView(ViewIds.liveStatusText);
            if (liveStatus != null) {
                liveStatus.setText(this.singleTypeRefresh ? this.getString(R.string.completed) : this.getString(R.string.waiting));
            }

            TextView message = (TextView) this.findCachedView(ViewIds.messageText);
            if (message != null) {
                StringBuilder builder = new StringBuilder();
                message.setText(builder.append(this.getString(R.string.now_update)).append(' ').append(this.getString(R.string.series)).append(". \n").append(this.getString(R.string.please_wait)).toString());
            }
        }

    }

    /**
     * Guarded by isAdded() because replies can arrive after the fragment is detached, when
     * requireContext() would throw; any exception is only printed.
     */
    private final void openDashboard() {
        try {
            if (this.isAdded() && this.requireContext() != null) {
                Intent intent = new Intent(this.requireContext(), DashboardActivity.class);
                this.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses a toast from the type argument: a movie or series refresh gets its own success
     * message. Any other type gets the update message, worded by isLiveOnly(), but only when
     * startSync issued a request and the type is not "already data loaded". The dashboard opens in
     * every case.
     */
    private final void finishSync() {
        if (this.type != null && kotlin.text.StringsKt.equals(this.type, " drop only movie", false)) {
            ToastHelper.instance.show(this.getString(R.string.refresh_movie_successfully));
        } else {
            String currentType = this.type;
            if (currentType != null && kotlin.text.StringsKt.equals(currentType, "drop only series", false)) {
                ToastHelper.instance.show(this.getString(R.string.refresh_series_successfully));
            } else {
                currentType = this.type;
                if ((currentType == null || !kotlin.text.StringsKt.equals(currentType, "already data loaded", false)) && this.requestCount != 0) {
                    if (AppSettings.instance.isLiveOnly()) {
                        ToastHelper.instance.show(this.getString(R.string.only_movie_series_update_messages));
                    } else {
                        ToastHelper.instance.show(this.getString(R.string.movie_series_update_message));
                    }
                }
            }
        }

        this.openDashboard();
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(this.getContext()).inflate(R.layout.activity_import, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so that findCachedView does not hand out views of the destroyed
        // layout once a new one is created.
        this.clearViewCache();
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns the view with the given id and caches each lookup. It returns null, caching nothing,
     * while the fragment has no view. A lookup that finds no view stores null, which counts as a
     * miss and is looked up again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.url = AppPreferences.instance.getUrl();
        // When isLiveOnly() is true the live row is hidden, matching a sync that skips the live
        // requests.
        if (AppSettings.instance.isLiveOnly()) {
            LinearLayout liveLayout = (LinearLayout) this.findCachedView(ViewIds.liveLayout);
            if (liveLayout != null) {
                liveLayout.setVisibility(View.GONE);
            }
        } else {
            LinearLayout liveLayout = (LinearLayout) this.findCachedView(ViewIds.liveLayout);
            if (liveLayout != null) {
                liveLayout.setVisibility(View.VISIBLE);
            }
        }

        // Without arguments the type becomes null, which runs the full sync.
        Bundle arguments = this.getArguments();
        String argType;
        if (arguments != null) {
            argType = arguments.getString("type");
        } else {
            argType = null;
        }

        this.type = argType;
        // The type argument picks the first label set: a single-type refresh shows that type
        // updating and the others completed. Any other value, null included, shows the full
        // sequence starting with movies.
        if (this.type != null && kotlin.text.StringsKt.equals(this.type, " drop only movie", false)) {
            this.singleTypeRefresh = true;
            this.updateProgressText(this.stepVodStreams);
        } else {
            String currentType = this.type;
            if (currentType != null && kotlin.text.StringsKt.equals(currentType, "drop only series", false)) {
                this.singleTypeRefresh = true;
                this.updateProgressText(this.stepSeries);
            } else {
                currentType = this.type;
                if (currentType != null && kotlin.text.StringsKt.equals(currentType, " drop only live", false)) {
                    this.singleTypeRefresh = true;
                    this.updateProgressText(this.stepLiveStreams);
                } else {
                    this.singleTypeRefresh = false;
                    this.updateProgressText(this.stepVodCategories);
                    TextView message = (TextView) this.findCachedView(ViewIds.messageText);
                    if (message != null) {
                        message.setText(this.getString(R.string.downloads_movies));
                    }
                }
            }
        }

        // No sync starts without a network, so this fragment then issues no request and finishSync
        // is not reached from here.
        if (AppUtils.isNetworkAvailable()) {
            this.startSync();
        }

    }

    /**
     * Called when a request fails, with the request's name. The flag is set to "0" and the chain
     * moves on to the following step instead of retrying, which leaves that content for a later
     * sync. get_vod_info failures just skip that movie; unknown names return without dispatching,
     * which ends the chain.
     */
    @Override
    public void onError(@NotNull String type) {
        String stepName;
        switch (type) {
            case "get_vod_categories":
                AppSettings.instance.setVodCategoriesStatus("0");
                stepName = this.stepVodStreams;
                break;
            case "get_live_streams":
                AppSettings.instance.setLiveStreamsStatus("0");
                stepName = this.stepLiveFinal;
                break;
            case "get_series_categories":
                AppSettings.instance.setSeriesCategoriesStatus("0");
                stepName = this.stepSeries;
                break;
            case "get_live_categories":
                AppSettings.instance.setLiveCategoriesStatus("0");
                stepName = this.stepLiveFinal;
                if (!AppSettings.instance.isLiveOnly()) {
                    stepName = this.stepLiveStreams;
                }
                break;
            case "get_vod_streams":
                AppSettings.instance.setVodStreamsStatus("0");
                stepName = this.stepSeriesCategories;
                break;
            case "get_vod_info":
                ++this.movieIndex;
                this.fetchNextVodInfo();
                return;
            case "get_series":
                AppSettings.instance.setSeriesStatus("0");
                stepName = this.stepLiveCategories;
                // When isLiveOnly() is true, naming step 6 directly skips both live requests.
                if (AppSettings.instance.isLiveOnly()) {
                    stepName = this.stepLiveFinal;
                }
                break;
            default:
                return;
        }

        this.dispatchStep(stepName);
    }

    /**
     * Marks the stream request done and saves the list under movie, series or live before naming
     * the next step; get_vod_info replies go to the movie walk instead. Example: get_vod_streams
     * sets its flag to "1" and saves the list as "movie"; after the save, dispatchStep("2")
     * requests series categories if they are pending.
     */
    @Override
    public void onStreamsLoaded(@Nullable ArrayList<StreamDataModel> list, @NotNull String type) {
        String saveType;
        String nextStep;
        switch (type) {
            case "get_live_streams":
                AppSettings.instance.setLiveStreamsStatus("1");
                nextStep = this.stepLiveFinal;
                saveType = "live";
                break;
            case "get_vod_streams":
                AppSettings.instance.setVodStreamsStatus("1");
                nextStep = this.stepSeriesCategories;
                saveType = "movie";
                break;
            case "get_vod_info":
                this.onVodInfoReceived(list);
                return;
            case "get_series":
                AppSettings.instance.setSeriesStatus("1");
                saveType = "series";
                nextStep = this.stepLiveCategories;
                if (AppSettings.instance.isLiveOnly()) {
                    nextStep = this.stepLiveFinal;
                }
                break;
            default:
                return;
        }

        this.saveStreams(list, saveType, nextStep);
    }

    /**
     * The flag is set to "1" before the save runs, so a save that fails still counts as done for
     * the next sync.
     */
    @Override
    public void onCategoriesLoaded(@Nullable ArrayList<CategoryModel> list, @NotNull String type) {
        String saveType;
        String nextStep;
        switch (type) {
            case "get_vod_categories":
                AppSettings.instance.setVodCategoriesStatus("1");
                saveType = "movie";
                nextStep = this.stepVodStreams;
                break;
            case "get_series_categories":
                AppSettings.instance.setSeriesCategoriesStatus("1");
                saveType = "series";
                nextStep = this.stepSeries;
                break;
            case "get_live_categories":
                AppSettings.instance.setLiveCategoriesStatus("1");
                saveType = "live";
                nextStep = this.stepLiveStreams;
                if (AppSettings.instance.isLiveOnly()) {
                    nextStep = this.stepLiveFinal;
                }
                break;
            default:
                return;
        }

        this.saveCategories(list, saveType, nextStep);
    }

    /**
     * type starts as "" but onViewCreated overwrites it from the arguments.
     */
    public ImportFragment() {
        this.recentAddedMovieList = new ArrayList<>();
        this.type = "";
        this.url = "";
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Stores type under the "type" argument that onViewCreated reads; a null type runs the
         * full sync.
         */
        @NotNull
        public final ImportFragment newInstance(@Nullable String type) {
            ImportFragment importFragment = new ImportFragment();
            Bundle args = new Bundle();
            args.putString("type", type);
            importFragment.setArguments(args);
            return importFragment;
        }
    }
}
