/*
 * Receives either an error message or an AppUpdateDataModel.
 */
package com.zenvizo.xtreamproiptv.interfaces;

import com.zenvizo.xtreamproiptv.models.AppUpdateDataModel;

public interface AppUpdateCallback {
    void onError(String message);

    void onSuccess(AppUpdateDataModel model);
}
