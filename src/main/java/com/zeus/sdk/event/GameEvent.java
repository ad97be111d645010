package com.zeus.sdk.event;

import com.alibaba.fastjson.JSONObject;

/**
 * For Json
 */
public class GameEvent {

    private String eventName;
    private Long occurTime;
    private JSONObject content;

    public GameEvent() {
    }

    /**
     * The second argument becomes the occurrence time even though its name says start time.
     */
    public GameEvent(String eventName, Long startGameTime) {
        this.eventName = eventName;
        this.occurTime = startGameTime;
    }

    public String getEventName() {
        return eventName;
    }

    public Long getOccurTime() {
        return occurTime;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public JSONObject getContent() {
        return content;
    }

    /**
     * A null content is put as a null value, not left out of the object.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("eventName", eventName);
        json.put("occurTime", occurTime);
        json.put("content", content);

        return json;
    }
}
