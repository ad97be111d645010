/*
 * Carries the game's init settings to the game service as a Serializable object.
 */
package com.nearme.game.sdk.common.model.biz;

import java.io.Serializable;

/**
 * Init params handed to the game service.
 */
public class GameCenterSettings implements Serializable {
    public boolean isSingleGame;
    public String appKey;
    public String gameId;
    public boolean isDebugModel;
    public boolean isPortrait;
    /**
     * pkgName, versionCode and versionName are not set by the constructor; they stay null or 0
     * until assigned.
     */
    public String pkgName;
    public int versionCode;
    public String versionName;

    /**
     * Sets only the five fields the caller supplies.
     */
    public GameCenterSettings(boolean isSingleGame, String appKey, String gameId,
                              boolean isDebugModel, boolean isPortrait) {
        this.isSingleGame = isSingleGame;
        this.appKey = appKey;
        this.gameId = gameId;
        this.isDebugModel = isDebugModel;
        this.isPortrait = isPortrait;
    }
}
