/*
 * Carries what a login request sends and what is saved for the next automatic login, and converts
 * it to and from JSON. Every login has type, device id and user name, and a THIRD login adds
 * platform, third-party id, nickname and extension. toJson writes appSign but fromJson does not
 * read it, so a reloaded instance has it null until set again.
 */
package com.zeus.sdk.user;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录信息
 */
public class LoginInfo {
    public String deviceId;
    public String userName;
    public LoginType loginType;
    public String appSign;
    public ThirdPartyInfo thirdParty;
    public String extension;

    public LoginInfo() {
    }

    public LoginInfo(LoginType type) {
        loginType = type;
    }

    public static LoginInfo fromJson(JSONObject json) {
        // valueOf throws when type is missing or is not AUTO, MANUAL or THIRD.
        LoginType type = LoginType.valueOf(json.getString("type"));
        LoginInfo info = new LoginInfo(type);
        info.deviceId = json.getString("deviceId");
        info.userName = json.getString("userName");
        if (type == LoginType.THIRD) {
            String thirdPlat = json.getString("thirdPlat");
            String thirdId = json.getString("thirdId");
            String nickName = json.getString("nickName");
            info.thirdParty = new ThirdPartyInfo(thirdPlat, thirdId, nickName);
            info.extension = json.getString("extension");
        }
        return info;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        json.put("type", loginType);
        json.put("deviceId", deviceId);
        json.put("userName", userName);
        // A THIRD login needs a non-null thirdParty here.
        if (loginType == LoginType.THIRD) {
            json.put("thirdPlat", thirdParty.platform);
            json.put("thirdId", thirdParty.thirdId);
            json.put("nickName", thirdParty.nickName);
            json.put("extension", extension);
        }
        json.put("appSign", appSign);
        return json.toString();
    }

    public enum LoginType {
        // 游客登陆
        AUTO,
        // 手工登录
        MANUAL,
        // 三方平台登录
        THIRD
    }

}
