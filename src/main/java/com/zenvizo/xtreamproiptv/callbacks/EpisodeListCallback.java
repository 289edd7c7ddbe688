/*
 * Delivers the result of an episode load: the episode list on success, or an error message.
 */
package com.zenvizo.xtreamproiptv.callbacks;

import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;

import java.util.ArrayList;

public interface EpisodeListCallback {
    void onSuccess(ArrayList<EpisodeSeasonModel> episodes);

    void onError(String message);
}
