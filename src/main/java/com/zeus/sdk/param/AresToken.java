/*
 * An immutable holder for a token check's answer: the user id, the SDK user's id and name, the
 * token and an extension string, all set once in the constructor.
 */
package com.zeus.sdk.param;

/**
 * The backend's answer to a token check.
 */
public class AresToken {
    /**
     * A boxed Long, so it can be null when the answer carries no id.
     */
    private Long userID;
    private String sdkUserID;
    private String sdkUserName;
    private String token;
    private String extension;

    public AresToken(Long userID, String sdkUserID, String sdkUserName, String token, String extension) {
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.sdkUserName = sdkUserName;
        this.token = token;
        this.extension = extension;
    }

    public Long getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getSdkUserName() {
        return sdkUserName;
    }

    public String getToken() {
        return token;
    }

    public String getExtension() {
        return extension;
    }
}
