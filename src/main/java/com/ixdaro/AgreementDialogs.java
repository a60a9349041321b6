/*
 * Builds consent dialogs in code and remembers consent in private shared preferences.
 * showTwoButtonDialog assembles a title, scrolling text with optional HTML links, and a bottom
 * button row, then passes the view to showDialog, which keeps the single Dialog in a static field;
 * showOneButtonDialog is the same call with no cancel listener. Users cannot cancel these dialogs,
 * so each button listener here calls dismissDialog first. showUserAgreement checks a stored flag
 * and either runs the agree callback at once or shows the dialog, saving the flag when the user
 * agrees; links in the HTML text open in WebViewActivity.
 */
package com.ixdaro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AgreementDialogs {

    /**
     * The dialog most recently shown by showDialog; only one is tracked, so showing a second
     * dialog replaces the reference and dismissDialog then closes only the newer one.
     */
    private static Dialog currentDialog;

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest whole pixel by adding
     * 0.5 before truncation: 7 dp at density 1.5 gives 10.5 + 0.5 = 11.0, so 11 px.
     */
    public static int dpToPx(final Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Clears the field after dismissing, so a repeated call does nothing.
     */
    public static void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;

        }
    }


    /**
     * Returns an empty string for a key that was never saved; callers treat that as unset.
     */
    public static String getPref(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("Native_Data", Activity.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * apply writes to disk in the background, so getPref sees the new value at once even before it
     * is persisted.
     */
    public static void savePref(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("Native_Data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Wraps the view in a new title-less Dialog, records it as the current dialog and shows it
     * immediately; the returned Dialog is the same object held in currentDialog.
     */
    public static Dialog showDialog(Activity activity, View view) {

        currentDialog = new Dialog(activity);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close it, so the caller's button listeners must
        // call dismissDialog.
        currentDialog.setCancelable(false);


        int dimensionDrawableColor = Color.parseColor("#d4d4d4");
        Window window = currentDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        // Alpha applies to the whole window, content included, making the dialog slightly
        // see-through.
        attributes.alpha = 0.9f;
        window.setAttributes(attributes);
        // Light grey rounded background; the stroke uses the fill colour, so it blends into the
        // fill rather than drawing a visible border.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(dimensionDrawableColor);
        drawable.setCornerRadius(10);
        drawable.setStroke(5, dimensionDrawableColor);
        window.setBackgroundDrawable(drawable);

        currentDialog.setContentView(view);
        currentDialog.show();

        return currentDialog;
    }

    /**
     * Passing a null cancel listener makes showTwoButtonDialog drop the cancel button, so the
     * empty cancel text is never shown; content is centred.
     */
    public static Dialog showOneButtonDialog(final Activity activity,
                                             final String titleText,
                                             final String contentText,
                                             final String spanContentText,
                                             final String okText,
                                             final View.OnClickListener okClickListener) {

        return showTwoButtonDialog(activity, titleText, contentText, spanContentText, Gravity.CENTER, okText, okClickListener, "", null);

    }


    /**
     * Builds the dialog view: a FrameLayout holding a vertical column (bold title, then a
     * ScrollView with the plain text and optional HTML text) and, pinned to the bottom, a row of
     * equal-width buttons. contentGravity aligns both text blocks.
     */
    public static Dialog showTwoButtonDialog(final Activity activity,
                                             final String titleText,
                                             final String contentText,
                                             final String spanContentText,
                                             final int contentGravity,
                                             final String okText,
                                             final View.OnClickListener okClickListener,
                                             final String cancelText,
                                             final View.OnClickListener cancelClickListener) {
        Log.d("NativeUtil", "showDialog");
        int okTextColor = Color.parseColor("#0894ec");
        int textColor = Color.parseColor("#3d4145");
        // Whether a cancel button exists depends only on the listener, not on cancelText.
        boolean showCancel = cancelClickListener != null; // 显示取消


        FrameLayout layout = new FrameLayout(activity);
        LinearLayout linearLayout = new LinearLayout(activity);
        layout.addView(linearLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);


        TextView textView = new TextView(activity);
        textView.setText(titleText);
        textView.setTextSize(16);
        textView.setTextColor(textColor);
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsTitle.gravity = Gravity.CENTER;
        layoutParamsTitle.topMargin = dpToPx(activity, 10);
        linearLayout.addView(textView, layoutParamsTitle);


        ScrollView scrollView = new ScrollView(activity);
        LinearLayout layoutBody = new LinearLayout(activity);
        layoutBody.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParamsBody = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsBody.gravity = Gravity.CENTER;
        scrollView.addView(layoutBody, layoutParamsBody);


        TextView textContent = new TextView(activity);
        textContent.setText(contentText);
        textContent.setTextColor(textColor);
        textContent.setTextSize(14);
        // A 700 dp minimum width keeps the dialog from shrinking to the text's natural width.
        textContent.setMinWidth(dpToPx(activity, 700));
        textContent.setGravity(contentGravity);

        LinearLayout.LayoutParams layoutParamsContent = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsContent.gravity = Gravity.CENTER;
        layoutParamsContent.leftMargin = dpToPx(activity, 20);
        layoutParamsContent.rightMargin = dpToPx(activity, 20);
        layoutBody.addView(textContent, layoutParamsContent);

        // The HTML block is skipped for null or empty input, leaving only the plain text.
        if (spanContentText != null && !spanContentText.isEmpty()) {

            TextView htmlContent = new TextView(activity);
            htmlContent.setText(Html.fromHtml(spanContentText));
            // LinkMovementMethod is what routes taps on the text to its clickable spans.
            htmlContent.setMovementMethod(LinkMovementMethod.getInstance());
            //在这里通过Span操作,设置带下划线的超链接文字
            CharSequence text = htmlContent.getText();
            // Links are only rewritten when the text is Spannable; otherwise the spans from
            // Html.fromHtml are kept as they are.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) htmlContent.getText();
                // Span positions are read from the original text because the copy's spans are
                // about to be cleared, and clearSpans removes every span, formatting included, not
                // just URLSpans.
                URLSpan[] urlSpanArray = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                //删除Spannable中的所有URLSpan对象
                spannableStringBuilder.clearSpans();

                // Each link becomes a ClickableSpan over the same range that opens its href in
                // WebViewActivity instead of the default URLSpan handling.
                for (final URLSpan urlSpan : urlSpanArray) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            //进行页面跳转操作，获取href属性
                            WebViewActivity.show(activity, urlSpan.getURL());
                        }
                    };
                    //重新添加修改过的urlSpan到Spannable中
                    spannableStringBuilder.setSpan(clickableSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Replaces the text with the copy that holds only the new ClickableSpans.
                htmlContent.setText(spannableStringBuilder);
            }
            htmlContent.setTextColor(textColor);
            htmlContent.setTextSize(14);
            htmlContent.setMinWidth(dpToPx(activity, 700));
            htmlContent.setGravity(contentGravity);

            LinearLayout.LayoutParams layoutParamsHtml = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsHtml.gravity = Gravity.CENTER;
            layoutParamsHtml.topMargin = dpToPx(activity, 12);
            layoutParamsHtml.leftMargin = dpToPx(activity, 20);
            layoutParamsHtml.rightMargin = dpToPx(activity, 20);
            layoutBody.addView(htmlContent, layoutParamsHtml);
        }

        LinearLayout.LayoutParams layoutParamsScroll = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsScroll.gravity = Gravity.CENTER;
        layoutParamsScroll.topMargin = dpToPx(activity, 12);
        // The 55 dp bottom margin keeps the scrolling text clear of the 48 dp button row, which
        // overlays the bottom of the column in the FrameLayout.
        layoutParamsScroll.bottomMargin = dpToPx(activity, 55);
        linearLayout.addView(scrollView, layoutParamsScroll);


        LinearLayout linearBottom = new LinearLayout(activity);
        linearBottom.setOrientation(LinearLayout.HORIZONTAL);
        linearBottom.setGravity(Gravity.CENTER);

        // The cancel button is added first, so it sits left of the confirm button; both use zero
        // width with weight 1 and so split the row evenly.
        if (showCancel) {
            Button cancelButton = new Button(activity);
            cancelButton.setText(cancelText);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextColor(okTextColor);
            cancelButton.setTextSize(16);
            cancelButton.setOnClickListener(cancelClickListener);

            LinearLayout.LayoutParams layoutParamsCancel = new LinearLayout.LayoutParams(
                    0,
                    dpToPx(activity, 48));
            layoutParamsCancel.weight = 1;
            linearBottom.addView(cancelButton, layoutParamsCancel);

        }

        Button confirm = new Button(activity);
        confirm.setText(okText);
        confirm.setGravity(Gravity.CENTER);
        confirm.setTextColor(okTextColor);
        confirm.setTextSize(16);
        confirm.setOnClickListener(okClickListener);

        LinearLayout.LayoutParams layoutParamsOk = new LinearLayout.LayoutParams(
                0,
                dpToPx(activity, 48));
        layoutParamsOk.weight = 1;
        linearBottom.addView(confirm, layoutParamsOk);

        FrameLayout.LayoutParams layoutParamsBottom = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the button row to the bottom of the frame, on top of the column.
        layoutParamsBottom.gravity = Gravity.BOTTOM;

        layout.addView(linearBottom, layoutParamsBottom);
        // Returns the shown Dialog; it is also stored as currentDialog.
        return showDialog(activity, layout);

    }


    /**
     * Shows the consent dialog unless a stored true flag records earlier consent, in which case
     * onAgreeListener runs immediately with a null view and no dialog appears.
     */
    public static void showUserAgreement(final Activity activity,
                                         final View.OnClickListener onAgreeListener,
                                         final View.OnClickListener onDisagreeListener) {
        Log.d("NativeUtil", "showUserAgreement");
        String AGREE_USER_AGREEMENT_KEY = "Has_Agree_UserAgreement";
        // An unset preference reads as an empty string, which parses as false, so the first call
        // shows the dialog.
        boolean hasAgreeUserAgreement = Boolean.parseBoolean(getPref(activity, AGREE_USER_AGREEMENT_KEY));
        if (hasAgreeUserAgreement) {
            if (onAgreeListener != null) {
                onAgreeListener.onClick(null);
            }
        } else {

            showTwoButtonDialog(activity,
                    "隐私政策和用户协议",
                    "欢迎使用示例游戏产品！我们非常重视您的个人信息和隐私保护，我们将通过《隐私政策》和《用户协议》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。",
                    "点击\"同意\"，即表示您同意并仔细阅读了完整版<a href=\"https://open.studio.example/ucenter/user/privacy.html\">《隐私政策》</a>和<a href=\"https://open.studio.example/ucenter/user/license.html\">《用户协议》</a>中的所有条款",
                    Gravity.START,
                    "同意",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the dialog before running the caller's callback; the flag is
                            // written only after the callback returns, so if the callback throws,
                            // consent is not recorded.
                            dismissDialog();
                            if (onAgreeListener != null) {
                                onAgreeListener.onClick(v);
                            }
                            savePref(activity, AGREE_USER_AGREEMENT_KEY, "true");
                        }
                    },
                    "不同意",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining stores nothing, so the next call shows the dialog again.
                            dismissDialog();
                            if (onDisagreeListener != null) {
                                onDisagreeListener.onClick(v);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Shows a one-button notice stating consent was already given; url is only logged, and the
     * link targets come from the fixed HTML text.
     */
    public static void showAgreementNotice(final String url, final Activity activity, final View.OnClickListener onAgreeListener) {
        Log.d("NativeUtil", "showUserAgreement url = " + url);
        showOneButtonDialog(activity,
                "隐私政策和用户协议",
                "欢迎使用示例游戏产品！我们非常重视您的个人信息和隐私保护，我们将通过《隐私政策》和《用户协议》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。",
                "您已同意并仔细阅读了完整版<a href=\"https://open.studio.example/ucenter/user/privacy.html\">《隐私政策》</a>和<a href=\"https://open.studio.example/ucenter/user/license.html\">《用户协议》</a>中的所有条款",
                "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before the callback, as in showUserAgreement.
                        dismissDialog();
                        if (onAgreeListener != null) {
                            onAgreeListener.onClick(v);
                        }
                    }
                }
        );
    }
}
