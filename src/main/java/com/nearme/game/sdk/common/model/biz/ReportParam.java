/*
 * A report for the game service, Serializable so it can travel as request params; the constructor
 * sets all four public fields.
 */
package com.nearme.game.sdk.common.model.biz;

import java.io.Serializable;

/**
 * A report to the game service.
 */
public class ReportParam implements Serializable {
    public String type;
    public String key;
    public int code;
    public String content;

    public ReportParam(String type, String key, int code, String content) {
        this.type = type;
        this.key = key;
        this.code = code;
        this.content = content;
    }
}
