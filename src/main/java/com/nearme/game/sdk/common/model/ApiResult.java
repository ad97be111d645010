package com.nearme.game.sdk.common.model;

/**
 * The game service's answer to a request.
 */
public class ApiResult {
    // 请求成功, shared by the SDK and the service
    public static final int SUCCESS = 1001;

    public int resultCode;
    public String resultMsg;
}
