/*
 * Sends one game_start event, carrying the stored uid, through EventUploader.
 */
package com.zeus.sdk.api.report;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zeus.sdk.event.EventUploader;
import com.zeus.sdk.event.GameEvent;
import com.zeus.sdk.user.UserStorage;

/**
 * Reports the game's start once the user is logged in.
 */
public class ReportService {
    private Context context;

    public ReportService(Context context) {
        this.context = context;
    }

    public void start() {
        JSONObject content = new JSONObject();
        // The uid is read when start runs, so it is whatever UserStorage holds at that moment.
        content.put("uid", UserStorage.getUid(context));
        GameEvent event = new GameEvent("game_start", System.currentTimeMillis());
        event.setContent(content);
        EventUploader.getInstance().upload(context, event);
    }
}
