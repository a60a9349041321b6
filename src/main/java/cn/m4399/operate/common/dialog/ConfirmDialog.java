/*
 * Builds its content in code: a vertical layout with the message, then a negative and a positive
 * button, each only when its text is set. This layout replaces any content view set from the
 * options. A click passes this dialog and the button's BUTTON_ constant to the listener, or does
 * nothing without one; the click itself does not dismiss the dialog.
 */
package cn.m4399.operate.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with its positive and, when given, negative button. */
public class ConfirmDialog extends BaseDialog {

    public ConfirmDialog(Activity activity, Options options) {
        super(activity, options);
    }

    @Override
    protected void initView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getContext());
        message.setText(options.message);
        layout.addView(message);
        addButton(layout, options.negative, options.onNegative, DialogInterface.BUTTON_NEGATIVE);
        addButton(layout, options.positive, options.onPositive, DialogInterface.BUTTON_POSITIVE);
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, final DialogInterface.OnClickListener listener, final int which) {
        // A null text leaves the button out, so a dialog with only a positive text shows one
        // button.
        if (text == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, which);
                }
            }
        });
        layout.addView(button);
    }
}
