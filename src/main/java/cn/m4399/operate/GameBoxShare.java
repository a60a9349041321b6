package cn.m4399.operate;

import android.app.Activity;

/** Shares an image to the game-box app, or asks to download it first. */
public class GameBoxShare {

    private String imagePath;

    public GameBoxShare setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public void share(Activity activity) {
        new GameBoxRouter().shareImage(imagePath).open(activity);
    }
}
