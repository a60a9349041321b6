/*
 * Builds one intent for the game-box router action, tied to the game-box package. Each page method
 * adds its own extras, then sets routerUrl to its route. withTool and withTitle only add extras,
 * so they chain before or after a page. open starts the intent when something resolves it, or
 * otherwise shows the download prompt.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.common.IntentUtils;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.toolkit.Checks;

/** Pages of the game-box app, opened by its router; without the app, the download prompt shows. */
public class GameBoxRouter {

    static final String ROUTER = "com.m4399.gamecenter.action.ROUTER";

    /**
     * One intent per router. Extras accumulate across calls, so calling two page methods keeps
     * both sets of extras.
     */
    private final Intent intent = new Intent(ROUTER).setPackage(Checks.GAME_BOX_PACKAGE);

    /**
     * Checks any action, not only the router's, against the same package. This shows whether the
     * installed app answers it.
     */
    public static boolean isActionSupported(String action) {
        return IntentUtils.isResolvable(new Intent(action).setPackage(Checks.GAME_BOX_PACKAGE));
    }

    private GameBoxRouter route(String routerUrl) {
        // putExtra replaces an earlier routerUrl, so the last page method called decides the page.
        // For example, circle() then vip() opens user/vip.
        intent.putExtra("routerUrl", routerUrl);
        return this;
    }

    public GameBoxRouter circleThread(int threadId, String circleId, String extra) {
        intent.putExtra("thread_id", threadId).putExtra("circle_id", circleId).putExtra("extra", extra);
        return route("circle/thread");
    }

    public GameBoxRouter circle() {
        return route("circle/home");
    }

    public GameBoxRouter creatorCenter() {
        return route("creator/center");
    }

    public GameBoxRouter dynamic() {
        return route("user/dynamic");
    }

    public GameBoxRouter gift(String action) {
        intent.putExtra("action", action);
        return route("gift/list");
    }

    public GameBoxRouter strategy() {
        return route("game/strategy");
    }

    public GameBoxRouter qa() {
        return route("game/qa");
    }

    public GameBoxRouter gameDetail(int gameId) {
        intent.putExtra("game_id", gameId);
        return route("gamedetail/activity");
    }

    public GameBoxRouter vip() {
        return route("user/vip");
    }

    public GameBoxRouter website() {
        return route("game/website");
    }

    public GameBoxRouter shareImage(String imagePath) {
        intent.putExtra("image_path", imagePath);
        return route("share/image");
    }

    public GameBoxRouter withUrl(String url) {
        intent.putExtra("url", url);
        return route("web/page");
    }

    public GameBoxRouter withTool(int id, String title, String url) {
        intent.putExtra("tool_id", id).putExtra("tool_title", title).putExtra("tool_url", url);
        return this;
    }

    public GameBoxRouter withTitle(String title) {
        intent.putExtra("title", title);
        return this;
    }

    public void open(Activity activity) {
        if (IntentUtils.isResolvable(intent)) {
            activity.startActivity(intent);
        } else {
            // When the router doesn't resolve, the prompt shows as cancelable with the download
            // message.
            GameBoxPrompt.show(activity, Res.getString(Res.string("m4399_ope_game_box_down_msg")), true);
        }
    }
}
