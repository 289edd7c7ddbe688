/*
 * Binds one stream entry to a list row, filling its title, a first-letter placeholder, a poster
 * image and a favourite heart. bind stores the model and fills the views through bindContent. It
 * then installs click and long-click listeners that check the parental lock database and, when a
 * passcode is stored, go through a choice dialog before openItem or the options menu runs.
 * openItem picks where to go from the holder's type and the model's stream type: it hands playback
 * to PlaybackLauncher or starts a detail or catch-up screen. Options chosen on a long press come
 * back through ItemActionCallback, which uses the getters and removeItem here.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.activities.CatchUpActivity;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity;
import com.zenvizo.xtreamproiptv.adapters.StreamAdapterListener;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.database.ContentRepository;
import com.zenvizo.xtreamproiptv.database.ParentalControlDatabase;
import com.zenvizo.xtreamproiptv.interfaces.ChoiceCallbacks;
import com.zenvizo.xtreamproiptv.interfaces.RemoveListener;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DialogUtils;
import com.zenvizo.xtreamproiptv.utils.ImageLoader;
import com.zenvizo.xtreamproiptv.utils.PlaybackLauncher;
import com.zenvizo.xtreamproiptv.utils.StreamOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses add their own views and call bind; model is protected so a subclass's async callbacks
 * can check which item the row currently shows.
 */
public class BaseStreamViewHolder extends RecyclerView.ViewHolder {
    /**
     * The item bound last; null until bind runs, and every handler that reads it does nothing
     * while it is null.
     */
    protected StreamDataModel model;
    private final View rootView;
    @NotNull
    private final Context context;
    @NotNull
    private final StreamAdapterListener.StreamActionListener listener;
    /**
     * Section id passed by the adapter, possibly null; it is compared with fixed ids to pick the
     * options type and to decide whether the row is removed after an option.
     */
    private final String section;
    /**
     * List type passed by the adapter; it decides whether the heart is forced on, whether a tap
     * opens catch-up, and is sent as an extra to the detail screens.
     */
    private final String type;
    private final RemoveListener removeListener;
    @NotNull
    private final TextView titleView;
    @NotNull
    private final TextView logoView;
    @NotNull
    private final ImageView imageView;
    @NotNull
    private final ImageView favouriteIcon;

    /**
     * Looks up the row's views once; the layout must contain every id used here, since the fields
     * are marked not null.
     */
    public BaseStreamViewHolder(@NotNull View rootView, @NotNull Context context,
            @NotNull StreamAdapterListener.StreamActionListener listener, @Nullable String section,
            @NotNull String type, @NotNull RemoveListener removeListener) {
        super(rootView);
        this.rootView = rootView;
        this.context = context;
        this.listener = listener;
        this.section = section;
        this.type = type;
        this.removeListener = removeListener;
        titleView = itemView.findViewById(R.id.tv_title);
        logoView = itemView.findViewById(R.id.tvLogo);
        TextView currentProgramView = itemView.findViewById(R.id.tvCurrentProgram);
        imageView = itemView.findViewById(R.id.iv_image);
        favouriteIcon = itemView.findViewById(R.id.iv_heart);
    }

    /**
     * Static accessor so ItemActionCallback can read the private section.
     */
    public static final String getSection(BaseStreamViewHolder holder) {
        return holder.section;
    }

    /**
     * Shared entry for the long-press path, called directly or from the passcode dialog's confirm.
     */
    public static final void handleLongPress(BaseStreamViewHolder holder, View view) {
        holder.toggleFavourite(view);
    }

    /**
     * Opens the options menu for the bound item, with a callback that updates this row; nothing
     * happens when no model is bound.
     */
    private final void toggleFavourite(View view) {
        StreamDataModel item = this.model;
        if (item != null) {
            // Section "-3" lists favourites, "-4" recently watched movies
            String typeManaged;
            if ("-3".equals(section)) {
                typeManaged = "favourite";
            } else if ("-4".equals(section)) {
                typeManaged = "recent_watch_movie";
            } else {
                // Other sections pass the holder's type unchanged, e.g. a "tv_archive" holder
                // outside both sections passes "tv_archive".
                typeManaged = type;
            }
            StreamOptions.showOptions(context, view, item, typeManaged, new ItemActionCallback(item, this, view));
        }
    }

    /**
     * Fills title, letter placeholder and image from the current model and changes nothing when
     * the model is null.
     */
    private final void bindContent() {
        StreamDataModel item = this.model;
        if (item != null) {
            String name = item.getName();
            titleView.setText(name);
            // The letter is set only for a non-empty name; a null or empty name leaves whatever
            // text the view already had.
            if (name != null && name.length() != 0) {
                logoView.setText(String.valueOf(name.charAt(0)));
            }
            setIsRecyclable(true);

            // The URL is the first non-empty value among stream icon, cover, big cover and movie
            // image, in that order; e.g. an empty icon with a cover set uses the cover.
            String imageUrl;
            String streamIcon = item.getStreamIcon();
            if (streamIcon != null && streamIcon.length() != 0) {
                imageUrl = item.getStreamIcon();
            } else {
                String cover = item.getCover();
                if (cover != null && cover.length() != 0) {
                    imageUrl = item.getCover();
                } else {
                    String coverBig = item.getCoverBig();
                    if (coverBig != null && coverBig.length() != 0) {
                        imageUrl = item.getCoverBig();
                    } else {
                        String movieImage = item.getMovieImage();
                        if (movieImage != null && movieImage.length() != 0) {
                            imageUrl = item.getMovieImage();
                        } else {
                            imageUrl = "";
                        }
                    }
                }
            }

            // With no URL the image view is cleared, so a recycled row shows only the letter.
            if (imageUrl != null && imageUrl.length() != 0) {
                // The letter is hidden once an image is requested, so it does not show behind the
                // poster.
                ImageLoader.load(context, imageUrl, imageView);
                logoView.setVisibility(View.GONE);
            } else {
                Glide.with(context).clear(imageView);
                imageView.setImageDrawable(null);
                logoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must run before any tap, since the listeners capture the model passed here and openItem and
     * removeItem read the stored field. The listeners are replaced on each bind, so a recycled row
     * does not keep the previous item's handlers.
     */
    public final void bind(@Nullable final StreamDataModel model) {
        this.model = model;
        bindContent();
        // Rows in the favourites list always show the heart. Other rows ask the repository.
        if ("favourite".equals(type) || ContentRepository.companion.getInstance().checkStreamExists(model, "favourite")) {
            favouriteIcon.setVisibility(View.VISIBLE);
        } else {
            favouriteIcon.setVisibility(View.GONE);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                StreamDataModel item = model;
                if (item != null) {
                    ParentalControlDatabase repository = new ParentalControlDatabase(getContext());
                    // When the item's category is locked for its stream type, a non-empty stored
                    // passcode gates the tap behind a choice dialog. Cancelling
                    // does nothing.
                    if (repository.isCategoryLocked(item.getCategoryId(), item.getStreamType(), false)) {
                        String passcode = new ParentalControlDatabase(getContext()).getPin("");
                        if (passcode != null && passcode.length() != 0) {
                            DialogUtils.showChoice(getContext(), passcode, new ChoiceCallbacks() {
                                @Override
                                public void onConfirm() {
                                    openItem(v);
                                }

                                @Override
                                public void onCancel() {}
                            });
                            // Returning here skips the openItem call below; the item then opens
                            // only from onConfirm.
                            return;
                        }
                    }
                    // Reached when the category is not locked or no passcode is stored, so an
                    // empty pin lets every tap through.
                    openItem(v);
                }
            }
        });

        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(final View view) {
                StreamDataModel item = model;
                if (item != null) {
                    ParentalControlDatabase parental = new ParentalControlDatabase(getContext());
                    // Same gate as the click path.
                    if (parental.isCategoryLocked(item.getCategoryId(), item.getStreamType(), false)) {
                        String passcode = parental.getPin("");
                        if (passcode != null && passcode.length() != 0) {
                            DialogUtils.showChoice(getContext(), passcode, new ChoiceCallbacks() {
                                @Override
                                public void onConfirm() {
                                    handleLongPress(BaseStreamViewHolder.this, view);
                                }

                                @Override
                                public void onCancel() {}
                            });
                            // Consumes the long press while the dialog is open, so Android does
                            // not also deliver a click.
                            return true;
                        }
                    }
                    handleLongPress(BaseStreamViewHolder.this, view);
                }
                // Returns true even with no model, so a long press never falls through to the
                // click listener.
                return true;
            }
        });
    }

    /**
     * Uses only the bound model and the holder's type; a null model, a null stream type or an
     * unmatched stream type does nothing.
     */
    public final void openItem(@NotNull View view) {
        StreamDataModel item = this.model;
        if (item != null) {
            // Inside the movie detail screen a tap swaps the shown movie in place instead of
            // starting another activity.
            if (context instanceof MovieDetailActivity) {
                ((MovieDetailActivity) context).setMovie(item);
            } else {
                Intent intent;
                // Catch-up lists start CatchUpActivity with only the stream id; the type and model
                // extras added further down are not set on this path.
                if ("tv_archive".equals(type)) {
                    intent = new Intent(this.context, CatchUpActivity.class);
                    StreamDataModel current = this.model;
                    intent.putExtra("stream_id", current != null ? current.getStreamId() : null);
                } else {
                    StreamDataModel current = this.model;
                    String streamType = current != null ? current.getStreamType() : null;
                    if (streamType == null) {
                        return;
                    }
                    switch (streamType) {
                        case "live":
                            // Live streams play only when the network is available and live is
                            // enabled in settings; otherwise the tap is ignored without any
                            // message.
                            if (!AppUtils.isNetworkAvailable() || !AppSettings.instance.isLiveEnabled()) {
                                return;
                            }
                            PlaybackLauncher.launch(this.context, view, item, section, type);
                            return;
                        case "movie": {
                            AppSettings settings = AppSettings.instance;
                            // With the "xtream code m3u" login, movies skip their detail screen
                            // and play at once, under the same network and setting checks as live;
                            // series below follow the same rule.
                            if ("xtream code m3u".equals(settings.getLoginType())) {
                                if (!AppUtils.isNetworkAvailable() || !settings.isLiveEnabled()) {
                                    return;
                                }
                                PlaybackLauncher.launch(this.context, view, item, section, type);
                                return;
                            }
                            // Other logins open the detail screen; break leads to the shared
                            // extras and startActivity.
                            intent = new Intent(this.context, MovieDetailActivity.class);
                            break;
                        }
                        case "series": {
                            AppSettings settings = AppSettings.instance;
                            if ("xtream code m3u".equals(settings.getLoginType())) {
                                if (!AppUtils.isNetworkAvailable() || !settings.isLiveEnabled()) {
                                    return;
                                }
                                PlaybackLauncher.launch(this.context, view, item, section, type);
                                return;
                            }
                            intent = new Intent(this.context, SeriesDetailActivity.class);
                            break;
                        }
                        default:
                            // Any other stream type does nothing.
                            return;
                    }
                    intent.putExtra("type", type);
                    // Both detail screens receive the list type and the whole model as extras.
                    intent.putExtra("model", this.model);
                }
                this.context.startActivity(intent);
            }
        }
    }

    @NotNull
    public final Context getContext() {
        return context;
    }

    /**
     * Exposed for ItemActionCallback, which shows or hides the heart and reports results to the
     * adapter listener.
     */
    @NotNull
    public final ImageView getFavouriteIcon() {
        return favouriteIcon;
    }

    @NotNull
    public final StreamAdapterListener.StreamActionListener getListener() {
        return listener;
    }

    /**
     * Asks the remove listener to drop the bound model; ItemActionCallback calls it only for the
     * favourites and recently watched sections.
     */
    public final void removeItem() {
        removeListener.remove(model);
    }
}
