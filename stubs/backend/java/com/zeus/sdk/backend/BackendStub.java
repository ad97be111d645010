/*
 * Stand-in for the SDK's backend server, which can't be had here: a small in-process HTTP server
 * for tests and the example, on the port that ZEUS_HOST in the assets names. Every answer,
 * {"success", "message", "data"}, is computed from the requests it was sent; it keeps users,
 * tokens, orders, payments, redemption codes, channel switches and uploaded records in memory.
 */
package com.zeus.sdk.backend;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zeus.sdk.support.AppConfig;
import com.zeus.sdk.tools.InnerTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class BackendStub {
    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Set<String> codes = new HashSet<>();
    private final Map<String, JSONArray> switches = new HashMap<>();
    private final Map<String, List<JSONObject>> kept = new HashMap<>();
    private long nextUid = 1000;

    private BackendStub(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port of the assets' ZEUS_HOST. */
    public static BackendStub start(Context context) throws Exception {
        String host = AppConfig.readAssetProperties(context, "ares_developer_config.properties").get("ZEUS_HOST");
        return new BackendStub(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void giveCode(String code) {
        codes.add(code);
    }

    public synchronized void setSwitch(String channel, String key, boolean on) {
        JSONObject item = new JSONObject();
        item.put("key", key);
        item.put("value", on ? "1" : "0");
        switches.computeIfAbsent(channel, c -> new JSONArray()).add(item);
    }

    /** The records uploaded to a path, in arrival order. */
    public synchronized List<JSONObject> kept(String path) {
        return new ArrayList<>(kept.getOrDefault(path, new ArrayList<>()));
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String text = read(exchange.getRequestBody());
        JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        JSONObject answer;
        try {
            answer = answer(path, query, body);
        } catch (Exception e) {
            answer = result(false, "bad request: " + e, null);
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, Map<String, String> query, JSONObject body) throws Exception {
        switch (path) {
            case "/client/user/login":
                return login(query.get("checksum"), body);
            case "/client/user/auth":
                return auth(body.getString("extension"));
            case "/client/order/unifyOrder":
                return order(body);
            case "/client/paycallback/checkPayCallback":
                String orderId = query.get("orderId");
                return paid.contains(orderId) ? result(true, "order " + orderId + " paid", null)
                        : result(false, "order " + orderId + " not paid", null);
            case "/client/redemption/checkRedemption":
                String code = query.get("code");
                return codes.remove(code) ? result(true, "code " + code + " redeemed", null)
                        : result(false, "code " + code + " unknown or used", null);
            case "/client/channel/loadSwitch":
                JSONObject data = new JSONObject();
                data.put("confList", switches.getOrDefault(query.get("channel"), new JSONArray()));
                return result(true, "switches of " + query.get("channel"), data);
            case "/client/event/payevent":
            case "/client/paylog/uploadLog":
            case "/client/paylog/uploadResult":
                List<JSONObject> list = kept.computeIfAbsent(path, p -> new ArrayList<>());
                for (Object item : body.getJSONArray("data")) {
                    list.add((JSONObject) item);
                }
                return result(true, "kept " + body.getJSONArray("data").size(), null);
            default:
                if (path.startsWith("/yunsdk/paycallback/")) {
                    String notified = body.getString("orderId");
                    if (!orders.containsKey(notified)) {
                        return result(false, "unknown order " + notified, null);
                    }
                    paid.add(notified);
                    return result(true, "order " + notified + " paid", null);
                }
                return result(false, "no such path " + path, null);
        }
    }

    /** One user per device id (guest) or per platform and third id; a fresh token each login. */
    private JSONObject login(String checksum, JSONObject login) throws Exception {
        String info = InnerTools.decodeData(new String(Base64.decode(checksum, Base64.URL_SAFE), StandardCharsets.UTF_8));
        if (!JSON.parseObject(info).equals(login)) {
            return result(false, "checksum does not match the login info", null);
        }
        boolean third = "THIRD".equals(login.getString("type"));
        String key = third ? "third:" + login.getString("thirdPlat") + ":" + login.getString("thirdId")
                : "device:" + login.getString("deviceId");
        JSONObject user = users.get(key);
        if (user == null) {
            user = new JSONObject();
            long uid = nextUid++;
            user.put("uid", uid);
            user.put("userName", (third ? login.getString("thirdPlat") : "guest") + uid);
            user.put("nickName", third ? login.getString("nickName") : null);
            users.put(key, user);
        }
        String token = UUID.randomUUID().toString();
        user.put("token", token);
        tokens.put(token, user);
        return result(true, "login " + user.getLong("uid"), user);
    }

    private JSONObject auth(String token) {
        JSONObject user = tokens.get(token);
        if (user == null) {
            return result(false, "unknown token", null);
        }
        JSONObject data = new JSONObject();
        data.put("userID", user.getLong("uid"));
        data.put("sdkUserID", String.valueOf(user.getLong("uid")));
        data.put("sdkUserName", user.getString("userName"));
        data.put("token", token);
        data.put("extension", token);
        return result(true, "token of " + user.getLong("uid"), data);
    }

    /** sign: lower-case MD5 of the URL-encoded "k=v&..." of the other fields, keys sorted. */
    private JSONObject order(JSONObject body) throws Exception {
        StringBuilder sorted = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(body).entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null) {
                sorted.append(sorted.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(
                URLEncoder.encode(sorted.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : digest) {
            sign.append(String.format("%02x", b));
        }
        if (!sign.toString().equals(body.getString("sign"))) {
            return result(false, "wrong sign", null);
        }
        orders.put(body.getString("orderID"), body);
        JSONObject payInfo = new JSONObject();
        payInfo.put("orderId", body.getString("orderID"));
        payInfo.put("money", body.getString("money"));
        payInfo.put("productId", body.getString("productID"));
        payInfo.put("productName", body.getString("productName"));
        return result(true, "order " + body.getString("orderID"), payInfo);
    }

    private static JSONObject result(boolean success, String message, Object data) {
        JSONObject json = new JSONObject();
        json.put("success", success);
        json.put("message", message);
        json.put("data", data);
        return json;
    }

    private static Map<String, String> parseQuery(String raw) throws java.io.UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
