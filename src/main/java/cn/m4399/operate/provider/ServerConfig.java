package cn.m4399.operate.provider;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/** The SDK's settings the server gives at init (conf.html, func "sdk"). */
public class ServerConfig implements ResponseModel {

    public final Options options = new Options();
    public final Urls urls = new Urls();
    /** The game's id in the game-box app. */
    public final Id game = new Id();
    /** The SDK's client id in the game-box app. */
    public final Id client = new Id();

    public static class Id {
        public String id;
    }

    public static class Options {
        /** Log in only through the game-box app. */
        public boolean gameBoxFirst;
        /** Log in through the game-box app when it is installed. */
        public boolean oauthEnabled;
    }

    public static class Urls {
        public String clickEvent;
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        JSONObject options = result.optJSONObject("options");
        if (options != null) {
            this.options.gameBoxFirst = options.optBoolean("game_box_first");
            this.options.oauthEnabled = options.optBoolean("oauth_enabled");
        }
        game.id = result.optString("game_id");
        client.id = result.optString("client_id");
        JSONObject urls = result.optJSONObject("urls");
        if (urls != null) {
            this.urls.clickEvent = urls.optString("click_event", null);
        }
    }
}
