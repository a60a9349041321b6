/*
 * Shows the account settings screen: rows built from server-provided setting items, a logout
 * button and the SDK version. initView shows a placeholder and fetches the user's settings. Only
 * on success are the settings stored and the rows built by setupContent; a failure shows the
 * message and dismisses. Each row is driven by its UserSettings.SettingItem: the server's hidden
 * flag sets its visibility and bindItem fills its text. A click on a row either opens a child
 * screen for action "url" or shows a toast for "toast". show registers a close receiver, which
 * dismiss unregisters.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m4399.operate.ClickEventReporter;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.common.ResHelper;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.ToastUtil;
import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.common.dialog.ConfirmDialog;
import cn.m4399.operate.common.dialog.NavigationBar;
import cn.m4399.operate.extension.index.DialogWindowHelper;
import cn.m4399.operate.provider.SdkProvider;

public class PersonalCenterDialog extends BaseDialog {
    /**
     * Assigned in each show call and handed back to DialogWindowHelper in dismiss.
     */
    private BroadcastReceiver receiver;
    /**
     * Null until the first settings request succeeds. Every setup method reads it, so they must
     * run only after it is assigned. The id-card and phone refreshes replace it as a whole.
     */
    private UserSettings.UserSettingsResponse settings;
    /**
     * Passed to the web, phone, cancellation and password dialogs, and to the window setup in
     * show.
     */
    private final boolean fullScreen;

    public PersonalCenterDialog(@NonNull Activity context, boolean fullScreen) {
        // A full-width, unpadded, cancelable dialog that uses the settings layout; the rows inside
        // it are filled in later from the server response.
        super(context, new BaseDialog.Options()
                .width(ViewGroup.LayoutParams.MATCH_PARENT).padding(0)
                .theme(ResHelper.style("m4399.Operate.ViceDialog.Theme"))
                .cancelable(true).layout(ResHelper.layout("m4399_ope_uc_setting_dialog"))
        );

        // Recorded so that getOwnerActivity can supply the activity for child dialogs, the logout
        // confirmation and the close receiver.
        setOwnerActivity(context);
        this.fullScreen = fullScreen;
    }

    /**
     * Builds the privacy row from the server's `protocol2` item. Action "url" stacks a vice web
     * dialog over this one and "toast" shows the item's text. Any other action does nothing on
     * click.
     */
    private void setupPrivacyItem() {
        final ViewGroup privacy = findViewById(ResHelper.id("m4399_ope_id_ll_privacy"));
        final UserSettings.SettingItem item = settings.privacy;

        bindItem(privacy, item);
        // The divider takes the row's final visibility, so a hidden row leaves no separator
        // behind.
        privacy.setVisibility(settings.privacyHidden ? View.GONE : View.VISIBLE);
        findViewById(ResHelper.id("m4399_ope_id_privacy_line"))
                .setVisibility(privacy.getVisibility());

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("url".equals(item.action)) {
                    new ViceWebDialog(getOwnerActivity(), PersonalCenterDialog.this,
                            item.url,
                            new BaseDialog.Options().title(item.urlTitle).cancelable(true),
                            fullScreen).show();
                } else if ("toast".equals(item.action)) {
                    ToastUtil.show(item.toast);
                }
            }
        });
    }

    /**
     * Builds the row for the server's `protocol` item. It dispatches clicks the same way as the
     * privacy row, but each click is also reported to ClickEventReporter before acting.
     */
    private void setupProtocolItem() {
        final ViewGroup protocol = findViewById(ResHelper.id("m4399_ope_id_ll_protocol"));
        final UserSettings.SettingItem item = settings.protocol;

        bindItem(protocol, item);
        protocol.setVisibility(settings.protocolHidden ? View.GONE : View.VISIBLE);
        findViewById(ResHelper.id("m4399_ope_id_protocol_line"))
                .setVisibility(protocol.getVisibility());
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEventReporter.report(40);

                if ("url".equals(item.action)) {
                    new ViceWebDialog(getOwnerActivity(), PersonalCenterDialog.this,
                            item.url, new BaseDialog.Options().title(item.urlTitle).cancelable(true), fullScreen).show();
                } else if ("toast".equals(item.action)) {
                    ToastUtil.show(item.toast);
                }
            }
        });
    }

    private void setupContent() {
        // Back on the bar dismisses this dialog. The chained setters return the bar, so it is kept
        // for the style switch below.
        NavigationBar bar = new NavigationBar(findViewById(ResHelper.id("m4399_navigation_bar")))
                .setOnBack(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }).setTitle(ResHelper.string("m4399_ope_uc_title"));

        // An empty listener makes the bar clickable, so taps on it are consumed instead of
        // reaching the views behind it.
        findViewById(ResHelper.id("m4399_navigation_bar"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Just stub
                    }
                });
        if (!SdkProvider.get().getConfig().isStandardStyle()) {
            bar.applyCompactStyle();
        }

        // Each row setup reads the settings field, which initView assigns just before calling this
        // method.
        setupBindPhoneItem();
        setupIdCardItem();
        setupPasswordItem();
        setupProtocolItem();
        setupPrivacyItem();
        setupLogoutButton();
        setupCancelItem();

        // The version line fills the format string resource with the SDK version from SdkProvider.
        final TextView version = findViewById(ResHelper.id("m4399_ope_id_tv_version"));
        version.setText(ResHelper.format(ResHelper.string("m4399_ope_vip_info_version"), SdkProvider.getVersion()));
    }

    /**
     * Fills one row from its item. The status prompt is shown only when statusLabel is non-empty,
     * and it is rendered as HTML; an empty value leaves the prompt as the layout or an earlier
     * bind left it. Action "disable" hides the arrow and disables the container, so taps do not
     * reach its click listener. Any other action, including an empty one, keeps both active.
     */
    private void bindItem(ViewGroup container, UserSettings.SettingItem item) {
        ((TextView) container.findViewById(ResHelper.id("m4399_ope_id_user_center_setting")))
                .setText(item.label);
        TextView status = container.findViewById(ResHelper.id("m4399_ope_id_user_setting_prompt"));
        if (!TextUtils.isEmpty(item.statusLabel)) {
            status.setVisibility(View.VISIBLE);
            status.setText(Html.fromHtml(item.statusLabel));
        }
        boolean enabled = !"disable".equals(item.action);
        container.findViewById(ResHelper.id("m4399_ope_id_user_arrow"))
                .setVisibility(enabled ? View.VISIBLE : View.GONE);
        container.setEnabled(enabled);
    }

    /**
     * Builds the row for the server's `idcard` item. For action "url" it opens
     * NewBindIdCardFragment, and when that reports back, the settings are fetched again so the row
     * shows the new status.
     */
    private void setupIdCardItem() {
        final ViewGroup idCard = findViewById(ResHelper.id("m4399_ope_id_ll_id_card"));
        final UserSettings.SettingItem item = settings.idCard;

        bindItem(idCard, item);
        idCard.setVisibility(settings.idCardHidden ? View.GONE : View.VISIBLE);
        findViewById(ResHelper.id("m4399_ope_id_id_card_line")).setVisibility(idCard.getVisibility());
        idCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEventReporter.report(25);

                if ("url".equals(item.action)) {
                    NewBindIdCardFragment.open(getOwnerActivity(), item.urlTitle, item.url,
                            new Callback<Void>() {
                                @Override
                                public void onResult(Result<Void> result) {
                                    // The fragment's result is not inspected; any callback
                                    // triggers a refetch. Only a successful refetch replaces
                                    // settings and rebinds this one row, which also reinstalls its
                                    // click listener with the new item. Failures are left to the
                                    // error handling inside fetchUserSettings.
                                    UserSettings.fetchUserSettings(getOwnerActivity(),
                                            new Callback<UserSettings.UserSettingsResponse>() {
                                                @Override
                                                public void onResult(Result<UserSettings.UserSettingsResponse>
                                                                      result) {
                                                    if (result.isSuccess()) {
                                                        settings = result.data();
                                                        setupIdCardItem();
                                                    }
                                                }
                                            });
                                }
                            }
                    );
                } else if ("toast".equals(item.action)) {
                    ToastUtil.show(item.toast);
                }
            }
        });
    }

    /**
     * Builds the row for the server's `phone` item. For action "url" it opens BindPhoneDialog over
     * this dialog, and that dialog's callback refreshes the settings as the id-card row does.
     */
    private void setupBindPhoneItem() {
        final ViewGroup phone = findViewById(ResHelper.id("m4399_ope_id_ll_bind_phone"));
        final UserSettings.SettingItem item = settings.phone;

        bindItem(phone, item);
        phone.setVisibility(settings.phoneHidden ? View.GONE : View.VISIBLE);
        findViewById(ResHelper.id("m4399_ope_id_bind_phone_line"))
                .setVisibility(phone.getVisibility());
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEventReporter.report(22);
                if ("url".equals(item.action)) {
                    new BindPhoneDialog(getOwnerActivity(), PersonalCenterDialog.this, item.url,
                            new Callback<Void>() {
                                @Override
                                public void onResult(Result<Void> result) {
                                    UserSettings.fetchUserSettings(getOwnerActivity(),
                                            new Callback<UserSettings.UserSettingsResponse>() {
                                                @Override
                                                public void onResult(Result<UserSettings.UserSettingsResponse>
                                                                      result) {
                                                    // Only this row is rebuilt from the fresh settings;
                                                    // the other rows keep the values they were bound
                                                    // with.
                                                    if (result.isSuccess()) {
                                                        settings = result.data();
                                                        setupBindPhoneItem();
                                                    }
                                                }
                                            });
                                }
                            }, fullScreen).show();
                } else if ("toast".equals(item.action)) {
                    ToastUtil.show(item.toast);
                }
            }
        });
    }

    /**
     * Builds the row for the server's `cancel` item, which opens CancelAccountHtmlDialog for
     * action "url". Unlike the other rows, no divider is updated along with it.
     */
    private void setupCancelItem() {
        final ViewGroup cancel = findViewById(ResHelper.id("m4399_ope_id_ll_cancel_account"));
        final UserSettings.SettingItem item = settings.cancel;

        bindItem(cancel, item);
        cancel.setVisibility(settings.cancelHidden ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEventReporter.report(63);
                if ("url".equals(item.action)) {
                    new CancelAccountHtmlDialog(getOwnerActivity(), PersonalCenterDialog.this,
                            item.url, fullScreen).show();
                } else if ("toast".equals(item.action)) {
                    ToastUtil.show(item.toast);
                }
            }
        });
    }

    /**
     * Builds the row for the server's `password` item. For action "url" it opens ChangePwdDialog
     * with urlTitle as the navigation title and this dialog as parent.
     */
    private void setupPasswordItem() {
        final ViewGroup password = findViewById(ResHelper.id("m4399_ope_id_ll_center_pwd"));
        final UserSettings.SettingItem item = settings.password;

        bindItem(password, item);
        password.setVisibility(settings.passwordHidden ? View.GONE : View.VISIBLE);
        findViewById(ResHelper.id("m4399_ope_id_center_pwd_line")).setVisibility(password.getVisibility());
        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEventReporter.report(23);
                if ("url".equals(item.action)) {
                    new ChangePwdDialog(getOwnerActivity(), PersonalCenterDialog.this, item.url,
                            item.urlTitle, new BaseDialog.Options().cancelable(true), fullScreen).show();
                } else if ("toast".equals(item.action)) {
                    ToastUtil.show(item.toast);
                }
            }
        });
    }

    /**
     * Logout asks for confirmation first. The positive button logs out, dismisses the prompt and
     * closes all center dialogs of the owner activity; the negative button only dismisses the
     * prompt.
     */
    private void setupLogoutButton() {
        setOnClick(ResHelper.id("m4399_ope_id_btn_logout_account"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEventReporter.report(24);

                new ConfirmDialog(getOwnerActivity(), new BaseDialog.Options()
                        .positive(ResHelper.string("m4399_ope_uc_action_logout"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AccountHelper.logout(true);
                                        dialog.dismiss();

                                        DialogWindowHelper.closeAllCenters(getOwnerActivity());
                                    }
                                })
                        .message(ResHelper.string("m4399_ope_uc_logout_warning_msg"))
                        .negative(ResHelper.string("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )).show();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Releases the receiver registered in show, after the dialog itself has been dismissed.
        DialogWindowHelper.unregisterCloseReceiver(getOwnerActivity(), receiver);
    }

    /**
     * Left empty: the content depends on the settings request, and setupContent builds it from
     * initView.
     */
    @Override
    protected void initContent() {
    }

    @Override
    protected void initView() {
        // The placeholder covers the list while the request is pending and is hidden only on
        // success.
        final View placeholder = findViewById(ResHelper.id("m4399_ope_id_placeholder_container"));
        placeholder.setVisibility(View.VISIBLE);

        // Load user settings items with user account.
        UserSettings.fetchUserSettings(getOwnerActivity(),
                new Callback<UserSettings.UserSettingsResponse>() {
                    @Override
                    public void onResult(Result<UserSettings.UserSettingsResponse> result) {
                        if (result.isSuccess()) {
                            placeholder.setVisibility(View.GONE);
                            settings = result.data();
                            setupContent();
                        } else {
                            ToastUtil.show(result.message());
                            dismiss();
                        }
                    }
                });

        DialogWindowHelper.setupCutout(getWindow());
    }

    @Override
    public void show() {
        // Window setup and receiver registration run after super.show. The receiver, tagged
        // "personalCenter", is kept for dismiss.
        super.show();

        DialogWindowHelper.setupDialogWindow(this, true, fullScreen);
        receiver = DialogWindowHelper.registerCloseReceiver(getOwnerActivity(), this,
                "personalCenter");

        // Lets the window lay out over the whole screen while its content is inset for the system
        // decorations.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
    }
}
