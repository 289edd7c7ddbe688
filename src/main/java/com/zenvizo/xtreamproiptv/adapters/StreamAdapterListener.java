package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.interfaces.RemoveListener;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;

/**
 * Stream rows: live channels (and catch-up rows) as EpgChannelViewHolder, the others as
 * SimpleStreamViewHolder. A row removed through its options leaves the list.
 */
public class StreamAdapterListener extends RecyclerView.Adapter<BaseStreamViewHolder> implements RemoveListener {

    public interface StreamActionListener {
        void setState(int state);

        void onItemSelected(StreamDataModel model);

        void onCleared();
    }

    /**
     * Converted to pixels by the screen density, e.g. 220 dp × 2.0 = 440 px.
     */
    private static final int CARD_WIDTH_DP = 220;

    private final ArrayList<StreamDataModel> list;
    private final Context context;
    private final String type;
    private final String categoryId;
    private final boolean fillWidth;
    private final StreamActionListener listener;
    /** View types: "L" (channel row) or "S" (simple row) followed by the row type. */
    private final ArrayList<String> kinds = new ArrayList<>();

    /**
     * @param type      row type given to the holders; "backdrop" rows take each stream's own type
     * @param fillWidth rows stretch to the list's width (vertical lists); else they are cards
     */
    public StreamAdapterListener(ArrayList<StreamDataModel> list, Context context, String type, String categoryId,
            boolean fillWidth, StreamActionListener listener) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.categoryId = categoryId;
        this.fillWidth = fillWidth;
        this.listener = listener;
    }

    private String kindOf(StreamDataModel m) {
        // Under "backdrop" each row takes its stream's own type. A stream with no type keeps
        // "backdrop".
        String rowType = "backdrop".equals(type) && m.getStreamType() != null ? m.getStreamType() : type;
        // A row is a channel row if the stream is live or the list is "live" or "tv_archive".
        boolean live = "live".equals(m.getStreamType()) || "live".equals(type) || "tv_archive".equals(type);
        // E.g. in a "backdrop" list a live stream gives "Llive" and a movie gives "Smovie".
        return (live ? "L" : "S") + rowType;
    }

    @Override
    public int getItemViewType(int position) {
        String kind = kindOf(list.get(position));
        // The view type is the kind's index in kinds. The list only grows, so an index names the
        // same kind for the adapter's life, which onCreateViewHolder relies on.
        int index = kinds.indexOf(kind);
        if (index < 0) {
            kinds.add(kind);
            index = kinds.size() - 1;
        }
        return index;
    }

    @NonNull
    @Override
    public BaseStreamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        String kind = kinds.get(viewType);
        // The first character picks the layout and holder; the rest is the row type.
        boolean live = kind.charAt(0) == 'L';
        String rowType = kind.substring(1);
        View view = LayoutInflater.from(context).inflate(live ? R.layout.row_epg_channel : R.layout.row_stream, parent, false);
        // A vertical list's rows span its width; a horizontal row of rows shows cards.
        view.getLayoutParams().width = fillWidth ? ViewGroup.LayoutParams.MATCH_PARENT
                : Math.round(CARD_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        return live ? new EpgChannelViewHolder(view, listener, context, categoryId, rowType, this)
                : new SimpleStreamViewHolder(view, listener, context, categoryId, rowType, this);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseStreamViewHolder holder, int position) {
        // The holder class follows the view type chosen in onCreateViewHolder, so the cast
        // matches.
        if (holder instanceof EpgChannelViewHolder) {
            ((EpgChannelViewHolder) holder).bindChannel(list.get(position));
        } else {
            ((SimpleStreamViewHolder) holder).bindItem(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void remove(StreamDataModel model) {
        // Found by equals, and only the first match is removed. A model not in the list is
        // ignored.
        int index = list.indexOf(model);
        if (index >= 0) {
            list.remove(index);
            notifyItemRemoved(index);
        }
    }
}
