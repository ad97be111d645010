/*
 * Stand-in for the game service plugin's activities, a host program that can't be had here.
 * By LAUNCH_COMPONENT: the login activities sign a user in for the game and reply the user; the
 * exit guide replies success. Then it finishes. No screen is shown.
 */
package com.nearme.game.sdk.component.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;

import com.nearme.game.sdk.common.model.ApiResult;

public class ProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String component = String.valueOf(intent.getStringExtra("LAUNCH_COMPONENT"));
        Messenger messenger = intent.getParcelableExtra("key_messager");
        if (messenger != null) {
            long seq = intent.getLongExtra("key_seq", 0);
            if (component.endsWith("LoginActivity")) {
                ProxyApiService.reply(messenger, seq, ApiResult.SUCCESS, ProxyApiService.signIn().toJSONString());
            } else if (component.endsWith("GameExitGuiderActivity")) {
                ProxyApiService.reply(messenger, seq, ApiResult.SUCCESS, "exit");
            } else {
                ProxyApiService.reply(messenger, seq, ProxyApiService.FAILED, "unknown component " + component);
            }
        }
        finish();
    }
}
