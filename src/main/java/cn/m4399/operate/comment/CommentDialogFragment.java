/*
 * Shows the comment prompt as a dialog inside a translucent host activity, built from a
 * CommentEntity passed in the fragment arguments. Button clicks write per-day counters to Prefs as
 * "yyyy-MM-dd,count" under the two keys CommentManager reads when deciding whether to prompt
 * again, so the stored format must match on both sides. The top button opens a game detail page
 * through an intent. When that activity returns, the fragment asks CommentManager whether a
 * comment now exists before it closes. Destroying a cycle-0 prompt hands control back to
 * CommentManager.resumeDialog, and any user change reported through the observer closes the
 * dialog.
 */
package cn.m4399.operate.comment;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.m4399.operate.GameBoxPrompt;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.IntentUtils;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.ToastUtil;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.BaseFragment;
import cn.m4399.operate.component.LinkOpener;
import cn.m4399.operate.extension.index.DialogWindowHelper;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.toolkit.GameBoxInfo;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class CommentDialogFragment extends BaseFragment
    implements Callback<String>, View.OnClickListener, Observer {

    /**
     * Set once in init from the arguments. It is null only when the arguments lack it, and then
     * initView closes at once.
     */
    private CommentEntity entity;

    /**
     * Runs only on API 26 exactly. It clears the window backgrounds, then uses reflection on
     * non-public Activity members: it reads the activity's own ActivityOptions and calls
     * convertToTranslucent with a null listener and those options. Any failure is caught and only
     * printed, and the cleared backgrounds stay. This includes finding no nested class that
     * matches the listener name, which leaves a null parameter type for the method lookup.
     */
    private void makeWindowTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) return;

        try {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity.getWindow().getDecorView().setBackground(null);

            Method getActivityOptions =
                Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);

            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            // There is no break, so the last matching nested class wins.
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * An empty or null label hides the button, so a button missing from the config never shows.
     * Otherwise the label is rendered as HTML and clicks go to onClick.
     */
    private void bindButton(Button button, String raw) {
        if (TextUtils.isEmpty(raw)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(Html.fromHtml(raw));
            button.setOnClickListener(this);
        }
    }

    /**
     * @return true: reach total times limit for recording 'REMIND ME LATER' button by user.
     */
    private boolean recordExperienceAgain() {
        // Counts "remind me later" dismissals per day as stamp,count. Example with times 3: no
        // record, or one from an older day, stores today,1 and returns false; today,1 becomes
        // today,2 and returns false; today,2 becomes today,3, steps the not-prompt counter and
        // returns true; after that the record stays at 3 and each call returns true. With times 1,
        // the second call returns true without stepping the not-prompt counter.
        SimpleDateFormat format =
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String record = Prefs.getString("key_comment_experience_again_times", "");
        String stamp = format.format(new Date());

        if (!TextUtils.isEmpty(record)) {
            String[] saved = record.split(",");
            // yyyy-MM-dd, clicked times, which already recorded
            if (saved[0].equals(stamp)) {
                if (Integer.parseInt(saved[1]) < entity.times) {
                    // Increase the experience again times
                    int count = Integer.parseInt(saved[1]) + 1;
                    Prefs.putString("key_comment_experience_again_times",
                        stamp + "," + count);
                    if (count < entity.times) {
                        return false;
                    } else {
                        // Reaching the total times of experience, so it should also increase the
                        // step of 'NOT COMMENT'.
                        recordNotPromptTimes();
                    }
                }
                // Reach total times for recording the click of 'REMIND ME LATER' button
                // within the current day.
                return true;
            }
        }
        // No record for today yet: start counting from one.
        Prefs.putString("key_comment_experience_again_times", stamp + "," + 1);
        return false;
    }

    /**
     * Builds a router intent for one package, carrying the game id, the client id and the current
     * user's uid, access token and device id. It is started for result with request code 0,
     * handled in onActivityResult, only when some activity resolves it. Otherwise the download
     * prompt shows and the dialog stays open.
     */
    private void openGameDetail() {
        Intent it = new Intent("com.m4399.gamecenter.action.ROUTER");
        it.setPackage("com.m4399.gamecenter");
        SdkProvider provider = SdkProvider.get();
        it.putExtra("routerUrl", "gamedetail/activity");
        it.putExtra("game_id", provider.serverConfig().game.id);
        // Tab of the game detail page to open
        it.putExtra("com.m4399.gamecenter.tab.current.item", 3);
        it.putExtra("uid", provider.user().uid);
        it.putExtra("client_id", provider.serverConfig().client.id);
        it.putExtra("access_token", provider.user().accessToken);
        it.putExtra("device_id", provider.device());

        if (IntentUtils.isResolvable(it)) {
            startActivityForResult(it, 0);
        } else {
            GameBoxPrompt.show(getActivity(), Res.getString(Res.string("m4399_ope_game_box_down_msg_ask")),
                false);
        }
    }

    /**
     * Steps the "not comment" counter at most once per calendar day, stored as stamp,count under
     * its own key. Example with totalTimes 2: an empty record becomes today,1; another call the
     * same day changes nothing; on a later day it becomes thatDay,2; after that the count stays at
     * 2. CommentManager.isNotPromptLimitReached blocks on a same-day stamp as well as on count >=
     * totalTimes.
     */
    private void recordNotPromptTimes() {
        SimpleDateFormat format =
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String stamp = format.format(new Date());

        String newRecord;
        String record = Prefs.getString("key_comment_not_prompt_times", "");
        if (!TextUtils.isEmpty(record)) {
            String[] saved = record.split(",");
            // yyyy-MM-dd, clicked times, which already recorded
            if (saved[0].equals(stamp)) {
                // reach times for recording the click 'NOT COMMENT' button within current day.
                return;
            }
            if (Integer.parseInt(saved[1]) >= entity.totalTimes) {
                // reach total times for recording the click 'NOT COMMENT' button.
                return;
            }
            newRecord = stamp + "," + (Integer.parseInt(saved[1]) + 1);
        } else {
            newRecord = stamp + ",1";
        }
        Prefs.putString("key_comment_not_prompt_times", newRecord);
    }

    @Override
    public void onResult(Result<String> result) {
        // Hands the result's data to LinkOpener, together with the application context from
        // SdkProvider and this fragment.
        LinkOpener.open(SdkProvider.get().context(), this, result.data());
    }

    @Override
    protected int layoutId() {
        return Res.layout("m4399_ope_comment_fragment");
    }

    @Override
    protected boolean init() {
        // Reads the entity that CommentManager puts under the same key when it launches this
        // dialog.
        entity = getArguments() == null ? null :
            (CommentEntity) getArguments().getSerializable("key_comment_entity");
        return super.init();
    }

    @Override
    protected void initView() {
        // Without an entity nothing can be bound, so the fragment reports a broken state and
        // closes before touching any view.
        if (entity == null) {
            ToastUtil.show(Res.string("m4399_error_broken_state"));
            close();
            return;
        }

        // Make the host window translucent
        if (getActivity() != null) {
            // Cancels the transition animation here and again in onClose, so opening and closing
            // the host activity is not animated.
            getActivity().overridePendingTransition(0, 0);
            makeWindowTranslucent(getActivity());
            // Set after makeWindowTranslucent cleared the background, so this colour resource is
            // what shows around the dialog.
            getActivity().getWindow().
                setBackgroundDrawableResource(Res.color("m4399_ope_color_60000000"));
            DialogWindowHelper.enableFullscreenCutout(getActivity().getWindow());
        }

        // Removed again in onDestroy; see update.
        SdkProvider.get().addUserObserver(this);

        ImageView close = findView(Res.id("m4399_ope_id_iv_close"));
        // Shown only when the config had a btn_x object.
        close.setVisibility(entity.closable ? View.VISIBLE : View.GONE);
        close.setOnClickListener(this);

        AlignTextView message = findView(Res.id("m4399_ope_id_atv_message"));
        message.setContent(entity.content, Res.color("m4399_ope_color_333333"), 3F,
            16);
        message.setOnALabelClick(this);

        Button top = findView(Res.id("m4399_ope_id_btn_top"));
        Button negative = findView(Res.id("m4399_ope_id_btn_negative"));
        Button positive = findView(Res.id("m4399_ope_id_btn_positive"));

        // Buttons are positional: the config's first, second and third entries.
        bindButton(top, entity.topButton.name);
        bindButton(negative, entity.negativeButton.name);
        bindButton(positive, entity.positiveButton.name);

        View divider = findView(Res.id("m4399_ope_id_line"));
        // The divider only separates negative from positive, so it shows only when both are
        // visible.
        divider.setVisibility(negative.getVisibility() == View.VISIBLE &&
            positive.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClose() {
        super.onClose();
        if (getActivity() != null) {
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode and resultCode are not checked, so any return runs this. When the game box
        // version compares at or above the given one, the server is asked whether a comment
        // exists. On success the day's counter is stepped and the dialog closes with
        // successMessage; otherwise the dialog stays open and shows notCommentMessage. Older
        // versions record, close and report success without asking.
        if (GameBoxInfo.compare(GameBoxInfo.version(), "6.7.0.0") >= 0) {
            SdkProvider.get().commentManager.requestCommentCheck(new Callback<Void>() {
                @Override
                public void onResult(Result<Void> result) {
                    boolean successful = result.isSuccess();
                    if (successful) {
                        recordExperienceAgain();
                        CommentDialogFragment.this.close();
                    }
                    ToastUtil.show(successful ? entity.successMessage : entity.notCommentMessage);
                }
            });
        } else {
            recordExperienceAgain();
            close();
            ToastUtil.show(entity.successMessage);
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon and the negative button record a counter, then fall through to the shared
        // close() at the end. The top and positive buttons return early because they handle
        // closing themselves, and unknown ids do nothing.
        int id = v.getId();
        if (id == Res.id("m4399_ope_id_iv_close")) {
            recordExperienceAgain();
        } else if (id == Res.id("m4399_ope_id_btn_top")) {
            openGameDetail();
            return;
        } else if (id == Res.id("m4399_ope_id_btn_negative")) {
            recordNotPromptTimes();
        } else if (id == Res.id("m4399_ope_id_btn_positive")) {
            // Closed before recording, so the dialog goes away whatever the counter says. If the
            // daily limit is now reached, no new countdown starts; otherwise CommentManager
            // re-arms its timer with this entity's cycle.
            close();
            if (recordExperienceAgain()) {
                return;
            }

            SdkProvider.get().commentManager.startCountdown(entity);
            return;
        } else {
            return;
        }
        close();
    }

    @Override
    public void onDestroy() {
        // For cycle 0, CommentManager set pending when it launched this dialog; resumeDialog
        // clears it and may restart the countdown. The user observer is removed in every case.
        if (entity != null && entity.cycle == 0) {
            // Resume the comment prompt when the cycle is 0.
            SdkProvider.get().commentManager.resumeDialog();
        }
        SdkProvider.get().removeUserObserver(this);

        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any notification carrying a UserModel closes the prompt; other payloads are ignored.
        if (data instanceof UserModel) close();
    }
}
