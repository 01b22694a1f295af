/*
 * Keeps an EditText's text within a display width, counting printable ASCII as 1 and every other
 * char as 2. onTextChanged records where the caret ends after each edit, and afterTextChanged
 * shows an alert when the limit is reached and then deletes chars before that caret until the text
 * fits. lastWidth keeps the width after the previous edit, so the alert appears when the limit is
 * crossed and not on every keystroke.
 */
package gov.hk.ogcio.tellme1823;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

public class WidthLimitWatcher implements TextWatcher {
    private int cursorPosition = 0;
    private int maxWidth;
    private EditText editText;

    private int lastWidth = 0;

    private Context context;

    public WidthLimitWatcher(EditText editText, int maxWidth, Context context) {
        super();
        setMaxWidth(maxWidth);

        this.editText = editText;
        this.context = context;
    }

    /**
     * Example: "ab中" counts 1 + 1 + 2 = 4; tabs and newlines count 2 because they fall outside
     * 0x20 to 0x7E.
     */
    protected int displayWidth(CharSequence charSequence) {
        int length = charSequence.length();
        int width = 0;

        for (int i = 0; i < length; i++) {
            char c = charSequence.charAt(i);
            if (c >= (char) 0x20 && c <= (char) 0x7e) {
                width++;
            } else {
                width += 2;
            }
        }
        return width;
    }

    public final void setMaxWidth(int maxWidth) {
        if (maxWidth >= 0) {
            this.maxWidth = maxWidth;
        } else {
            this.maxWidth = 0;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher detaches itself while it deletes text, since each delete would otherwise
        // call it again.
        editText.removeTextChangedListener(this);

        Log.d("TAG", displayWidth(s) + "????" + maxWidth + "?????" + lastWidth);
        // dialog
        if ((displayWidth(s) == maxWidth && lastWidth != maxWidth)
                || (displayWidth(s) >= maxWidth && lastWidth < maxWidth)) {
            lastWidth = displayWidth(s);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.edt_details_hint_alert_head)
                    .setMessage(R.string.edt_details_hint_alert)
                    .setNegativeButton(R.string.dlg_validation_error_pos,
                            new NegativeClickListener(this))
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        }

        while (displayWidth(s) > this.maxWidth) {
            // Trims one char at a time just before the caret. With a limit of 10, text of width 9
            // and "中文" pasted so it ends at the caret, the width goes 13, then 11, then 9.
            s.delete(this.cursorPosition - 1, this.cursorPosition);
            this.cursorPosition--;
        }
        editText.addTextChangedListener(this);
        lastWidth = displayWidth(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.cursorPosition = start + count;
    }

}
