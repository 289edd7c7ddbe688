/*
 * Reports a failure with a message, or success with no data.
 */
package com.zenvizo.xtreamproiptv.interfaces;

public interface LoginCallback {
    void onFailure(String message);

    void onSuccess();
}
