/*
 * Maps a user record, with an optional nested role, to and from fastjson; toJson writes the same
 * key names fromJson reads, so a record round-trips.
 */
package com.zeus.sdk.user;

import com.alibaba.fastjson.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {
    public Long uid;
    public String userName;
    public String nickName;
    public String token;
    public Role role;

    /**
     * 游戏角色
     */
    public static class Role {
        public Long id;
    }

    public static UserInfo fromJson(JSONObject json) {
        UserInfo user = new UserInfo();
        // getLong gives null for a missing uid, which the boxed Long field can hold.
        user.uid = json.getLong("uid");
        user.userName = json.getString("userName");
        user.nickName = json.getString("nickName");
        user.token = json.getString("token");
        JSONObject role = json.getJSONObject("role");
        // Without a role object, role stays null, and toJson then leaves the role key out.
        if (role != null) {
            user.role = new Role();
            user.role.id = role.getLong("id");
        }
        return user;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        json.put("uid", uid);
        json.put("userName", userName);
        json.put("nickName", nickName);
        json.put("token", token);
        if (role != null) {
            JSONObject roleJson = new JSONObject();
            roleJson.put("id", role.id);
            json.put("role", roleJson);
        }
        return json.toJSONString();
    }
}
