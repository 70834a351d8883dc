/*
 * Callbacks for an ad by id: ready, start, finish with a state, or error.
 */
package com.eldatec.libs.adspot;

public interface ITFGAdNetListener {

    void onTFGAdNetReady(String adId);

    void onTFGAdNetStart(String adId);

    void onTFGAdNetFinish(String adId, TFGAdNet.FinishState finishState);

    void onTFGAdNetError(TFGAdNet.TFGAdNetError error, String adId);
}
