/*
 * Text-entry dialog that filters, length-caps and optionally upper-cases input as the user types,
 * then passes the trimmed text to a listener on confirm. The setters only store options, and
 * setupWindow reads them once when it wires the views, so options must be set before showing. On
 * every change a TextWatcher rebuilds the text from the snapshot taken before the change, keeping
 * only allowed characters up to maxLength. updateConfirmState then enables confirm and shows the
 * clear icon once the trimmed text reaches minLength. dismiss hides the soft keyboard before
 * closing.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class InputDialog extends BaseDialog implements View.OnClickListener {

    private OnInputListener listener;
    /**
     * -1 means not set, and setupWindow then uses plain text input.
     */
    private int inputType = -1;
    private boolean upperCase;
    private boolean alphanumeric;
    private boolean digitsOnly;
    private boolean lettersOnly;
    /**
     * 0 or less means no cap, both in the watcher and when cutting defaultText.
     */
    private int maxLength;
    private int maxLines;
    private String hint;
    private String tips;
    /**
     * Confirm needs at least this many characters after trimming. setMinLength ignores values
     * below 1, so an empty field can never be confirmed.
     */
    private int minLength = 1;


    private TextView tipsView;
    private EditText editText;
    private ImageView clearButton;
    private Button confirmButton;
    private String confirmText;
    private String defaultText;
    private String title;

    public InputDialog(Context context) {
        super(context);
    }

    /**
     * Letters pass when letters-only or alphanumeric is on, and digits pass when digits-only or
     * alphanumeric is on. Only ASCII a-z, A-Z and 0-9 can pass, so spaces and punctuation are
     * rejected whenever a filter is active.
     */
    private boolean isAllowedChar(char c) {
        if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z') {
            return alphanumeric || lettersOnly;
        } else if ('0' <= c && c <= '9') {
            return alphanumeric || digitsOnly;
        }
        return false;
    }

    /**
     * Applies the watcher's filter and upper-casing to a given string, without the length cap.
     * Null or empty input gives "". Example: with letters-only and upper-case set, "ab12" becomes
     * "AB".
     */
    public String formatInput(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (isFilterEnabled()) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (isAllowedChar(c)) {
                    sb.append(c);
                }
            }
        } else {
            sb.append(s);
        }
        if (upperCase) {
            return sb.toString().toUpperCase();
        }
        return sb.toString();
    }

    public void updateConfirmState() {
        // Uses editText and both buttons, so it is only valid after setupWindow has bound them.
        if (editText.getText().toString().trim().length() < minLength) {
            confirmButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        } else {
            confirmButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupWindow(Window window) {
        if (!TextUtils.isEmpty(title)) {
            ((TextView)(window.findViewById(R.id.title))).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        editText = (EditText) window.findViewById(R.id.edit);
        if (maxLines > 0) {
            editText.setMaxLines(maxLines);
        }
        clearButton = (ImageView) window.findViewById(R.id.edit_clear);
        clearButton.setOnClickListener(this);

        tipsView = (TextView) window.findViewById(R.id.tips);
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        if (!TextUtils.isEmpty(tips)) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(tips);
        }
        if (inputType < 0 || inputType == InputType.TYPE_CLASS_TEXT) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            editText.setInputType(inputType);
        }

        if (!TextUtils.isEmpty(defaultText)) {
            // Example: "ABCDEFG" with maxLength 5 becomes "ABCDE". The field itself is
            // overwritten, so a later setup sees the cut text.
            if (maxLength > 0 && defaultText.length() > maxLength) {
                defaultText = defaultText.substring(0, maxLength);
            }
            // The watcher is attached further down, so this prefilled text does not go through the
            // character filter.
            editText.setText(defaultText);
            editText.setSelection(defaultText.length());
        }

        // Digits-only on its own replaces any input type chosen above with the numeric keyboard
        // class.
        if (digitsOnly && !alphanumeric && !lettersOnly) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        Button btn = (Button) window.findViewById(R.id.btn_left);
        btn.setText(R.string.cancel);
        btn.setOnClickListener(this);
        confirmButton = (Button) window.findViewById(R.id.btn_right);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        } else {
            confirmButton.setText(R.string.confirm);
        }
        confirmButton.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            private String lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString();//保存变化前的内容
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int originalcCount = lastText == null ? 0 : lastText.length();
                originalcCount -= before;//计算删除后的长度

                //有特殊字符需要过滤
                StringBuilder sb = new StringBuilder();
                // Rebuilds the whole text: the unchanged prefix from the snapshot, then the
                // filtered inserted characters, then the unchanged suffix. beforeTextChanged
                // always runs first, so lastText is set whenever start is above 0.
                if (start > 0) {
                    sb.append(lastText.substring(0, start));
                }
                int newCount = 0;
                int selection = -1;
                String text = null;
                // Keeps inserted characters while the total stays under maxLength. Example:
                // letters-only, maxLength 5, old "ABC", pasting "D1EF" at 3 keeps D, drops 1 and
                // keeps E. F then hits the cap and ends the loop, giving "ABCDE" with the cursor
                // at 5.
                for (int i = 0; i < count; i++) {
                    if (maxLength <= 0 || originalcCount + newCount < maxLength) {
                        char c = s.charAt(start + i);
                        if (isCharAllowed(c)) {
                            sb.append(c);
                            newCount++;
                            selection = start + newCount;
                        } else if (selection < 0) {
                            selection = start;
                        }
                    } else {
                        if (selection < 0) {
                            selection = start;
                        }
                        break;
                    }
                }
                if (lastText != null && start + before < lastText.length()) {//光标中间
                    sb.append(lastText.substring(start + before));
                }
                if (upperCase) {
                    text = sb.toString().toUpperCase();
                } else {
                    text = sb.toString();
                }

                // Rewrites only when filtering, the cap or upper-casing changed something. setText
                // calls this watcher again, and on that pass the text already matches, so no
                // further setText happens.
                if (!text.equals(s.toString())) {
                    //注意，setText后需要改变光标位置
                    editText.setText(text);
                    // A selection of 0 or -1 (unset) is skipped and not applied.
                    if (selection > 0) {
                        editText.setSelection(selection);
                    }
                }
                updateConfirmState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The clear icon follows focus, but updateConfirmState also sets it on every text change.
        editText.setOnFocusChangeListener((v, hasFocus) -> toggleClearButton(v, hasFocus));

        showKeyboardDelayed(editText);
    }

    @Override
    public void dismiss() {
        // Runs for both buttons, since onClick closes the dialog through this method.
        hideKeyboard(editText);
        super.dismiss();
    }

    /**
     * With no filter option set, every character is accepted.
     */
    public boolean isCharAllowed(char c) {
        if (isFilterEnabled()) {
            return isAllowedChar(c);
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.edit_clear) {
            // With empty text, updateConfirmState always disables confirm and hides the clear
            // icon, because minLength is at least 1.
            editText.setText(null);
            updateConfirmState();
        } else if (i == R.id.btn_left || i == R.id.btn_right) {
            // The dialog closes first, and only confirm then sends the text. The text is trimmed,
            // so leading and trailing spaces never reach the listener.
            dismiss();
            if (i == R.id.btn_right && listener != null) {
                listener.onInput(editText.getText().toString().trim());
            }
        }
    }

    private boolean isFilterEnabled() {
        return alphanumeric || lettersOnly || digitsOnly;
    }

    private void toggleClearButton(View view, boolean hasFocus) {
        clearButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_edit;
    }

    public interface OnInputListener {
        void onInput(String text);
    }

    public void setUpperCase() {
        this.upperCase = true;
    }

    public void setListener(OnInputListener listener) {
        this.listener = listener;
    }

    /** Same as setListener. */
    public void setOnInputListener(OnInputListener listener) {
        setListener(listener);
    }

    public void setDigitsOnly() {
        this.digitsOnly = true;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /** Read in setupWindow, so call it before showing. */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Applies while typing and to defaultText in setupWindow. A value of 0 or less turns the cap
     * off.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setLettersOnly() {
        this.lettersOnly = true;
    }

    public void setLettersAndDigits() {
        this.alphanumeric = true;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setMinLength(int minLength) {
        if (minLength > 0) {
            this.minLength = minLength;
        }
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    /**
     * Writes the same field as setTips.
     */
    public void setTipText(String tips) {
        this.tips = tips;
    }
}
