/*
 * Receives the outcomes of the options menu opened by a long press and applies them to the row
 * that opened it. Favourite changes update the heart, reset the listener state and remove the row
 * in section "-3". Clearing removes it in section "-4". Selection and loading are forwarded to the
 * adapter listener.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.view.View;

import com.zenvizo.xtreamproiptv.interfaces.ActionCallback;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

public final class ItemActionCallback implements ActionCallback {
    final StreamDataModel model;
    final BaseStreamViewHolder holder;

    ItemActionCallback(StreamDataModel model, BaseStreamViewHolder holder, View view) {
        this.model = model;
        this.holder = holder;
    }

    @Override
    public void onFavouriteChanged(boolean isFavourite) {
        if (isFavourite) {
            holder.getFavouriteIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getFavouriteIcon().setVisibility(View.GONE);
        }
        // Resets the listener state that onLoading sets to 1.
        holder.getListener().setState(0);
        if ("-3".equals(BaseStreamViewHolder.getSection(holder))) {
            holder.removeItem();
        }
    }

    @Override
    public void onSelected() {
        holder.getListener().onItemSelected(model);
    }

    @Override
    public void onCleared() {
        holder.getListener().onCleared();
        if ("-4".equals(BaseStreamViewHolder.getSection(holder))) {
            holder.removeItem();
        }
    }

    @Override
    public void onLoading() {
        holder.getListener().setState(1);
    }
}
