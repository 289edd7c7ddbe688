package com.zenvizo.xtreamproiptv.interfaces;

import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;

/** A stream picked from a list (play it) or long-pressed (show its details). */
public interface StreamActionListener {
    void onStreamClick(StreamDataModel model, CategoryModel category, ArrayList<StreamDataModel> list, boolean isFavourite);

    void onStreamDetails(StreamDataModel model);
}
