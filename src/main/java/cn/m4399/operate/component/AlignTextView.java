/*
 * Renders HTML and replaces each link's URL span with a clickable span. That span passes the
 * link's address to the listener set by setOnALabelClick, so links never open on their own.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;

/** A text of HTML whose links are handed to a listener instead of being opened. */
public class AlignTextView extends TextView {

    private Callback<String> labelClick;

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the HTML content in the color, with the extra line spacing (dp) and text size (sp). */
    public void setContent(String content, int color, float lineSpacing, int textSize) {
        setTextColor(getResources().getColor(color, null));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // The spacing in dp is turned into pixels; for example, 4 dp at density 2 adds 8 px
        // between lines.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacing, getResources().getDisplayMetrics()), 1f);
        Spannable html = (Spannable) Html.fromHtml(content == null ? "" : content);
        // Spans are changed on a copy while positions are read from the original, so removing a
        // span doesn't lose the place where it stood.
        SpannableStringBuilder text = new SpannableStringBuilder(html);
        for (final URLSpan link : html.getSpans(0, html.length(), URLSpan.class)) {
            text.removeSpan(link);
            // The clickable span covers exactly the range of the link it replaces.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The listener is read at click time, so it can be set before or after
                    // setContent; if none is set, a click does nothing.
                    if (labelClick != null) {
                        labelClick.onResult(new Result<>(Result.SUCCESS, link.getURL()));
                    }
                }
            }, html.getSpanStart(link), html.getSpanEnd(link), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // Clickable spans get no clicks without a link movement method.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnALabelClick(Callback<String> listener) {
        labelClick = listener;
    }
}
