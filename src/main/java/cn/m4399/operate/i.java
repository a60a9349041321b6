package cn.m4399.operate;

/** The platform user as the game sees it. */
public class i {

    private final String uid;
    private final String name;
    private final String nick;
    private final String state;

    public i(String uid, String name, String nick, String state) {
        this.uid = uid;
        this.name = name;
        this.nick = nick;
        this.state = state;
    }

    /** The user's uid. */
    public String a() {
        return uid;
    }

    @Override
    public String toString() {
        return "User{" + uid + ", " + name + ", " + nick + ", " + state + "}";
    }
}
