package com.nearme.game.sdk.callback;

/**
 * Result of a request to the game service.
 */
public interface ApiCallback {

    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);
}
