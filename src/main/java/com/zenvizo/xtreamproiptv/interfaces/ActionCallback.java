package com.zenvizo.xtreamproiptv.interfaces;

/** Results of the stream options menu for one row. */
public interface ActionCallback {
    void onFavouriteChanged(boolean isFavourite);

    void onSelected();

    void onCleared();

    void onLoading();
}
