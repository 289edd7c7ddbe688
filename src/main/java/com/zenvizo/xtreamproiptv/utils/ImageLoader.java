package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.devcoder.dimaiptv.R;

/** Loads an image URL into a view with Glide; the app logo stands in while loading, on error and for no URL. */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static void load(Context context, String url, ImageView view) {
        // With no view there is nothing to load into.
        if (view == null) return;
        // Glide is not called for a missing URL. The logo is set directly.
        if (url == null || url.isEmpty()) {
            view.setImageResource(R.drawable.ic_app_logo);
            return;
        }
        Glide.with(context).load(url).placeholder(R.drawable.ic_app_logo).error(R.drawable.ic_app_logo).into(view);
    }
}
