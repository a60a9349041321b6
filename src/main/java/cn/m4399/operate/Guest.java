package cn.m4399.operate;

/** The user as the game sees it when nobody is logged in. */
public class Guest extends i {

    public Guest() {
        super("", "", "", "");
    }
}
