/*
 * Plain row holder that adds only a null check to the base class. bindItem binds a non-null model
 * and ignores a null one, so the row keeps showing its previous item.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.view.View;

import com.zenvizo.xtreamproiptv.adapters.StreamAdapterListener;
import com.zenvizo.xtreamproiptv.interfaces.RemoveListener;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SimpleStreamViewHolder extends BaseStreamViewHolder {
    /**
     * References to the same listener and remove listener that the base class already holds.
     */
    private final StreamAdapterListener.StreamActionListener ownListener;
    private final RemoveListener ownRemoveListener;

    public SimpleStreamViewHolder(@NotNull View itemView, @NotNull StreamAdapterListener.StreamActionListener callback,
            @NotNull Context context, @Nullable String section, @NotNull String type,
            @NotNull RemoveListener removeListener) {
        super(itemView, context, callback, section, type, removeListener);
        ownListener = callback;
        ownRemoveListener = removeListener;
    }

    /**
     * Adapter entry point for plain rows; with a null model bind is never called.
     */
    public final void bindItem(@Nullable StreamDataModel model) {
        if (model != null) {
            bind(model);
        }
    }
}
