/*
 * Receives an EpgResponse on success; errors come without details.
 */
package com.zenvizo.xtreamproiptv.interfaces;

import com.zenvizo.xtreamproiptv.models.EpgResponse;

public interface EpgCallback {
    void onError();

    void onSuccess(EpgResponse response);
}
