/*
 * Plain holder for a user's platform name, id on that platform and nickname, all public and
 * mutable.
 */
package com.zeus.sdk.user;

/**
 * 三方平台用户
 */
public class ThirdPartyInfo {
    public String platform;
    public String thirdId;
    public String nickName;

    public ThirdPartyInfo(String platform, String thirdId, String nickName) {
        this.platform = platform;
        this.thirdId = thirdId;
        this.nickName = nickName;
    }
}
