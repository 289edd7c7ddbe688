package com.zenvizo.xtreamproiptv.interfaces;

import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;

/** Answers of a provider request; type is the request's action. */
public interface SyncListener {
    /**
     * type echoes the request's action, so one listener can tell several requests apart.
     */
    void onError(String type);

    void onStreamsLoaded(ArrayList<StreamDataModel> list, String type);

    void onCategoriesLoaded(ArrayList<CategoryModel> list, String type);
}
