/*
 * Collects a feedback form and has FeedBackPresenter upload it. Text watchers, pickers and the log
 * switch write into one shared UploadObject and then call updateCommitButton, so the commit
 * button's state follows the form. For the device-trouble and app-trouble types the form also
 * carries a device, an occurrence time and log files; the app log is packaged once and cached in
 * logFile. Submitting checks the contact, subscribes to presenter.uploadAll and shows a dialog
 * that finishes the activity. A global layout listener, added in onCreate and onRestart and
 * removed in onStop, scrolls the form when the visible window frame changes.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.set.SettingsActivity;
import com.mibetro.midrive.app.model.UploadObject;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.DatePickDialog;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.SwitchButton;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@Route(path = "/app_third/feedback", group = "app_third", extras = 1)
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FeedBackActivity888";
    /**
     * 反馈内容最大字数限制
     */
    private final int maxLength = 300;
    private EditText contentEdit, contactEdit;
    private TextView maxSizeText;
    private InputMethodManager inputMethodManager;
    private final String logZipPath = FileUtil.getAppRootPath() + File.separator + "log" + ".zip";
    /**
     * Shared form state: given to the presenter at construction, filled by the watchers and
     * callbacks below, and passed to uploadAll on submit.
     */
    private final UploadObject uploadObject = new UploadObject();
    private FeedBackPresenter presenter;
    /**
     * Indexes 0..2 are the category ids used by onQuestionTypeChosen, setCategory and
     * presenter.getSelectedType.
     */
    public final String[] questionTypes = new String[3];
    private NestedScrollView rootScrollView;

    // 报修控件
    private TextView questionTypeText, deviceText, timeText, getLogText, logSubTitleText, deviceIconText;
    private ConstraintLayout centerLayout;
    private SwitchButton logSwitch;
    private TextView commitButton;
    /**
     * Height from AppUtils.getScreenSize, compared with the visible frame bottom in
     * adjustScrollForKeyboard.
     */
    private int screenHeight;
    private GlobalLayoutListener layoutListener;
    private SimpleDateFormat dateFormat;

    /**
     * Stays null until a device is picked; the device-log download refuses to run without it.
     */
    private PlatformDevice selectedDevice;
    /**
     * Cached packaged app log; stays null until packaging first succeeds, so a failed attempt is
     * retried on the next prepareDeviceLog call.
     */
    private File logFile = null;
    /**
     * Epoch milliseconds, set to the current time in initViews and replaced by the time picker.
     */
    private long occurrenceTime;

    /**
     * Uptime of the last five taps on the counter; five taps within 3000 ms put the push device
     * token into the content field.
     */
    long[] clickTimes = new long[5];

    /**
     * Gates the layout listener; both focus handlers set it to true.
     */
    public boolean adjustLayoutEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the presenter is built and before initViews formats the initial time
        // with it.
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.setting_feedback);
        // Filled before initViews, which shows index 0 as the default type.
        questionTypes[0] = getString(R.string.feedback_use_suggestion);
        questionTypes[1] = getString(R.string.feedback_device_trouble);
        questionTypes[2] = getString(R.string.feedback_app_trouble);

        // Built before initViews, because initViews reads the account user and the switch's touch
        // listener asks for the selected type.
        presenter = new FeedBackPresenter(this, dateFormat, uploadObject);
        getLifecycle().addObserver(presenter);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Pair<Integer, Integer> screen = AppUtils.getScreenSize(this);
        screenHeight = screen.second;
        initViews();

        // 设置布局变化监听器
        layoutListener = new GlobalLayoutListener(this);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private void initViews() {
        rootScrollView = findViewById(R.id.rootView);
        contentEdit = findViewById(R.id.feedback_content);
        maxSizeText = findViewById(R.id.max_size);
        // The counter starts at zero against the 300 limit.
        maxSizeText.setText(AppUtils.joinPath("0", String.valueOf(maxLength)));
        maxSizeText.setOnClickListener(this);
        contactEdit = findViewById(R.id.feedback_contact);

        questionTypeText = findViewById(R.id.tvQuestionType);
        questionTypeText.setText(questionTypes[0]);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts the whole current text, including leading and trailing spaces.
                String inputStr = contentEdit.getText().toString();
                maxSizeText.setText(AppUtils.joinPath(String.valueOf(inputStr.length()), String.valueOf(maxLength)));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the untrimmed content, while the commit check only tests the trimmed text
                // for emptiness.
                uploadObject.setContent(contentEdit.getText().toString());
                updateCommitButton();
            }
        });
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The contact is stored trimmed.
                String account = contactEdit.getText().toString().trim();
                uploadObject.setContact(account);
                updateCommitButton();
            }
        });
        contentEdit.setOnFocusChangeListener(this::onCommentFocusChanged);
        contactEdit.setOnFocusChangeListener(this::onContactFocusChanged);

        commitButton = findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        questionTypeText.setOnClickListener(this);

        // 报修相关
        centerLayout = findViewById(R.id.clCenter);
        deviceText = findViewById(R.id.tvChooseDevice);
        timeText = findViewById(R.id.tvChooseTime);
        getLogText = findViewById(R.id.tvGetDeviceLog);
        logSubTitleText = findViewById(R.id.tvLogSubTitle);
        logSwitch = findViewById(R.id.switchButton);
        deviceIconText = findViewById(R.id.tvDevice);
        deviceText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        getLogText.setOnClickListener(this);

        // For type 2 the touch is consumed and the switch is forced on, so the user cannot turn
        // off the app log. For other types it returns false and the switch handles the touch
        // itself.
        logSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean r = presenter.getSelectedType() == 2;
                if (r) {
                    logSwitch.setChecked(true);
                }
                return r;
            }
        });
        logSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                LogUtils.e(TAG, "onCheckedChanged: isChecked-->" + isChecked);
                // Turning the switch on attaches the app log. Turning it off removes the files of
                // kind 2, the kind that attachLogFile uses; the device log uses kind 1 and stays.
                if (isChecked) {
                    prepareDeviceLog();
                } else {
                    uploadObject.removeFile(2, null);
                    LogUtils.e(TAG, "onCheckedChanged: 关闭");
                }
            }
        });

        // Prefills the contact with the mobile number, or else the email. setText fires the
        // contact watcher, which also stores the value in uploadObject.
        if (null != presenter.getAccountUser()) {
            if (!TextUtils.isEmpty(presenter.getAccountUser().getMobile())) {
                contactEdit.setText(presenter.getAccountUser().getMobile());
            } else if (!TextUtils.isEmpty(presenter.getAccountUser().getEmail())) {
                contactEdit.setText(presenter.getAccountUser().getEmail());
            }
        }

        // Only the label shows this default; uploadObject gets it once a type is chosen or a time
        // is picked.
        occurrenceTime = System.currentTimeMillis();
        timeText.setText(dateFormat.format(new Date(occurrenceTime)));
    }

    /**
     * Accepts null and shows an empty name. It does not refresh the commit button, unlike
     * showSelectedDevice.
     */
    private void showSelectedDeviceOrEmpty(PlatformDevice device) {
        selectedDevice = device;
        deviceText.setText(device != null ? device.getName() : "");
    }

    /**
     * Every type needs a type label and non-blank content and contact. Type 1 also needs a time
     * and a device name, and any other type needs a time. Example: type 1 with an empty device
     * label leaves the button disabled.
     */
    private void updateCommitButton() {
        String questionType = questionTypeText.getText().toString().trim();
        String content = contentEdit.getText().toString();
        String contact = contactEdit.getText().toString();
        int type = presenter.getSelectedType();
        boolean enabled;

        if (type == 0) {
            enabled = !TextUtils.isEmpty(questionType) && !TextUtils.isEmpty(content.trim()) && !TextUtils.isEmpty(contact.trim());
        } else if (presenter.getSelectedType() == 1) {
            String time = timeText.getText().toString().trim();
            String device = deviceText.getText().toString().trim();
            enabled = !TextUtils.isEmpty(questionType) && !TextUtils.isEmpty(time) && !TextUtils.isEmpty(device)
                    && !TextUtils.isEmpty(content.trim()) && !TextUtils.isEmpty(contact.trim());
        } else {
            String time = timeText.getText().toString().trim();
            enabled = !TextUtils.isEmpty(questionType) && !TextUtils.isEmpty(time) &&
                    !TextUtils.isEmpty(content.trim()) && !TextUtils.isEmpty(contact.trim());
        }
        commitButton.setEnabled(enabled);
    }

    /**
     * The contact must be classified as 1 by checkAccountType; any other result shows a snack and
     * uploads nothing.
     */
    public void submitFeedback() {
        String account = contactEdit.getText().toString().trim();
        int checkResult = AppUtils.checkAccountType(account);
        if (checkResult != 1) {
            showSnack(getString(AppUtils.isStandardModel() ? R.string.login_account_cant_match_intl : R.string.bind_phone_or_email_illegal));
            return;
        }

        // Registered through addDisposable so the upload subscription is tracked with the
        // activity's others.
        addDisposable(presenter.uploadAll(uploadObject).subscribe(result -> {
            showSubmitResult(result);
        }, error -> {
            // Only SubmitException details are logged, but every error shows the failure dialog
            // through a null result.
            if (error instanceof SubmitException) {
                LogUtils.e(TAG, "submit: " + ((SubmitException) error).message);
            }
            showSubmitResult(null);
        }));

    }

    /**
     * Success needs a non-null result with a non-empty feedbackId. The message is filled with that
     * id and the uploaded or not-uploaded state of the content and the log. The dialog cannot be
     * cancelled, and its single button finishes the activity in both outcomes.
     */
    public void showSubmitResult(SubmitResult result) {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setCancelable(false);
        if (result != null && !TextUtils.isEmpty(result.feedbackId)) {
            dialog.setTitle(getString(R.string.feedback_submit_success));

            String content = result.contentUploaded ? getString(R.string.uploaded) : getString(R.string.upload_not);
            String log = result.logUploaded ? getString(R.string.uploaded) : getString(R.string.upload_not);

            dialog.setMessage(String.format(Locale.getDefault(), getString(R.string.feedback_upload_success_tips), result.feedbackId, content, log));
        } else {
            dialog.setTitle(getString(R.string.feedback_submit_failture));
            dialog.setMessage(getString(R.string.feedback_upload_failture_tips));
        }
        dialog.setSingleButton(getString(R.string.know), v -> finish());
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the presenter, which opened those screens.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the activity only weakly, so the registration on the view tree does not keep it
     * reachable. It skips destroyed activities and those with adjustment turned off.
     */
    private static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final WeakReference<FeedBackActivity> activityRef;

        public GlobalLayoutListener(FeedBackActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGlobalLayout() {
            FeedBackActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && activity.adjustLayoutEnabled) {
                activity.adjustScrollForKeyboard();
            }
        }
    }

    /**
     * Treats the part of the screen below the visible frame as covered and scrolls by that amount.
     * Example: screenHeight 2400 with a frame bottom of 1500 scrolls to y 900; a frame bottom of
     * 2400 scrolls back to 0.
     */
    private void adjustScrollForKeyboard() {
        Rect r = new Rect();
        rootScrollView.getWindowVisibleDisplayFrame(r);
        //计算root view 和 屏幕的高度差
        int visibleHeight = r.bottom;
        int usableHeightSansKeyboard = screenHeight - visibleHeight;
        rootScrollView.smoothScrollTo(0, usableHeightSansKeyboard);
    }

    /**
     * Both focus handlers re-enable adjustment whether focus was gained or lost.
     */
    private void onCommentFocusChanged(View view, boolean isFocused) {
        setAdjustLayoutEnabled(true);
    }

    private void onContactFocusChanged(View view, boolean isFocused) {
        setAdjustLayoutEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_commit) {
            // Hides the keyboard of whichever field has focus before submitting.
            if (contentEdit.hasFocus()) {
                inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            } else if (contactEdit.hasFocus()) {
                inputMethodManager.hideSoftInputFromWindow(contactEdit.getWindowToken(), 0);
            }
            submitFeedback();
        } else if (view.getId() == R.id.tvChooseDevice) {
            presenter.showDeviceSelector((c) -> {
                showSelectedDevice(c);
            });

        } else if (view.getId() == R.id.max_size) {
            // Shifts the history left by one and records the newest tap last, so clickTimes[0] is
            // the fifth tap back. Example: taps at 1000, 1500, 2000, 2500 and 3000 ms pass the
            // check, because 1000 >= 3000 - 3000.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            if (clickTimes[0] >= (SystemClock.uptimeMillis() - 3000)) {
                IPusher pusher = MiDrive.getFromContext(this).getPusher();
                if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                    // setText fires the content watcher, so the token also becomes uploadObject's
                    // content.
                    contentEdit.setText(pusher.getDeviceToken());
                }
                // Clears the history, so the next trigger needs five new taps.
                Arrays.fill(clickTimes, 0); // 清零
            }

        } else if (view.getId() == R.id.tvQuestionType) {
            presenter.showTypeSelector(questionTypes, (c) -> {
                onQuestionTypeChosen(c);
            });
        } else if (view.getId() == R.id.tvChooseTime) {
            showTimePicker();
        } else if (view.getId() == R.id.tvGetDeviceLog) {
            if (selectedDevice == null) {
                showMessage(R.string.feedback_choose_device_tips);
                return;
            }
            // Local directory that the device log is downloaded into.
            String tmpFile = FileUtil.getAppSubDirPath("device_log");
            presenter.downloadDeviceLog(selectedDevice, tmpFile, new FeedBackPresenter.DownloadCallback() {
                @Override
                public void onStart() {
                    logSubTitleText.setText(R.string.feedback_getting_device_log);
                }

                @Override
                public void onSuccess(Pair<String, File> pair) {
                    String fullPath = pair.second.getAbsolutePath();
                    String mimeType = ActivityNavigator.getMimeType(new File(fullPath), "*/*");
                    UploadObject.FileBean bean = new UploadObject.FileBean(fullPath.substring(fullPath.lastIndexOf("/") + 1), 1)
                            .setFilePath(fullPath)
                            .setContentType(mimeType);
                    uploadObject.appendFileList(bean);
                    logSubTitleText.setText(String.format(Locale.getDefault(), getString(R.string.feedback_get_a_log), pair.first));
                }

                @Override
                public void onError(String message) {
                    logSubTitleText.setText(R.string.feedback_can_not_find_device_log);

                    // The dialog is only shown while the activity is resumed; in any other state
                    // only the subtitle changes.
                    if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        ActionDialog dialog = new ActionDialog(FeedBackActivity.this);
                        dialog.setTitle(getString(R.string.feedback_find_device_log_failtrue_dialog_title));
                        dialog.setMessage(getString(R.string.feedback_find_device_log_failture_tips), Gravity.START);
                        dialog.setLeftButton(getString(R.string.cancel), null);
                        // Sends the finish broadcast naming SettingsActivity, then closes this
                        // screen.
                        dialog.setRightButton(getString(R.string.feedback_go_connect), v -> {
                            BaseProjectActivity.sendFinishActivityBroadcast(FeedBackActivity.this, true, SettingsActivity.class.getName());
                            finish();
                        });
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * selectedId indexes questionTypes and becomes the category. Type 0 hides the device, time and
     * log section.
     */
    private void onQuestionTypeChosen(Integer selectedId) {
        questionTypeText.setText(questionTypes[selectedId]);
        uploadObject.setCategory(selectedId);

        centerLayout.setVisibility(selectedId == 0 ? View.GONE : View.VISIBLE);
        // The time shown is the one sent; type 0 clears it below.
        uploadObject.setOccurrenceTime(occurrenceTime);
        switch (selectedId) {
            case 0:
                // Type 0 drops the device and the time and log info. Turning the switch off makes
                // its listener remove the app log.
                uploadObject.clearDeviceLogTimeMsg();
                selectedDevice = null;
                deviceIconText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                logSwitch.setChecked(false);
                break;
            case 1:
                deviceIconText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_star, null), null);
                loadDevices();
                logSwitch.setChecked(false);
                break;
            case 2:
                deviceIconText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                loadDevices();
                // Type 2 always carries the app log, so the switch is turned on and the log is
                // prepared directly.
                logSwitch.setChecked(true);
                prepareDeviceLog();
                break;
        }

        updateCommitButton();
    }

    private void loadDevices() {
        // The presenter may hand back null, which shows an empty device name.
        presenter.pickDevice((c) -> showSelectedDeviceOrEmpty(c));
    }

    /**
     * The first call packages the log asynchronously and attaches it only if the switch is still
     * on when packaging ends, since the user may have turned it off in the meantime. Later calls
     * attach the cached file at once. Errors are only logged.
     */
    private void prepareDeviceLog() {
        if (null == logFile) {
            String logFilePath = FileUtil.getLogDirPathByStorage(MiDrive.getFromContext(this).isSilentMode());
            addDisposable(presenter.packageAppLog(logFilePath).subscribe(file -> {
                logFile = file;
                if (logSwitch.isChecked()) {
                    attachLogFile();
                }
                LogUtils.e(TAG, "onCheckedChanged: first time set " + logFile.getAbsolutePath());
            }, error -> {
                LogUtils.e(TAG, "onCheckedChanged: " + error.getMessage());
            }));
        } else {
            LogUtils.e(TAG, "onCheckedChanged: not first");
            attachLogFile();
        }
    }

    /**
     * Needs logFile to be set. Adds a file of kind 2 named after the text following the last "/",
     * with a MIME type that falls back to "application/zip".
     */
    private void attachLogFile() {
        String logFilePath = logFile.getAbsolutePath();
        UploadObject.FileBean bean = new UploadObject.FileBean(logFilePath.substring(logFilePath.lastIndexOf("/") + 1), 2)
                .setContentType(ActivityNavigator.getMimeType(new File(logFilePath), "application/zip"))
                .setFilePath(logFilePath);
        uploadObject.appendFileList(bean);
    }

    /**
     * Expects a non-null device, because it reads the name directly.
     */
    private void showSelectedDevice(PlatformDevice device) {
        selectedDevice = device;
        deviceText.setText(device.getName());
        updateCommitButton();
    }

    private void showTimePicker() {
        // Opens on the current occurrence time. The callback's first element is the chosen date
        // and its second is the label text.
        DatePickDialog dialog = new DatePickDialog(this);
        dialog.setInitialDate(occurrenceTime);
        dialog.setCallback((entry) -> {
            occurrenceTime = entry.first.getTime();
            uploadObject.setOccurrenceTime(occurrenceTime);
            timeText.setText(entry.second);
            updateCommitButton();
        });
        dialog.show();
    }

    public void setAdjustLayoutEnabled(boolean enabled) {
        this.adjustLayoutEnabled = enabled;
    }

    /**
     * The no-argument super constructor is used, so getMessage() returns null; the text is in the
     * message field, which the submit error handler reads.
     */
    public static class SubmitException extends Exception {
        int code;
        String message;

        public SubmitException(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Read by showSubmitResult: feedbackId marks success, and the two flags choose the uploaded or
     * not-uploaded text.
     */
    public static class SubmitResult {
        String feedbackId;
        boolean contentUploaded;
        boolean logUploaded;
    }
}
