package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.common.IntentUtils;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.toolkit.Checks;

/** Shares an image to the game-box app, or asks to download it first. */
public class GameBoxShare {

    private String imagePath;

    public GameBoxShare setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public void share(Activity activity) {
        Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER").setPackage(Checks.GAME_BOX_PACKAGE)
                .putExtra("routerUrl", "share/image")
                .putExtra("image_path", imagePath);
        if (IntentUtils.isResolvable(intent)) {
            activity.startActivity(intent);
        } else {
            GameBoxPrompt.show(activity, Res.getString(Res.string("m4399_ope_game_box_down_msg_ask")), true);
        }
    }
}
