/*
 * Called with the StreamDataModel that the implementer should remove.
 */
package com.zenvizo.xtreamproiptv.interfaces;

import com.zenvizo.xtreamproiptv.models.StreamDataModel;

public interface RemoveListener {
    void remove(StreamDataModel model);
}
