/*
 * Holds one comment-prompt configuration parsed from the server response. It is Serializable so it
 * can travel in the fragment arguments to CommentDialogFragment. parse reads the auto block,
 * falling back to manual, and takes the response messages from a separate comment block.
 */
package cn.m4399.operate.comment;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.support.network.ResponseModel;

import java.io.Serializable;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

class CommentEntity implements ResponseModel, Serializable {
    boolean closable;
    /**
     * times is the per-day limit for the "remind later" counter, and totalTimes bounds the "not
     * comment" counter across days. cycle is passed to the countdown listener; a value of 0 also
     * makes the dialog resume the countdown when it closes.
     */
    int times;
    int totalTimes;
    int cycle;
    String content;
    String notCommentMessage;
    String successMessage;
    ButtonInfo topButton;
    ButtonInfo negativeButton;
    ButtonInfo positiveButton;

    private void parseConfig(JSONObject config) {
        times = config.optInt("times");
        totalTimes = config.optInt("total_times");
        cycle = config.optInt("cycle");
        content = config.optString("content");
        // Only the object's presence matters; its contents are not read.
        closable = config.optJSONObject("btn_x") != null;

        // Positions 0, 1 and 2 map to top, negative and positive. Each ButtonInfo is created even
        // when its entry is absent, so a missing entry leaves a null name and the dialog hides
        // that button.
        JSONArray buttons = config.optJSONArray("buttons");
        topButton = new ButtonInfo();
        negativeButton = new ButtonInfo();
        positiveButton = new ButtonInfo();
        if (buttons != null) {
            if (buttons.length() > 0) {
                topButton.parseButton(buttons.optJSONObject(0));
            }
            if (buttons.length() > 1) {
                negativeButton.parseButton(buttons.optJSONObject(1));
            }
            if (buttons.length() > 2) {
                positiveButton.parseButton(buttons.optJSONObject(2));
            }
        }
    }

    @Override
    public boolean isSuccess(int httpCode, JSONObject msg) {
        // httpCode is not used. The check runs on the JSON alone, with HTTP_OK expected in the
        // code field and a result key required.
        return new JsonChecker()
            .expect(HttpURLConnection.HTTP_OK, "code")
            .key("result")
            .check(msg);
    }

    @Override
    public void parse(JSONObject result) {
        // If neither auto nor manual is present, the config fields keep their defaults and the
        // three button fields stay null.
        if (result == null) return;

        JSONObject auto = result.optJSONObject("auto");
        JSONObject manual = result.optJSONObject("manual");
        if (auto != null) {
            parseConfig(auto);
        } else if (manual != null) {
            parseConfig(manual);
        }

        JSONObject response = result.optJSONObject("comment");
        if (response != null) {
            notCommentMessage = response.optString("not_comment");
            successMessage = response.optString("comment_success");
        }
    }

    static class ButtonInfo implements Serializable {

        String name;
        String func;

        private void parseButton(JSONObject btn) {
            if (btn == null) return;

            name = btn.optString("name");
            func = btn.optString("func");
        }
    }
}
