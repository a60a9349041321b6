/*
 * Model of an anti-addiction prompt read from a server response. isSuccess accepts the response
 * only when its code is 200 and it has a result key. parse then fills the title, the under-age
 * text and the two buttons, which the getters return afterwards.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

public class AntiAddictionTip implements ResponseModel {
    private String title;
    private String underAgeTip;
    private ActionButton okButton; // 确认按钮
    private ActionButton cancelButton; // 取消按钮

    public ActionButton getCancelButton() {
        return cancelButton;
    }

    public ActionButton getOkButton() {
        return okButton;
    }

    public String getUnderAgeTip() {
        return underAgeTip;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSuccess(int actionCode, JSONObject result) {
        return new JsonChecker()
                .expect(200, "code")
                .key("result")
                .check(result);
    }

    @Override
    public void parse(JSONObject result) {
        //title content
        title = result.optString("title", "");
        // Missing text fields become empty strings, not null. Each button goes through
        // ActionButton.parse even when its nested object is absent, in which case optJSONObject
        // passes it null.
        underAgeTip = result.optString("under_age_tip", "");
        //ok_action
        okButton = new ActionButton().parse(result.optJSONObject("btn_ok"));
        //cancel_action
        cancelButton = new ActionButton().parse(result.optJSONObject("btn_cancel"));
    }
}
