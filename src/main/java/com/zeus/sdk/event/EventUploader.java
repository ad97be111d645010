/*
 * Sends GameEvent records to the /client/event/payevent endpoint as JSON of the form {"data":
 * [...]}, with EventCache as the local store. It fills in the DataSender hooks: building a body
 * for one event, loading every cached event into one body, saving to and clearing the cache, and
 * posting a body through the shared Volley RequestManager. The upload methods pass a single event
 * to the inherited sendData with no callback.
 */
package com.zeus.sdk.event;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zeus.sdk.AresSDK;
import com.zeus.sdk.DataCallback;
import com.zeus.sdk.report.db.DataSender;
import com.zeus.sdk.support.net.ApiUrl;
import com.zeus.sdk.support.net.JsonPostRequest;
import com.zeus.sdk.support.net.RequestManager;
import com.zeus.sdk.tools.LogUtils;

import java.util.List;

/**
 * DataSender is used here without a type argument, so the overrides take Object and cast it to
 * GameEvent; any other type throws ClassCastException.
 */
public class EventUploader extends DataSender {
    private static final String TAG = EventUploader.class.getName();

    private static EventUploader instance = null;

    private EventUploader() {
    }

    public synchronized static EventUploader getInstance() {
        if (instance == null) {
            instance = new EventUploader();
        }

        return instance;
    }

    @Override
    public boolean isCacheOnly() {
        // True whenever at least one event is cached in t_local_event.
        return EventCache.getInstance().hasRecords();
    }

    @Override
    public boolean saveToLocal(Context context, Object obj) {
        return saveToCache(context, (GameEvent) obj);
    }

    @Override
    public JSONObject buildRequestJson(Context context, Object obj) {
        return buildSingle(context, (GameEvent) obj);
    }

    @Override
    public void postRequest(Context context, JSONObject body, final DataCallback callback) {
        LogUtils.d(TAG, "upload pay event");

        if (body != null) {
            LogUtils.d(TAG, "pay event:" + body.toString());
            String url = ApiUrl.getUrl("/client/event/payevent");
            JsonPostRequest jsonRequest = new JsonPostRequest(Request.Method.POST,
                    url,
                    body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getBoolean gives null when the key is absent, so the callback
                                // can receive "true", "false" or "null"; onSuccess only means a
                                // JSON reply arrived, not that the server accepted it. Any
                                // exception here, such as from a null response, is reported
                                // through onFailed with code 105.
                                Boolean result = response.getBoolean("success");
                                if (callback != null) {
                                    callback.onSuccess("" + result);
                                }
                                LogUtils.d(TAG, "result:" + result);
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.onFailed(105, e.getMessage());
                                }
                                LogUtils.e(TAG, "JSONException", e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors go to the inherited handleError with the
                            // same callback.
                            handleError(error, callback);
                        }
                    }
            );

            RequestManager.getInstance().add(jsonRequest);
        }
    }

    public void upload(Context context, GameEvent event) {
        sendData(context, event, null);
    }

    public void upload(GameEvent event) {
        // Same as the other overload, but the context comes from AresSDK.
        sendData(AresSDK.getInstance().getContext(), event, null);
    }

    @Override
    public void deleteLocal(Context context) {
        EventCache.getInstance().clear();
    }

    /**
     * save game info to cache
     *
     * @param context 上下文
     * @param data    游戏数据
     * @return result
     */
    public boolean saveToCache(Context context, GameEvent data) {
        LogUtils.d(TAG, "save game info to cache");
        EventCache.getInstance().save(data);
        return true;
    }

    @Override
    public JSONObject loadLocal(Context context) {
        JSONObject content = null;
        List<GameEvent> events = EventCache.getInstance().loadAll();
        if (events != null && events.size() > 0) {
            content = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (GameEvent event : events) {
                    JSONObject eventJson = event.toJson();
                    array.add(eventJson);
                }

                content.put("data", array);
            } catch (Exception e) {
                content = null;
                LogUtils.e(TAG, "JSONException", e);
            }
        }
        return content;
    }


    /**
     * Wraps one event as {"data": [event]}, the same shape that loadLocal builds for many events.
     */
    public JSONObject buildSingle(Context context, GameEvent event) {
        JSONObject content = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            JSONObject eventJson = event.toJson();
            array.add(eventJson);

            content.put("data", array);
        } catch (Exception e) {
            // Null here makes postRequest skip the request.
            content = null;
            LogUtils.e(TAG, "JSONException", e);
        }

        return content;
    }
}
