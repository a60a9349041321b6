/*
 * A dialog built from an Options object holding theme, cancelable flag, layout, width, padding and
 * button texts with listeners. The constructor applies theme, owner activity and cancelable flag;
 * onCreate drops the title bar, sets the layout when one is given, sizes the window and pads its
 * decor view, then calls initContent and initView in that order so subclasses set content before
 * binding views.
 */
package cn.m4399.operate.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** The SDK's dialog: built from its options, then its content and views are set up. */
public abstract class BaseDialog extends Dialog {

    /** What a dialog is made of. A width of MATCH_PARENT fills the screen. */
    public static class Options {
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * A padding below 0 leaves the decor view's own padding alone.
         */
        int padding = -1;
        /**
         * 0 leaves the choice of theme to Dialog's default.
         */
        int theme;
        boolean cancelable;
        /**
         * 0 means no content view is set in onCreate; a subclass then sets its own.
         */
        int layout;
        String title;
        String message;
        String positive;
        String negative;
        DialogInterface.OnClickListener onPositive;
        DialogInterface.OnClickListener onNegative;

        public Options width(int width) {
            this.width = width;
            return this;
        }

        public Options padding(int padding) {
            this.padding = padding;
            return this;
        }

        public Options theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Options cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Options layout(int layout) {
            this.layout = layout;
            return this;
        }

        public Options title(String title) {
            this.title = title;
            return this;
        }

        public Options message(String message) {
            this.message = message;
            return this;
        }

        public Options positive(String text, DialogInterface.OnClickListener listener) {
            positive = text;
            onPositive = listener;
            return this;
        }

        public Options negative(String text, DialogInterface.OnClickListener listener) {
            negative = text;
            onNegative = listener;
            return this;
        }
    }

    protected final Options options;

    public BaseDialog(Activity activity, Options options) {
        super(activity, options.theme);
        this.options = options;
        setOwnerActivity(activity);
        setCancelable(options.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (options.layout != 0) {
            setContentView(options.layout);
        }
        Window window = getWindow();
        if (window != null) {
            // Height always wraps the content; only the width comes from the options.
            window.setLayout(options.width, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (options.padding >= 0) {
                window.getDecorView().setPadding(options.padding, options.padding, options.padding, options.padding);
            }
        }
        initContent();
        initView();
    }

    /** Sets the content before the views are bound. */
    protected void initContent() {
    }

    protected abstract void initView();

    protected void setOnClick(int id, View.OnClickListener listener) {
        // The view must exist in the content: unlike setViewVisible, there is no null check here.
        findViewById(id).setOnClickListener(listener);
    }

    /**
     * A missing view is skipped; hidden views use GONE, so they take no space.
     */
    protected void setViewVisible(int id, boolean visible) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
