/*
 * Collects comment text in a dialog, tracks whether it can be sent, and reports whatever is left
 * unsent when the dialog closes. Values set before setupWindow runs are kept in fields, because
 * inputView is still null then, and setupWindow applies them once it has found the views. The send
 * click runs the caller's listener, clears the box and then dismisses. Dismissing fires the
 * listener set in the constructor, which passes getInputText to onDraft. After a send, onDraft
 * therefore receives "".
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

/**
 * Comment box pinned above the soft keyboard. Send is enabled only for non-blank text; sending
 * clears the box and closes the dialog. Whatever text is left when the dialog closes otherwise is
 * handed to onDraft.
 */
public class CommentInputDialog extends BaseDialog {

    /**
     * Sent text goes through setOnSendClickListener; this callback only carries what is left in
     * the box on close.
     */
    public interface CommentSubmitListener {
        /** The dialog closed with this text unsent; it may be blank. */
        void onDraft(String comment);
    }

    private EditText inputView;
    private TextView sendView;
    private String replyTarget;
    /**
     * Holds the text to restore when the views are built; typing does not update it.
     */
    private String draftText;
    private CommentSubmitListener submitListener;
    private View.OnClickListener sendClickListener;

    public CommentInputDialog(Context context) {
        super(context);
        // Runs on every dismissal, including the one at the end of a send, when the box has
        // already been cleared.
        setOnDismissListener(dialog -> {
            if (submitListener != null) {
                submitListener.onDraft(getInputText());
            }
        });
    }

    /** Name shown in the hint, as in "Reply to name". */
    public void setReplyTarget(String replyTarget) {
        this.replyTarget = replyTarget;
        // Before setupWindow, applyHint returns at once; setupWindow calls it again so the stored
        // name still shows.
        applyHint();
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
        // Before the views exist only the field is stored, and setupWindow puts it in the box.
        if (inputView != null) {
            setInput(draftText);
        }
    }

    public void setCommentSubmitListener(CommentSubmitListener listener) {
        this.submitListener = listener;
    }

    public void setOnSendClickListener(View.OnClickListener listener) {
        this.sendClickListener = listener;
    }

    /** The text typed so far, or "" before the dialog is shown. */
    public String getInputText() {
        return inputView == null ? "" : inputView.getText().toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_comment_input;
    }

    @Override
    public void setupWindow(Window window) {
        // Asks for the keyboard to show when the window gets focus, and resizes the window so the
        // box stays above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputView = window.findViewById(R.id.et_comment);
        sendView = window.findViewById(R.id.tv_send);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace counts as empty, so "   " trims to length 0 and disables send.
                sendView.setEnabled(s.toString().trim().length() > 0);
            }
        });
        sendView.setOnClickListener(v -> {
            // The same blank check as the watcher, kept in case the click arrives while the text
            // is blank.
            if (getInputText().trim().length() == 0) {
                return;
            }
            if (sendClickListener != null) {
                // Runs before the box is cleared, so the listener can still read the text through
                // getInputText.
                sendClickListener.onClick(v);
            }
            // Sent text is not a draft.
            inputView.setText("");
            hideKeyboard(inputView);
            dismiss();
        });
        applyHint();
        setInput(draftText);
        inputView.requestFocus();
        showKeyboardDelayed(inputView);
    }

    private void setInput(String text) {
        // A null draft becomes an empty box.
        inputView.setText(text == null ? "" : text);
        // Puts the cursor after the restored text.
        inputView.setSelection(inputView.getText().length());
        sendView.setEnabled(inputView.getText().toString().trim().length() > 0);
    }

    private void applyHint() {
        if (inputView == null) {
            return;
        }
        // A null or empty name gives the plain comment hint; otherwise the name is formatted into
        // the reply hint.
        if (TextUtils.isEmpty(replyTarget)) {
            inputView.setHint(R.string.feed_comment_hint);
        } else {
            inputView.setHint(getContext().getString(R.string.feed_reply_hint, replyTarget));
        }
    }
}
