/*
 * Tests the personal centre dialog and the dialogs it opens, under Robolectric. open() shows a
 * PersonalCenterDialog and waits until its placeholder hides after the user's data arrives, or
 * until the dialog dismisses itself on failure. Rows are then found by resource name and clicked,
 * and confirm() answers the latest ConfirmDialog with its last button. The fake server's user
 * records decide what the rows show. The tests cover logout, kicking out a stale session,
 * rebinding a row when the phone page closes, the password page's auth check, vice page rules and
 * OauthApi's state request.
 */
package cn.m4399.operate.extension.person;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.operate.SdkTest;
import cn.m4399.operate.account.OauthState;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.dialog.ConfirmDialog;
import cn.m4399.operate.provider.SdkProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends SdkTest {

    private PersonalCenterDialog open() {
        PersonalCenterDialog dialog = new PersonalCenterDialog(activity, false);
        dialog.show();
        View placeholder = dialog.findViewById(Res.id("m4399_ope_id_placeholder_container"));
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        // Either end stops the wait, so the failure test can still call open.
        await(() -> placeholder.getVisibility() == View.GONE || !dialog.isShowing());
        return dialog;
    }

    /**
     * Typed as ViewGroup so text() can search inside a row.
     */
    private static ViewGroup row(Dialog dialog, String id) {
        return dialog.findViewById(Res.id(id));
    }

    private static String text(ViewGroup row, String id) {
        return ((TextView) row.findViewById(Res.id(id))).getText().toString();
    }

    /**
     * Clicks the last child of the first button's parent, so the confirming button must come last
     * in that row.
     */
    private static void confirm() {
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        // Finds a button anywhere in the decor view and takes its parent as the button row.
        ViewGroup buttons = (ViewGroup) find(confirm.getWindow().getDecorView(), Button.class).getParent();
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
    }

    @Test
    public void theSettingsRowsFollowTheServerAndLogoutConfirms() {
        logInAs("gil");
        PersonalCenterDialog dialog = open();
        // A user with no phone bound sees the unbound prompt on the phone row.
        ViewGroup phone = row(dialog, "m4399_ope_id_ll_bind_phone");
        assertEquals("手机", text(phone, "m4399_ope_id_user_center_setting"));
        assertEquals("未绑定", text(phone, "m4399_ope_id_user_setting_prompt"));
        ViewGroup idCard = row(dialog, "m4399_ope_id_ll_id_card");
        // The id card row is disabled and shows no arrow.
        assertFalse(idCard.isEnabled());
        assertEquals(View.GONE, idCard.findViewById(Res.id("m4399_ope_id_user_arrow")).getVisibility());
        // Account cancellation stays disabled while no phone is bound, as the later test shows by
        // binding one.
        assertFalse(row(dialog, "m4399_ope_id_ll_cancel_account").isEnabled());
        assertTrue(((TextView) dialog.findViewById(Res.id("m4399_ope_id_tv_version"))).getText().toString().contains("2.5.0"));

        // The privacy row only toasts, while the protocol row opens the server's license page in a
        // ViceWebDialog.
        row(dialog, "m4399_ope_id_ll_privacy").performClick();
        assertEquals("隐私政策请在官网查看", ShadowToast.getTextOfLatestToast());
        row(dialog, "m4399_ope_id_ll_protocol").performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof ViceWebDialog);
        assertEquals(server.url() + "/pages/license.html", shadowOf((WebView) page.findViewById(Res.id("m4399_ope_id_webview"))).getLastLoadedUrl());

        // Logout acts only after the confirm dialog is answered.
        dialog.findViewById(Res.id("m4399_ope_id_btn_logout_account")).performClick();
        confirm();
        assertFalse(SdkProvider.get().user().isValid());
        // The game is told of the logout through the recorded "logout true" event.
        assertTrue(gameEvents.contains("logout true"));
    }

    @Test
    public void aFailedFetchToastsDismissesAndKicksTheStaleUserOut() {
        logInAs("hal");
        // A user whose state the server does not know replaces the login, so the fetch fails, the
        // dialog closes with the server's message, and the user is logged out.
        cn.m4399.operate.provider.UserModel stale = new cn.m4399.operate.provider.UserModel();
        stale.uid = "1";
        stale.state = "gone";
        // saveUser replaces the current user, so the dialog fetches with the stale state.
        SdkProvider.get().saveUser(stale);
        PersonalCenterDialog dialog = open();
        assertFalse(dialog.isShowing());
        assertEquals("the state is no longer logged in", ShadowToast.getTextOfLatestToast());
        assertFalse(SdkProvider.get().user().isValid());
    }

    @Test
    public void theBindPhonePageRefetchesAndRebindsItsRowOnReturn() {
        logInAs("ian");
        PersonalCenterDialog dialog = open();
        row(dialog, "m4399_ope_id_ll_bind_phone").performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindPhoneDialog);
        // The server's record changes while the bind page is open, and only the refetch on dismiss
        // can show it.
        server.user("ian").phone = "138****0000";
        // Dismissing the bind page makes the row refetch and rebind, so the new masked number
        // appears.
        bind.dismiss();
        await(() -> "138****0000".equals(text(row(dialog, "m4399_ope_id_ll_bind_phone"), "m4399_ope_id_user_setting_prompt")));

        // with a phone bound, the account can be cancelled
        row(open(), "m4399_ope_id_ll_cancel_account").performClick();
        // A new dialog is opened, since the cancel row's enabled state comes from a fresh fetch.
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertTrue(cancel instanceof CancelAccountHtmlDialog);
        assertEquals(server.url() + "/pages/cancel-account.html", shadowOf((WebView) cancel.findViewById(Res.id("m4399_ope_id_webview"))).getLastLoadedUrl());
    }

    @Test
    public void thePasswordPageChecksTheAuthStateAndLogsOutOnSuccess() throws Exception {
        logInAs("jon");
        PersonalCenterDialog dialog = open();
        row(dialog, "m4399_ope_id_ll_center_pwd").performClick();
        ChangePwdDialog page = (ChangePwdDialog) ShadowDialog.getLatestDialog();
        WebView view = page.findViewById(Res.id("m4399_ope_id_webview"));
        ShadowWebView web = shadowOf(view);
        assertEquals(server.url() + "/pages/change-password.html", web.getLastLoadedUrl());
        // Gives the auth check time to answer; the page still showing means a live state passed.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isShowing());

        // Finishing the first load injects the TimeoutCheck script, which reads the page body.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertEquals("javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);", web.getLastLoadedUrl());
        // A success result in the URL, seen on page finish, asks for confirmation, and confirming
        // logs the user out.
        web.pushEntryToHistory(server.url() + "/pages/change-password.html?result=success");
        view.loadUrl(server.url() + "/pages/change-password.html?result=success");
        web.getWebViewClient().onPageFinished(view, view.getUrl());
        confirm();
        assertFalse(SdkProvider.get().user().isValid());
    }

    @Test
    public void vicePagesCloseWithoutTheirParentAndFollowProgress() {
        logInAs("kay");
        // The parent dialog is never shown, so the vice page does not stay open.
        Dialog parent = new Dialog(activity);
        ViceWebDialog orphan = new ViceWebDialog(activity, parent, server.url() + "/pages/x.html", false);
        orphan.show();
        assertFalse(orphan.isShowing());

        parent.show();
        // With its parent showing, the vice page opens and follows load progress.
        ViceWebDialog page = new ViceWebDialog(activity, parent, server.url() + "/pages/x.html", false);
        page.show();
        View placeholder = page.findViewById(Res.id("m4399_ope_id_placeholder_container"));
        ShadowWebView web = shadowOf((WebView) page.findViewById(Res.id("m4399_ope_id_webview")));
        // The placeholder stays until progress reaches 100.
        web.getWebChromeClient().onProgressChanged(null, 50);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        web.getWebChromeClient().onProgressChanged(null, 100);
        assertEquals(View.GONE, placeholder.getVisibility());
    }

    @Test
    public void requestAuthStateAnswersTheState() {
        logInAs("lou");
        // A live state answers a valid OauthState.
        Results<OauthState> live = new Results<>();
        OauthApi.requestAuthState(live);
        assertTrue(live.await().data().isValid());
        // After the state is changed locally, the request answers code 606 and does not succeed.
        SdkProvider.get().user().state = "gone";
        Results<OauthState> gone = new Results<>();
        OauthApi.requestAuthState(gone);
        Result<OauthState> result = gone.await();
        assertEquals(606, result.code());
        assertNotEquals(true, result.isSuccess());
    }
}
