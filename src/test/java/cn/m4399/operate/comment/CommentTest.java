/*
 * Checks the rating prompt that CommentManager opens after a countdown, under Robolectric. Each
 * test calls checkAndRequest, takes the launched OperateActivity intent from nextPrompt, and
 * builds the activity from that intent to click its buttons. The prompt stores each choice as a
 * "date,count" string under two Prefs keys, key_comment_not_prompt_times and
 * key_comment_experience_again_times. The tests read these keys and also seed them to reach the
 * limits. The fake server's user flags and options decide whether the config request is sent and
 * which cycle it answers with.
 */
package cn.m4399.operate.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.operate.Prefs;
import cn.m4399.operate.SdkTest;
import cn.m4399.operate.common.Res;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentTest extends SdkTest {

    /**
     * Date part of the Prefs counters the prompt writes, so a first close today is expected to
     * store TODAY + ",1".
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    /**
     * Taken from the SDK-wide provider rather than built here, so the tests drive the same manager
     * the SDK itself uses.
     */
    private final CommentManager manager = SdkProvider.get().commentManager;

    /**
     * Returns null when the manager decides not to prompt, and the tests read that null as
     * "nothing opened".
     */
    private Intent promptAfterCountdown() {
        manager.checkAndRequest();
        return nextPrompt();
    }

    /**
     * Fails at the fragment extra if the launch targets the wrong fragment, before any view lookup
     * can fail less clearly.
     */
    private OperateActivity openPrompt() {
        logInAs("quinn");
        Intent prompt = promptAfterCountdown();
        assertEquals(CommentDialogFragment.class.getName(), prompt.getStringExtra("FragmentLauncher.fragment"));
        return Robolectric.buildActivity(OperateActivity.class, prompt).setup().get();
    }

    /**
     * Ids are resolved by resource name at runtime through Res.
     */
    private static View view(Activity activity, String id) {
        return activity.findViewById(Res.id(id));
    }

    @Test
    public void theCountdownOpensThePromptWithItsButtons() {
        OperateActivity prompt = openPrompt();
        // Only the start of the message is checked, so the rest of its text may vary.
        assertTrue(((TextView) view(prompt, "m4399_ope_id_atv_message")).getText().toString().startsWith("喜欢这个游戏吗"));
        assertEquals("去评价", ((Button) view(prompt, "m4399_ope_id_btn_top")).getText().toString());
        assertEquals(View.VISIBLE, view(prompt, "m4399_ope_id_line").getVisibility());
        assertEquals(View.VISIBLE, view(prompt, "m4399_ope_id_iv_close").getVisibility());
    }

    @Test
    public void nothingOpensWhenCommentedLoggedOutOrPastTheLimit() {
        // Four cases must each end in null: a user who already commented (no /comment.html request
        // is even sent), nobody logged in, a not-prompt count of 3 from a past day, and today's
        // experience-again count of 2.
        server.user("rae").commented = true;
        logInAs("rae");
        assertNull(promptAfterCountdown());
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/comment.html")));

        cn.m4399.operate.account.AccountHelper.logout(false);
        assertNull(promptAfterCountdown());

        logInAs("sam");
        // The date is in the past, yet a count of 3 still blocks, so this counter is not cleared
        // by a new day.
        Prefs.putString("key_comment_not_prompt_times", "2000-01-01,3");
        assertNull(promptAfterCountdown());
        // Emptying the first counter leaves today's experience-again count of 2 as the only reason
        // for the null that follows.
        Prefs.putString("key_comment_not_prompt_times", "");
        Prefs.putString("key_comment_experience_again_times", TODAY + ",2");
        assertNull(promptAfterCountdown());
    }

    @Test
    public void aUserChangeStopsTheCountdownAndClosesThePrompt() {
        logInAs("tess");
        manager.checkAndRequest();
        // the config's answer has come and started the countdown
        await(() -> server.requests().stream().anyMatch(r -> r.contains("/comment.html")));
        // Waits 300 ms past the moment the request was seen, so the answer can start the countdown
        // before the user changes; the change must then cancel it.
        long answered = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > answered);
        logInAs("uma");
        assertNull(nextPrompt());

        // A prompt that is already on screen must finish when another user logs in.
        OperateActivity prompt = openPrompt();
        logInAs("vic");
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void closeAndNegativeRecordTheirChoicesOnceADay() {
        OperateActivity prompt = openPrompt();
        // Closing counts as "experience again": it writes today's date with count 1 and finishes
        // the activity.
        view(prompt, "m4399_ope_id_iv_close").performClick();
        assertEquals(TODAY + ",1", Prefs.getString("key_comment_experience_again_times", ""));
        assertTrue(prompt.isFinishing());

        // a prompt closed for later comes again with the next request
        Prefs.putString("key_comment_not_prompt_times", "2000-01-01,1");
        // The seeded past-day count of 1 still lets a prompt open. Negative then writes today's
        // date with the count raised to 2, and no prompt follows.
        prompt = openPrompt();
        view(prompt, "m4399_ope_id_btn_negative").performClick();
        assertEquals(TODAY + ",2", Prefs.getString("key_comment_not_prompt_times", ""));
        assertNull(promptAfterCountdown());
    }

    @Test
    public void positiveDefersAndRestartsTheCountdownUntilTodaysLimit() {
        OperateActivity prompt = openPrompt();
        // Positive finishes the prompt and counts one deferral, and a new prompt arrives without
        // another checkAndRequest.
        view(prompt, "m4399_ope_id_btn_positive").performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(TODAY + ",1", Prefs.getString("key_comment_experience_again_times", ""));
        Intent again = nextPrompt();
        assertEquals(CommentDialogFragment.class.getName(), again.getStringExtra("FragmentLauncher.fragment"));

        prompt = Robolectric.buildActivity(OperateActivity.class, again).setup().get();
        // The second positive reaches today's limit of 2, also writes a not-prompt entry dated
        // today, and no further prompt comes.
        view(prompt, "m4399_ope_id_btn_positive").performClick();
        assertEquals(TODAY + ",2", Prefs.getString("key_comment_experience_again_times", ""));
        assertTrue(Prefs.getString("key_comment_not_prompt_times", "").startsWith(TODAY));
        assertNull(nextPrompt());
    }

    @Test
    public void aPromptOfCycleZeroResumesPromptingAfterItCloses() {
        // Cycle 0 makes the prompt come back once it closes instead of staying silent.
        server.option("comment_cycle", 0);
        logInAs("wes");
        Intent first = promptAfterCountdown();
        // A second request while the first prompt is still pending launches nothing.
        manager.checkAndRequest();
        assertNull(nextPrompt());
        org.robolectric.android.controller.ActivityController<OperateActivity> prompt = Robolectric.buildActivity(OperateActivity.class, first).setup();
        view(prompt.get(), "m4399_ope_id_btn_negative").performClick();
        // Destroying the activity after negative is what lets prompting resume, with no new
        // request.
        prompt.destroy();
        Intent resumed = nextPrompt();
        assertEquals(CommentDialogFragment.class.getName(), resumed.getStringExtra("FragmentLauncher.fragment"));
        // the player closes that one too
        Robolectric.buildActivity(OperateActivity.class, resumed).setup().destroy();
    }

    @Test
    public void topOpensTheGameBoxDetailOrTheDownloadPrompt() {
        OperateActivity prompt = openPrompt();
        // Without the game box installed, top shows an AlertDialog and the prompt stays open.
        view(prompt, "m4399_ope_id_btn_top").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(prompt.isFinishing());

        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        box.versionName = "6.6.0.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
        Intent router = new Intent("com.m4399.gamecenter.action.ROUTER").setPackage("com.m4399.gamecenter");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(router, new android.content.pm.ResolveInfo());
        view(prompt, "m4399_ope_id_btn_top").performClick();
        // The box is started for a result, with routerUrl gamedetail/activity and the game id.
        Intent detail = shadowOf(prompt).getNextStartedActivityForResult().intent;
        assertEquals("gamedetail/activity", detail.getStringExtra("routerUrl"));
        assertEquals("136132", detail.getStringExtra("game_id"));
        // An OK result from the box finishes the prompt and shows the thanks toast.
        shadowOf(prompt).receiveResult(detail, Activity.RESULT_OK, null);
        assertTrue(prompt.isFinishing());
        assertEquals("感谢评价", ShadowToast.getTextOfLatestToast());
    }
}
