/*
 * Holds one game event: a name, an occurrence time and a free-form JSON content object. EventCache
 * stores it in separate columns and rebuilds it on load, and toJson produces the shape that
 * EventUploader sends.
 */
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

    public GameEvent(String eventName, Long occurTime) {
        this.eventName = eventName;
        this.occurTime = occurTime;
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
     * The keys are eventName, occurTime and content, with content nested as a JSON object rather
     * than a string.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("eventName", eventName);
        json.put("occurTime", occurTime);
        json.put("content", content);

        return json;
    }
}
