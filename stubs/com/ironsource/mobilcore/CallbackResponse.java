// Stand-in for the MobileCore ad SDK's callback, which can't be had here. The stand-in shows no
// ad, so no confirmation type is ever given.
package com.ironsource.mobilcore;

public interface CallbackResponse {

    /**
     * Empty, unlike the SDK's enum, which lists confirmation types.
     */
    enum TYPE {
    }

    void onConfirmation(TYPE type);
}
