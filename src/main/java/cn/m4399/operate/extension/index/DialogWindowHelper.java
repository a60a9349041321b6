/*
 * Works out the sizes and offsets of the center panels from the visible display frame and applies
 * them to dialog windows, dialog layouts and activity layouts, following the landscape and
 * fullscreen flags in SdkProvider's config. Screen width and height are measured on the first
 * getDialogSize call and then kept in static fields that every later call reads. Closing runs
 * through broadcasts: registerCloseReceiver listens for one of three actions picked by a code
 * string, and closeAllCenters sends all three. Every close button, container click and short tap
 * outside that this class wires up therefore closes each registered panel at once. The remaining
 * helpers adjust cutout, navigation bar and status bar handling for fullscreen windows.
 */
package cn.m4399.operate.extension.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.UiUtils;

/**
 * Sizing and close plumbing for the center dialogs and activities. Close actions end with the
 * config key, so only receivers built with the same key match. These statics need SdkProvider's
 * config ready when the class loads.
 */
public class DialogWindowHelper {
    private static final String closeUserCenterAction = "new.handler.close.user.center"
            + SdkProvider.get().getConfig().getKey();

    private static final String closePersonalCenterAction = "new.handler.close.personal.center"
            + SdkProvider.get().getConfig().getKey();

    private static final String closeViceAction = "new.handler.close.vice"
            + SdkProvider.get().getConfig().getKey();

    /**
     * Zero means not yet measured. getDialogSize is the only writer, and it sets this once, so the
     * value stays fixed after the first call even if the display changes.
     */
    private static int screenWidth;

    private static int screenHeight;

    /**
     * Shared by the touch listeners of every dialog set up here. A down on one view and an up on
     * another within 200 ms still count as one tap.
     */
    private static long lastTouchTime = 0;

    /**
     * The flag picks which derived size to return, and an unknown flag returns 0. For a portrait
     * 1080 px screen where 16dp is 48 px: left = 1080*11/32 = 371, right = 270-48 = 222, width =
     * 858, viceWidth = 1080-222-371 = 487, mainRight = 1080-371-48 = 661. In landscape both
     * margins are 0, so width and viceWidth equal the screen width and mainRight is 0. With a 1920
     * px screen height, height = 1920*13/16 = 1560.
     */
    public static int getDialogSize(Window window, String flag) {
        // The width is measured on the SDK's activity, not on the window passed in. The passed
        // window is used only for its right edge on API 26.
        View contentView = SdkProvider.get().getActivity().getWindow().getDecorView();
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int rectLeft = rect.left;
        int rectRight = rect.right;

        View decorView = window.getDecorView();
        Rect windowRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(windowRect);
        int windowRight = windowRect.right;

        // 首次调用时缓存可用宽度和屏幕高度
        if (screenWidth == 0) {
            // On API 28 and above the raw right edge is taken as the width, so any left inset is
            // not subtracted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Android 8.0 上改用当前窗口的右边界
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    rectRight = windowRight;
                }
                // Below API 28 the width is the right edge minus the left one. For example, a
                // frame from 80 to 1920 gives 1840.
                rectRight = Math.abs(rectRight) - rectLeft;
            }
            screenWidth = rectRight;
            screenHeight = UiUtils.getScreenHeight();
        }
        boolean landscape = SdkProvider.get().getConfig().isLandscape();
        // Integer division truncates before the 16dp is subtracted, so results can be a pixel
        // short of the exact fraction.
        int leftMargin = landscape ? 0 : (screenWidth * 11 / 32);
        int rightMargin = landscape ? 0 : (screenWidth / 4 - UiUtils.dpToPx(16.0F));
        switch (flag) {
            case "left":
                return leftMargin;
            case "right":
                return rightMargin;
            case "width":
                return screenWidth - rightMargin;
            case "viceWidth":
                return screenWidth - rightMargin - leftMargin;
            case "mainRight":
                return (landscape ? 0 : screenWidth - leftMargin - UiUtils.dpToPx(16.0F));
            case "height":
                return screenHeight * 13 / 16;
            default:
                return 0;
        }
    }

    /**
     * With a null dialog a matching broadcast finishes the activity; otherwise it only dismisses
     * the dialog. Anything thrown while closing is printed and swallowed. The receiver is
     * registered on the activity, so the caller must keep the returned instance and pass it to
     * unregisterCloseReceiver. An unknown code gives a filter with no actions, and the receiver
     * then never fires.
     */
    public static BroadcastReceiver registerCloseReceiver(final Activity activity, final Dialog closeDialog, String code) {
        BroadcastReceiver closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (closeDialog == null) {
                        activity.finish();
                    } else {
                        closeDialog.dismiss();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        activity.registerReceiver(closeReceiver, buildCloseFilter(code));
        return closeReceiver;
    }

    /**
     * Each known code maps to exactly one key-suffixed action. Any other string returns an empty
     * filter rather than failing.
     */
    public static IntentFilter buildCloseFilter(String code) {
        IntentFilter filter = new IntentFilter();
        switch (code) {
            case "userCenter":
                filter.addAction(closeUserCenterAction);
                break;
            case "personalCenter":
                filter.addAction(closePersonalCenterAction);
                break;
            case "vice":
                filter.addAction(closeViceAction);
                break;
            default:
                break;
        }
        return filter;
    }

    /**
     * Sends all three close actions in turn, so user center, personal center and vice receivers
     * all react. The activity must be non-null, since each send calls it directly.
     */
    public static void closeAllCenters(Activity activity) {
        sendUserCenterClose(activity);
        sendPersonalCenterClose(activity);
        sendViceClose(activity);
    }

    /**
     * Null activity or receiver is a no-op. Unregistering a receiver that is not registered throws
     * on Android; that exception is printed and ignored.
     */
    public static void unregisterCloseReceiver(Activity activity, BroadcastReceiver receiver) {
        if (activity != null && receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     *  使之可手动关闭，也可以在弹框内容区之外的区域点击关闭
     */
    public static void setupDialogLayout(Dialog dialog) {
        // All four ids must exist in the dialog's layout, because their layout params are read
        // without null checks.
        View llContainer = dialog.findViewById(UiUtils.getId("m4399_ope_id_container"));
        View ivClose = dialog.findViewById(UiUtils.getId("m4399_ope_id_iv_close"));
        View placeholderLayout = dialog.findViewById(UiUtils.getId("m4399_ope_id_placeholder_container"));
        View placeHolderIvClose = dialog.findViewById(UiUtils.getId("m4399_ope_id_iv_placeholder_close"));

        boolean landscape = SdkProvider.get().getConfig().isLandscape();
        Window window = dialog.getWindow();
        // The cast requires the container to sit in a RelativeLayout. Portrait makes the container
        // the left margin plus 16dp wide at full height; landscape makes it full width and 13/16
        // of the screen plus 20dp tall.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llContainer.getLayoutParams();
        params.width = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : (getDialogSize(window, "left") + UiUtils.dpToPx(16.0F));
        params.height = landscape ? (getDialogSize(window, "height") + UiUtils.dpToPx(20.0F)) : ViewGroup.LayoutParams.MATCH_PARENT;
        llContainer.setLayoutParams(params);

        // The placeholder container gets the same size as the real one, so whichever of the two is
        // visible covers the same area.
        RelativeLayout.LayoutParams placeHolderParams = (RelativeLayout.LayoutParams) placeholderLayout.getLayoutParams();
        placeHolderParams.width = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : (getDialogSize(window, "left") + UiUtils.dpToPx(16.0F));
        placeHolderParams.height = landscape ? (getDialogSize(window, "height") + UiUtils.dpToPx(20.0F)) : ViewGroup.LayoutParams.MATCH_PARENT;
        placeholderLayout.setLayoutParams(placeHolderParams);

        // A down stamps the time and an up closes every center if it comes within 200 ms. Down at
        // 1000 and up at 1150 closes; up at 1250 does not, so a long press leaves the panels open.
        // Returning false leaves the event to the view's own handling.
        dialog.findViewById(UiUtils.getId("m4399_ope_id_parent")).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - lastTouchTime < 200) {
                            DialogWindowHelper.closeAllCenters(dialog.getOwnerActivity());
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // 跟中间布局同步处理
        dialog.findViewById(UiUtils.getId("m4399_ope_id_placeholder_parent")).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - lastTouchTime < 200) {
                            DialogWindowHelper.closeAllCenters(dialog.getOwnerActivity());
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // One LayoutParams instance is set on both close icons, so they share it and a later
        // change to one resizes the other. The size is 64x20dp in landscape and 16x48dp in
        // portrait.
        ViewGroup.LayoutParams layoutParams = placeHolderIvClose.getLayoutParams();
        layoutParams.width = UiUtils.dpToPx(landscape ? 64.0F : 16.0F);
        layoutParams.height = UiUtils.dpToPx(landscape ? 20.0F : 48.0F);
        ivClose.setLayoutParams(layoutParams);
        placeHolderIvClose.setLayoutParams(layoutParams);
    }

    public static void setPlaceholderContainerVisibility(Dialog dialog, int progress) {
        // A progress value up to 99 shows the placeholder container, and 100 or above hides it.
        dialog.findViewById(UiUtils.getId("m4399_ope_id_placeholder_container")).setVisibility((progress <= 99) ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("RtlHardcoded")
    public static void setupDialogWindow(final Dialog dialog, boolean withoutEdge, boolean showClose) {
        // Without a window nothing is set up, including the click listeners further down.
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // 弹框外的触摸交给下层窗口处理，并接收外部触摸事件
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        WindowManager.LayoutParams params = window.getAttributes();
        boolean isLandscape = SdkProvider.get().getConfig().isLandscape();
        // Landscape docks the window to the bottom edge. Portrait docks it left and shifts it
        // right by the left margin; in landscape that margin is 0, so x adds no offset.
        params.gravity =  isLandscape ? Gravity.BOTTOM : Gravity.LEFT;
        params.x = getDialogSize(dialog.getWindow(), "left");
        // Android 8.0 及以上额外加宽 0.5dp 的边缘
        params.width = isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT
                : getDialogSize(dialog.getWindow(), "viceWidth")
                + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !withoutEdge ? UiUtils.dpToPx(0.5F) : 0);
        // In portrait the window is viceWidth wide, for example 487 px in the 1080 px case, plus
        // 0.5dp unless withoutEdge is set. It fills the height in portrait, and in landscape it is
        // 13/16 of the screen plus 20dp tall.
        params.height = isLandscape ? (getDialogSize(dialog.getWindow(), "height") + UiUtils.dpToPx(20.0F)) : ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        View ivClose = dialog.findViewById(UiUtils.getId("m4399_ope_id_iv_close"));
        View placeHolderClose = dialog.findViewById(UiUtils.getId("m4399_ope_id_iv_placeholder_close"));
        // As in setupDialogLayout, both icons share one LayoutParams instance.
        ViewGroup.LayoutParams layoutParams = placeHolderClose.getLayoutParams();
        layoutParams.width = UiUtils.dpToPx(isLandscape ? 64.0F : 16.0F);
        layoutParams.height = UiUtils.dpToPx(isLandscape ? 20.0F : 48.0F);
        ivClose.setLayoutParams(layoutParams);
        placeHolderClose.setLayoutParams(layoutParams);
        // Hiding uses alpha 0, not visibility, so the icons keep their space in the layout and
        // still take clicks.
        ivClose.setAlpha(showClose ? 1.0F : 0.0F);
        placeHolderClose.setAlpha(showClose ? 1.0F : 0.0F);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllCenters(dialog.getOwnerActivity());
            }
        });
        // A click on the container itself also closes every center, not only the close icons.
        dialog.findViewById(UiUtils.getId("m4399_ope_id_container")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllCenters(dialog.getOwnerActivity());
            }
        });

        placeHolderClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllCenters(dialog.getOwnerActivity());
            }
        });
    }

    /**
     * This does nothing below API 28, without the fullscreen config flag, or with a null window.
     * Otherwise content may extend into the short-edge cutout and lay out behind the system bars.
     * setSystemUiVisibility here replaces every other system UI flag with just these two.
     */
    public static void enableFullscreenCutout(Window window) {
        boolean fullscreen  = SdkProvider.get().getConfig().isFullscreen();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !fullscreen || window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Only receivers built with the "personalCenter" code react.
     */
    public static void sendPersonalCenterClose(Activity activity) {
        activity.sendBroadcast(new Intent(closePersonalCenterAction));
    }

    /**
     * Safe to call on layouts without the placeholder parent; a missing view is skipped.
     */
    public static void setPlaceholderParentVisibility(Dialog dialog, int visibility) {
        View placeholder = dialog.findViewById(UiUtils.getId("m4399_ope_id_placeholder_parent"));
        if (placeholder != null) {
            placeholder.setVisibility(visibility);
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public static void setupNavigationBar(Window window) {
        boolean fullscreen  = SdkProvider.get().getConfig().isFullscreen();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fullscreen && window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && fullscreen && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /** Fullscreen: a transparent status bar drawn by the window, as setupNavigationBar does below. */
    public static void setupStatusBar(Window window) {
        if (window != null && SdkProvider.get().getConfig().isFullscreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private static void sendUserCenterClose(Activity activity) {
        activity.sendBroadcast(new Intent(closeUserCenterAction));
    }

    /**
     * Unlike enableFullscreenCutout, this applies short-edge cutout mode whatever the fullscreen
     * flag is. In fullscreen it sets the two layout flags. Otherwise it clears only those two and
     * keeps the window's other system UI flags.
     */
    public static void setupCutout(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(SdkProvider.get().getConfig().isFullscreen()
                ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                : (decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LAYOUT_STABLE) & (~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)));
    }

    /**
     * Only receivers built with the "vice" code react.
     */
    public static void sendViceClose(Activity activity) {
        activity.sendBroadcast(new Intent(closeViceAction));
    }

    public static void setupActivityLayout(final Activity activity) {
        // A null activity returns before any lookup.
        if (activity == null) {
            return;
        }

        View llContainer = activity.findViewById(UiUtils.getId("m4399_ope_id_container"));
        View ivClose = activity.findViewById(UiUtils.getId("m4399_ope_id_iv_close"));
        View placeholderLayout = activity.findViewById(UiUtils.getId("m4399_ope_id_placeholder_container"));
        View ivPlaceholderClose = activity.findViewById(UiUtils.getId("m4399_ope_id_iv_placeholder_close"));
        // Both paddings are computed up front but used only in portrait; in landscape both are 0
        // anyway.
        int leftPadding = getDialogSize(activity.getWindow(), "left");
        int rightPadding = getDialogSize(activity.getWindow(), "right");
        boolean landscape = SdkProvider.get().getConfig().isLandscape();
        if (landscape) {
            final Window window = activity.getWindow();
            // 点击外层区域关闭
            activity.findViewById(UiUtils.getId("m4399_ope_id_parent")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogWindowHelper.closeAllCenters(activity);
                }
            });
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // In landscape the container fills the width and is 13/16 of the screen height plus
            // 20dp, for example 1560 px plus 20dp on a 1920 px screen.
            ViewGroup.LayoutParams layoutParams = llContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = getDialogSize(window, "height") + UiUtils.dpToPx(20.0F);
            llContainer.setLayoutParams(layoutParams);
        } else {
            // Portrait insets the content by the two margins, for example 371 px on the left and
            // 222 px on the right on a 1080 px screen. The placeholder gets the same insets so
            // both line up.
            llContainer.setPadding(leftPadding, 0, rightPadding, 0);
            placeholderLayout.setPadding(leftPadding, 0, rightPadding, 0);
        }
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogWindowHelper.closeAllCenters(activity);
            }
        });
        activity.findViewById(UiUtils.getId("m4399_ope_id_iv_placeholder_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogWindowHelper.closeAllCenters(activity);
            }
        });
        // Both close icons share this one LayoutParams instance, sized as in the dialog helpers.
        ViewGroup.LayoutParams layoutParams = ivPlaceholderClose.getLayoutParams();
        layoutParams.width = UiUtils.dpToPx(landscape ? 64.0F : 16.0F);
        layoutParams.height = UiUtils.dpToPx(landscape ? 20.0F : 48.0F);
        ivClose.setLayoutParams(layoutParams);
        ivPlaceholderClose.setLayoutParams(layoutParams);
    }
}
