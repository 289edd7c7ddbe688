package com.zenvizo.xtreamproiptv.interfaces;

/** Answer of a PIN or yes/no dialog: proceed or abort. */
public interface ChoiceCallbacks {
    void onConfirm();

    void onCancel();
}
