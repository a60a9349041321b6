/*
 * Starts the game-box action named in the arguments and waits for its result. A returned state
 * completes the login through LoginPageFragment's oauth request. If the action can't start, the
 * login ends as failed; a non-OK result or a missing state ends it as cancelled.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.m4399.operate.common.Result;
import cn.m4399.operate.toolkit.Checks;

/**
 * Logs in through the game-box app: sends it the oauth or switch action and completes the login
 * with the state it returns.
 */
public class LoginRelayFragment extends LoginPageFragment {

    static final String KEY_ACTION = "LoginRelayFragment.KEY_ACTION_OAUTH";
    private static final int REQUEST_OAUTH = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated fragment doesn't send the action a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(getArguments().getString(KEY_ACTION)).setPackage(Checks.GAME_BOX_PACKAGE);
            try {
                startActivityForResult(intent, REQUEST_OAUTH);
            } catch (Exception e) {
                finish(new Result<OauthInfo>(Result.CODE_FAILURE, false, e.getMessage()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data or no state counts the same as a cancel.
        String state = data == null ? null : data.getStringExtra("state");
        if (requestCode != REQUEST_OAUTH || resultCode != Activity.RESULT_OK || state == null) {
            finish(new Result<OauthInfo>(Result.CODE_CANCELLED, false, "cancelled"));
            return;
        }
        finish(state);
    }
}
