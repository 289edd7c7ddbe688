package com.zenvizo.xtreamproiptv.interfaces;

/** Reports whether the stream is a favourite after an add or remove. */
public interface FavouriteCallback {
    void onResult(boolean isFavourite);
}
