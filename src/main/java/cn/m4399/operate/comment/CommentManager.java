/*
 * Decides when to show the comment prompt. It asks the server whether the user has already
 * commented, fetches the prompt config if not, and filters that config against the per-day
 * counters the dialog writes to Prefs. It then runs a CountdownTimer that launches
 * CommentDialogFragment once the listener's target, built from the entity's cycle, is reached.
 * State is shared with the dialog through entity and pending: launching a cycle-0 prompt sets
 * pending, which stops checkAndRequest from arming a new countdown until the dialog's onDestroy
 * calls resumeDialog. While a countdown runs, the manager observes the user and drops the timer on
 * any UserModel change or once the user is no longer valid.
 */
package cn.m4399.operate.comment;

import android.text.TextUtils;

import cn.m4399.operate.JsonModel;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.common.ui.FragmentLauncher;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.CountdownTimer;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.network.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class CommentManager implements Observer {

    /**
     * True while a cycle-0 dialog is open; resumeDialog clears it.
     */
    private boolean pending;
    /**
     * The latest config. checkAndRequest and startCountdown set it, it is cleared right after a
     * prompt's check is sent, and resumeDialog reads it.
     */
    private CommentEntity entity;
    private CountdownTimer countdown;
    private CountdownTimer.Listener countdownListener;

    /**
     * Wraps the GET request; the callback receives the parsed CommentEntity result unchanged.
     */
    private void requestConfig(String type, final Callback<CommentEntity> callback) {
        Map<String, String> param = new HashMap<>();
        param.put("device", SdkProvider.get().device());
        param.put("state", SdkProvider.get().user().state);
        param.put("type", type);

        HttpRequest.get().url("https://m.api.example/openapiv2/comment.html").params(param)
            .send(CommentEntity.class, new Callback<CommentEntity>() {
                @Override
                public void onResult(Result<CommentEntity> r) {
                    callback.onResult(r);
                }
            });
    }

    /**
     * Check if reaching the total times of experience this game within the current day.
     *
     * @param entity the runtime cache of comment configuration
     * @return true if the limit has been reached.
     */
    private boolean isExperienceLimitReached(CommentEntity entity) {
        // With no cached entity there is no limit to compare against.
        if (entity == null) return false;

        String record = Prefs.getString("key_comment_experience_again_times", "");
        if (!TextUtils.isEmpty(record)) {
            String[] saved = record.split(",");
            SimpleDateFormat format =
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String stamp = format.format(new Date());
            // yyyy-MM-dd, clicked times, which already recorded
            if (saved[0].equals(stamp)) {
                // Uses the same cut-off as recordExperienceAgain. A stamp from any other day
                // counts as not reached.
                return Integer.parseInt(saved[1]) >= entity.times;
            }
        }
        return false;
    }

    /**
     * Unlike the experience check, a same-day stamp blocks on its own, so no prompt follows on a
     * day the user chose not to comment. On other days, only count >= totalTimes blocks. Here the
     * entity is dereferenced only when a record from another day exists.
     */
    private boolean isNotPromptLimitReached(CommentEntity entity) {
        String record = Prefs.getString("key_comment_not_prompt_times", "");
        if (!TextUtils.isEmpty(record)) {
            String[] saved = record.split(",");
            SimpleDateFormat format =
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String stamp = format.format(new Date());
            // yyyy-MM-dd, clicked times, which already recorded
            if (saved[0].equals(stamp)) {
                return true;
            }
            return Integer.parseInt(saved[1]) >= entity.totalTimes;
        }
        return false;
    }

    /**
     * Runs a chain: the comment check, then the config request with type "2", then the login,
     * success and two limit guards. A successful check means the user has already commented, so
     * nothing else runs. The entity is cached even while pending, so resumeDialog can use it when
     * the open dialog closes.
     */
    public void checkAndRequest() {
        requestCommentCheck(new Callback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                if (result.isSuccess()) return;

                requestConfig("2", new Callback<CommentEntity>() {
                    @Override
                    public void onResult(Result<CommentEntity> result) {
                        // Not logged on.
                        if (!SdkProvider.get().user().isValid()) return;

                        // Must be successful
                        if (!result.isSuccess()) return;

                        CommentEntity entity = result.data();
                        // Reached the total times limit of 'NOT COMMENT'.
                        if (isNotPromptLimitReached(entity)) return;

                        // Reached today's limit of 'REMIND ME LATER'.
                        if (isExperienceLimitReached(entity)) return;

                        CommentManager.this.entity = entity;
                        if (!pending) {
                            startCountdown(entity);
                        }
                    }
                });
            }
        });
    }

    void requestCommentCheck(final Callback<Void> callback) {
        Map<String, String> param = new HashMap<>();
        param.put("device", SdkProvider.get().device());
        param.put("state", SdkProvider.get().user().state);

        HttpRequest.get().url("https://m.api.example/openapiv2/comment-check.html").params(param)
            .send(JsonModel.class, new Callback<JsonModel>() {
                @Override
                public void onResult(Result<JsonModel> result) {
                    // Success of the wrapped result is the API's "result" flag, which callers read
                    // as "already commented". A network failure becomes Result.FAILURE and is
                    // treated like "not commented".
                    Result<Void> r;
                    if (result.isSuccess()) {
                        // Wrap the code, result and message of the API data.
                        JSONObject response = result.data().json();
                        r = new Result<>(response.optInt("code"),
                            response.optBoolean("result"),
                            response.optString("message"));
                    } else {
                        r = Result.FAILURE;
                    }
                    callback.onResult(r);
                }
            });
    }

    /**
     * Runs when a cycle-0 dialog is destroyed. If today's experience limit is reached, it returns
     * before clearing pending. Otherwise, with a cached entity, it checks again and restarts the
     * countdown only if no comment is recorded. pending is cleared either way, before that check
     * answers.
     */
    void resumeDialog() {
        // Check if reaching the total times of experience this game within the current day
        if (isExperienceLimitReached(entity)) return;

        if (entity != null) {
            requestCommentCheck(new Callback<Void>() {
                @Override
                public void onResult(Result<Void> result) {
                    if (!result.isSuccess()) startCountdown(entity);
                }
            });
        }
        pending = false;
    }

    /**
     * Each call removes the user observer. The timer is stopped and detached only when both the
     * timer and its listener exist.
     */
    void releaseCountdown() {
        SdkProvider.get().removeUserObserver(this);

        if (countdown != null && countdownListener != null) {
            countdown.stop();
            countdown.removeListener(countdownListener);
            countdown = null;
            countdownListener = null;
        }
    }

    void startCountdown(final CommentEntity entity) {
        // Keeps at most one timer running: any previous timer and observer registration are
        // removed before new ones are added.
        releaseCountdown();

        SdkProvider.get().addUserObserver(this);

        this.entity = entity;
        countdown = new CountdownTimer(1L);
        // The listener is built from entity.cycle. The target compared on each tick belongs to
        // that listener.
        countdownListener = new CountdownTimer.Listener(entity.cycle) {
            @Override
            public void onTick(boolean finished, long howLongToWait,
                               long countdown, long countdownInterval) {
                // An invalid user stops the timer for good; only another checkAndRequest or
                // startCountdown arms it again.
                if (!SdkProvider.get().user().isValid()) {
                    releaseCountdown();
                    return;
                }
                // Releases first so the prompt launches at most once per countdown, then confirms
                // with the server before anything is shown.
                if (countdown >= target) {
                    releaseCountdown();

                    requestCommentCheck(new Callback<Void>() {
                        @Override
                        public void onResult(Result<Void> result) {
                            // The server has no record of a comment by the current user.
                            if (!result.isSuccess()) {
                                // only a cycle-0 prompt waits to resume once it closes
                                pending = entity.cycle == 0;
                                FragmentLauncher.of(SdkProvider.get().context(), OperateActivity.class)
                                    .theme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
                                    .put("key_comment_entity", entity)
                                    .to(CommentDialogFragment.class)
                                    .start();
                            }
                        }
                    });
                    // Cleared right after the check is sent, not when it answers. resumeDialog
                    // therefore only sees an entity that startCountdown or checkAndRequest set
                    // again later.
                    CommentManager.this.entity = null;
                }
            }
        };
        countdown.addListener(countdownListener);
        countdown.start();
    }

    @Override
    public void update(Observable observable, Object data) {
        // A user change means the countdown no longer applies to the current account, so the timer
        // is dropped.
        if (data instanceof UserModel) {
            releaseCountdown();
        }
    }
}
