package com.nearme.game.sdk.callback;

import com.nearme.game.sdk.common.model.biz.PayInfo;

/**
 * Pay result of a single game, which may have to fall back to carrier pay.
 */
public interface SinglePayCallback extends ApiCallback {

    void onCallCarrierPay(PayInfo payInfo, boolean bySelectSMSPay);
}
