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

    public final Id circle = new Id();
    public final Url coupon = new Url();
    public final Url userCenter = new Url();
    public final Account account = new Account();
    public final CustomerService customerService = new CustomerService();

    public static class Id {
        public String id;
    }

    public static class Url {
        public String url;
    }

    public static class Account {
        /** Switching accounts is limited to the game-box app. */
        public boolean switchLimited;
    }

    public static class CustomerService {
        public boolean enabled;
        public String url;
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
        circle.id = result.optString("circle_id");
        coupon.url = result.optString("coupon_url");
        userCenter.url = result.optString("user_center_url");
        account.switchLimited = result.optBoolean("switch_limited");
        JSONObject service = result.optJSONObject("customer_service");
        if (service != null) {
            customerService.enabled = service.optBoolean("enabled");
            customerService.url = service.optString("url");
        }
        JSONObject urls = result.optJSONObject("urls");
        if (urls != null) {
            this.urls.clickEvent = urls.optString("click_event", null);
        }
    }
}
