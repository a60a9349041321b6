/*
 * Adds each key of the config to the url as a query parameter and opens the result with an
 * ACTION_VIEW intent.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.util.Iterator;

/** Opens the customer-service page, with its config as query values, in the browser. */
public class CustomerService {

    public void open(Activity activity, String url, JSONObject config) {
        // Nothing opens without an activity or a url.
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (config != null) {
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns any value into text; for example, {"uid":7} appends uid=7.
                uri.appendQueryParameter(key, config.optString(key));
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
    }
}
