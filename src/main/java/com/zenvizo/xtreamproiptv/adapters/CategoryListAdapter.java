/*
 * Binds category rows to a RecyclerView and keeps the chosen category in the adapter. A tap stores
 * that category, rebinds every row so the highlight moves, scrolls to the tapped row and then
 * reports the category to the listener. When no category has been chosen, each model's own
 * isSelected flag decides the highlight. Each bind asks ParentalControlDatabase whether the
 * category is locked for the adapter's stream type.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.database.ParentalControlDatabase;
import com.zenvizo.xtreamproiptv.models.CategoryModel;

import java.util.ArrayList;
import java.util.Objects;

/** Category rows: name, item count and a lock when locked for the stream type; the chosen one is highlighted. */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.Holder> {

    public interface CategoryClickListener {
        void onCategoryClick(CategoryModel model);
    }

    /**
     * Partly transparent highlight colour; StreamListAdapter uses it for the playing channel.
     */
    static final int SELECTED_COLOR = 0x663F51B5;

    private final ArrayList<CategoryModel> list;
    private final Context context;
    /**
     * Null until a tap when none is passed in; while null, the models' isSelected flags decide the
     * highlight.
     */
    private CategoryModel selected;
    private final RecyclerView recyclerView;
    private final String type;
    private final CategoryClickListener listener;
    private final ParentalControlDatabase parental;

    public CategoryListAdapter(ArrayList<CategoryModel> list, Context context, CategoryModel selected,
            RecyclerView recyclerView, String type, CategoryClickListener listener) {
        this.list = list;
        this.context = context;
        this.selected = selected;
        this.recyclerView = recyclerView;
        this.type = type;
        this.listener = listener;
        this.parental = new ParentalControlDatabase(context);
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;
        final View lock;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_row_name);
            count = view.findViewById(R.id.tv_row_count);
            lock = view.findViewById(R.id.iv_row_lock);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CategoryModel category = list.get(position);
        holder.name.setText(category.getCategoryName());
        // A count of zero or less shows as empty text instead of "0".
        holder.count.setText(category.getCount() > 0 ? String.valueOf(category.getCount()) : "");
        holder.lock.setVisibility(parental.isCategoryLocked(category.getCategoryId(), type, false) ? View.VISIBLE : View.GONE);
        // Compares by category id; Objects.equals counts two null ids as equal.
        boolean isSelected = selected != null ? Objects.equals(selected.getCategoryId(), category.getCategoryId())
                : category.isSelected();
        // A colour of 0 clears the background, so a recycled row does not keep an old highlight.
        holder.itemView.setBackgroundColor(isSelected ? SELECTED_COLOR : 0);
        holder.itemView.setOnClickListener(v -> {
            selected = category;
            // A full rebind is used because both the previously selected row and the new one must
            // be redrawn.
            notifyDataSetChanged();
            // The position is read when the tap happens; it is -1 when the holder is no longer
            // bound, and then no scroll is made.
            int at = holder.getBindingAdapterPosition();
            if (recyclerView != null && at >= 0) recyclerView.scrollToPosition(at);
            // The listener runs after the selection has changed; a null listener throws here.
            listener.onCategoryClick(category);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
