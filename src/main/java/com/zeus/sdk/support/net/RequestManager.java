/*
 * Lazily created singleton wrapping one Volley RequestQueue built from the application context.
 * init must run before add, since add uses the queue directly; later init calls keep the first
 * queue.
 */
package com.zeus.sdk.support.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The SDK's one request queue.
 */
public class RequestManager {
    private static RequestManager instance;
    private RequestQueue queue;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public void add(Request<?> request) {
        queue.add(request);
    }
}
