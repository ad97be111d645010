package com.nearme.game.sdk.common.model;

/**
 * A request to the game service: its code and its serialized params.
 */
public class ApiRequest {
    public int requestCode;
    public byte[] params;
}
