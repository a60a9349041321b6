/*
 * Keeps a floating button with a tip in the content view of the current SDK activity, shown only
 * while the user is valid. As an Observer it follows user changes. setVisible builds the views on
 * first use or when the activity has changed, and then sets their visibility. A tap hides the ball
 * and opens the user centre in a translucent host.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.common.Res;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;

import java.util.Observable;
import java.util.Observer;

/**
 * The SDK's ball over the game, with its tip: shown while a user is logged in; a tap opens the
 * user centre from the URL the server config gives.
 */
public class FloatBall implements Observer {

    /**
     * Both views belong to the activity they were attached to; a different activity gets a new
     * pair.
     */
    private View ball;
    private View tips;

    @Override
    public void update(Observable o, Object user) {
        // Only a UserModel argument counts; any other notification is ignored.
        if (user instanceof UserModel) {
            setVisible(((UserModel) user).isValid());
        }
    }

    /** Shows the ball, only while a user is logged in, or hides it. */
    public void setVisible(boolean visible) {
        // A request to show still gives hidden when no user is valid.
        visible = visible && SdkProvider.get().user().isValid();
        Activity activity = SdkProvider.get().getActivity();
        // Views made for another activity can't be shown in this one, so they are built again for
        // the current activity.
        if (visible && activity != null && (ball == null || ball.getContext() != activity)) {
            attach(activity);
        }
        if (ball != null) {
            ball.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void dismissTips() {
        if (tips != null) {
            tips.setVisibility(View.GONE);
        }
    }

    private void attach(final Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        TextView button = new TextView(activity);
        button.setText(Res.string("m4399_ope_float_ball"));
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.rgb(0x2e, 0x9e, 0x4f));
        button.setPadding(24, 24, 24, 24);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ball stays hidden while the user centre is open.
                setVisible(false);
                BaseCornerFragment.start(activity, UserCenterFragment.class, Res.style("m4399.Operate.Theme.Activity.Translucent"), 0,
                        SdkProvider.get().serverConfig().userCenter.url, Res.getString(Res.string("m4399_ope_uc_title")));
            }
        });
        layout.addView(button);
        TextView tip = new TextView(activity);
        tip.setText(Res.string("m4399_ope_float_ball_tips"));
        tip.setTextColor(Color.BLACK);
        tip.setBackgroundColor(Color.WHITE);
        layout.addView(tip);
        tips = tip;
        ball = layout;
        // The ball is placed at the start edge, centred vertically, over the game's content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ball, params);
    }
}
