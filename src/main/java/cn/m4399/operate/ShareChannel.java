package cn.m4399.operate;

/** An app to share to: its name and icon. */
public class ShareChannel {

    public final String name;
    public final int iconRes;

    public ShareChannel(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }
}
