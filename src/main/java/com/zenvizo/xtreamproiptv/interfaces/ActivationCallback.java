/*
 * Receives either an error message or the parsed ActivationResponseModel.
 */
package com.zenvizo.xtreamproiptv.interfaces;

import com.zenvizo.xtreamproiptv.models.ActivationResponseModel;

public interface ActivationCallback {
    void onError(String message);

    void onSuccess(ActivationResponseModel model);
}
