/*
 * Plays the video at the URL passed in the fragment arguments, with a media controller and a back
 * button that closes the fragment. The playing state and position are saved in onPause and when
 * the screen turns off, and restored in onResume. The paused flag stops a screen-off broadcast
 * from overwriting what onPause saved. The screen-off receiver is registered in initView and
 * unregistered in onDestroy. onCreate applies the fullscreen navigation bar and cutout settings to
 * the host window.
 */
package cn.m4399.operate.extension.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.component.BaseFragment;
import cn.m4399.operate.support.UiUtils;

public class VideoFragment extends BaseFragment {
    private VideoView videoView;
    private BroadcastReceiver screenOffReceiver;
    private String url;
    private boolean paused;
    private boolean wasPlaying;
    private int position;

    /**
     * Returns null when the fragment has no context, and unregisterScreenOffReceiver then skips
     * the call.
     */
    @Nullable
    private BroadcastReceiver registerScreenOffReceiver(final Callback<Void> listener) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        if (getContext() != null) {
            BroadcastReceiver receiver = new ScreenOffReceiver(listener);
            getContext().registerReceiver(receiver, intentFilter);
            return receiver;
        }
        return null;
    }

    private void unregisterScreenOffReceiver() {
        try {
            if (getContext() == null || screenOffReceiver == null) {
                return;
            }
            getContext().unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int layoutId() {
        return UiUtils.getLayoutId("m4399_ope_uc_video_layout");
    }

    @Override
    protected boolean init() {
        // A missing arguments bundle or key leaves the path empty.
        url = getArguments() != null ? getArguments().getString("HtmlFragment.KEY_ENTRY_URL", "") : "";
        return true;
    }

    @Override
    protected void initView() {
        videoView = findView(UiUtils.getId("m4399_ope_id_vv_video"));
        videoView.setVideoPath(url);
        videoView.setMediaController(new MediaController(getActivity()));

        findView(UiUtils.getId("m4399_ope_id_ib_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        videoView.start();
        // On error the video view is hidden. Returning false lets VideoView go on with its own
        // error handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                videoView.setVisibility(View.GONE);
                return false;
            }
        });
        screenOffReceiver = registerScreenOffReceiver(new Callback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                // While paused, onPause has already saved the state, so a screen-off broadcast
                // leaves it untouched.
                if (paused) {
                    return;
                }
                wasPlaying = videoView.isPlaying();
                position = videoView.getCurrentPosition();
                videoView.pause();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        Window window = getActivity().getWindow();
        DialogWindowHelper.setupNavigationBar(window);
        DialogWindowHelper.enableFullscreenCutout(window);
    }

    @Override
    public void onDestroy() {
        unregisterScreenOffReceiver();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // This dereferences videoView, so initView must have run before the fragment pauses.
        wasPlaying = videoView.isPlaying();
        position = videoView.getCurrentPosition();
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts only if it was playing when saved, and then seeks back. For example, a
        // video paused at 42000 ms while playing starts again and seeks to 42000. paused is
        // cleared last, which re-enables saving on screen-off.
        if (wasPlaying) {
            videoView.start();
        }
        videoView.seekTo(position);
        paused = false;
    }

    /**
     * As a static nested class it holds no implicit fragment reference; it reaches the fragment
     * only through the callback.
     */
    private static class ScreenOffReceiver extends BroadcastReceiver {
        private final Callback<Void> listener;

        public ScreenOffReceiver(Callback<Void> listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                return;
            }
            listener.onResult(Result.SUCCESS);
        }
    }
}
