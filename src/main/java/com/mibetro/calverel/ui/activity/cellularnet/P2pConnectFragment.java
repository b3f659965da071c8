/*
 * Shows a three-step connection screen before live viewing and drives those steps. STEP_IDLE
 * fetches the device status and then either fails or moves on to STEP_LINK or STEP_TOKEN.
 * STEP_LINK sends command 200005 through the socket queue and polls the status until it reads 2.
 * STEP_TOKEN requests live access from the host activity and starts live view on success. Each
 * step shows a spinning icon that is later replaced by a success or failure icon, and step
 * failures are reported to the host along with currentStep. connectFailed, taken from the
 * arguments and then from the latest result, decides whether lazyInit shows the error panel or
 * starts a new attempt.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.meldenix.socket.SocketManager;
import com.meldenix.socket.WsRequest;
import com.meldenix.socket.api.WsRequestQueue;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.CalverelStatus;
import com.mibetro.calverel.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.calverel.ui.helper.ColorClickableSpan;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class P2pConnectFragment extends BaseFragment {

    /**
     * Step ids. currentStep holds one of them and is passed to the host's showConnectError so it
     * knows which step failed.
     */
    private static final int STEP_IDLE = 0;
    private static final int STEP_LINK = 1;
    private static final int STEP_TOKEN = 2;
    public static final String TAG = P2pConnectFragment.class.getSimpleName();

    private ImageView deviceIcon;
    private View step1Layout;

    private TextView progressText;
    /**
     * Set once the link command succeeds and passed to requestLiveAccess. It is cleared when that
     * request finishes, whether it succeeds or errors.
     */
    boolean tokenRequested;
    /**
     * True only when the status check saw status 1 with allowPullAlive 1. Passed to startLive.
     */
    boolean p2pEnabled;
    private ImageView connectIcon;
    private ImageView callIcon;
    /**
     * Per-device request queue. STEP_LINK starts it and onDestroy resets it.
     */
    private WsRequestQueue socketClient;
    /**
     * Number of status polls that did not read 2; it drives the progress percentage.
     */
    private int retryCount;
    private View step2Layout;
    private View step3Layout;
    private ImageView videoIcon;
    private int currentStep;
    /**
     * Result of the latest step. It starts from the arguments and is read by lazyInit and
     * isConnectFailed.
     */
    private boolean connectFailed;
    private ActionDialog dialog;
    private View errorContainer;
    private View retryButton;
    private ImageView stateIcon;
    private TextView stateInfo;
    private TextView stateSubInfo;
    private String deviceId;
    /**
     * Built once in initViews and shown in the error panel.
     */
    private SpannableString errorSpan;
    private SocketManager socketManager;
    private View containerView;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater.inflate(R.layout.dc_fragment_p2p_connect, container));
    }

    /**
     * With a recorded failure, the error panel is shown instead of starting over.
     */
    @Override
    public void lazyInit() {
        super.lazyInit();
        getP2PActivity().setTitle(getP2PActivity().getDeviceName());
        if (connectFailed) {
            showConnectError();
        } else {
            resetConnect();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on creation through newInstance; without arguments, getArguments() returns null
        // and this line throws.
        deviceId = getArguments().getString("key_param1");
        connectFailed = getArguments().getBoolean("key_param2");
        socketManager = SocketManager.getInstance();
        socketClient = new WsRequestQueue(deviceId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the socket queue together with the fragment.
        socketClient.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImmersionBar immersionBar = ImmersionBar.with(this);
        int colorPrimary = R.color.colorPrimary;
        immersionBar.statusBarColor(colorPrimary).navigationBarColor(colorPrimary).init();
        getP2PActivity().applyBarTheme(true, ContextCompat.getColor(requireContext(), colorPrimary));
    }

    private void initViews(View rootView) {
        deviceIcon = rootView.findViewById(R.id.icon);
        step1Layout = rootView.findViewById(R.id.step1);
        step2Layout = rootView.findViewById(R.id.step2);
        step3Layout = rootView.findViewById(R.id.step3);
        progressText = rootView.findViewById(R.id.tv_2);
        connectIcon = rootView.findViewById(R.id.icon_connect);
        callIcon = rootView.findViewById(R.id.icon_call);
        videoIcon = rootView.findViewById(R.id.icon_get_video);
        errorContainer = rootView.findViewById(R.id.connect_err_container);
        stateInfo = rootView.findViewById(R.id.state_info);
        stateSubInfo = rootView.findViewById(R.id.state_sub_info);
        stateIcon = rootView.findViewById(R.id.state_icon);
        retryButton = rootView.findViewById(R.id.retry);
        retryButton.setOnClickListener(this::onRetryClick);
        String diagnosisStr = getString(R.string.dc_net_diagnosis);
        String subStr = getString(R.string.dc_4g_p2p_connect_error_sub, diagnosisStr);
        // The bold and clickable spans cover exactly the diagnosis label inside the formatted
        // sentence, so tapping that text calls openDiagnosis.
        int startIndex = subStr.indexOf(diagnosisStr);
        int endIndex = startIndex + diagnosisStr.length();
        ColorClickableSpan colorClickableSpan = new ColorClickableSpan(getResources().getColor(R.color.colorAccent), this::openDiagnosis);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        errorSpan = new SpannableString(subStr);
        errorSpan.setSpan(styleSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorSpan.setSpan(colorClickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the clickable span receive taps, and the transparent highlight
        // hides the press colour.
        stateSubInfo.setMovementMethod(LinkMovementMethod.getInstance());
        stateSubInfo.setHighlightColor(Color.TRANSPARENT);
        // The device illustration is set only when a plugin is found for deviceId.
        CalveRel calveRel = (CalveRel) CalveRelUtils.getPluginById(requireContext(), deviceId);
        if(null != calveRel){
            deviceIcon.setImageResource(calveRel.getPluginIllustration());
        }
    }

    private void openDiagnosis(View view) {
        Intent intent = new Intent(getActivity(), DiagnosisActivity.class);
        intent.putExtra("deviceId", getP2PActivity().getDevice().getDeviceId());
        startActivity(intent);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back always closes the host activity and consumes the event.
        getP2PActivity().finish();
        return true;
    }

    public static P2pConnectFragment newInstance(String deviceId, boolean connectFailed) {
        P2pConnectFragment p2pConnectFragment = new P2pConnectFragment();
        Bundle arg = new Bundle();
        arg.putString("key_param1", deviceId);
        arg.putBoolean("key_param2", connectFailed);
        p2pConnectFragment.setArguments(arg);
        return p2pConnectFragment;
    }

    /**
     * Hides the error panel and every step layout, then restarts from STEP_IDLE. Retry uses the
     * same path.
     */
    public void resetConnect() {
        errorContainer.setVisibility(View.GONE);
        deviceIcon.setVisibility(View.VISIBLE);
        step1Layout.setVisibility(View.GONE);
        step2Layout.setVisibility(View.GONE);
        step3Layout.setVisibility(View.GONE);
        showStep(STEP_IDLE);
    }

    /**
     * Each call shows the layout for that step and starts its spinner. Results then call showStep
     * for the next step, so the steps run in sequence. The Rx subscriptions of STEP_IDLE and
     * STEP_TOKEN are registered through addDisposable.
     */
    private void showStep(int step) {
        currentStep = step;
        if (step == STEP_IDLE) {
            step1Layout.setVisibility(View.VISIBLE);
            startRotateAnimation(connectIcon);
            addDisposable(
                    getP2PActivity().fetchCalverelStatus().subscribe(s -> {
                        handleDeviceStatus(s);
                        // A missing status or status 0 fails the first step.
                        if (null == s.getStatus() || s.getStatus() == 0) {
                            setStepIcon(connectIcon, false);
                            return;
                        }
                        // Without allowPullAlive 1, the link step is skipped and live access is
                        // requested directly. With allowPullAlive 1: status 3 leads to STEP_LINK,
                        // status 1 or 2 leads to STEP_TOKEN (p2pEnabled true only for 1), and any
                        // other value, such as 4, fails.
                        if (s.getAllowPullAlive() == null || s.getAllowPullAlive() != 1) {
                            setStepIcon(connectIcon, true);
                            showStep(STEP_TOKEN);
                        } else {
                            if (s.getStatus() == 3) {
                                setStepIcon(connectIcon, true);
                                showStep(STEP_LINK);
                            } else if (s.getStatus() == 2 || s.getStatus() == 1) {
                                p2pEnabled = s.getStatus() == 1;
                                setStepIcon(connectIcon, true);
                                showStep(STEP_TOKEN);
                            } else {
                                // isStep is false here, so the failure icon is shown but the
                                // host's showConnectError is not called.
                                showConnectResult(connectIcon, false, false);
                            }
                        }
                    }, t -> {
                        setStepIcon(connectIcon, false);
                    })
            );
        } else if (step == STEP_LINK) {
            step2Layout.setVisibility(View.VISIBLE);
            startRotateAnimation(callIcon);
            updateProgress(10);
            // The socket manager's connection for this device is paused while the queue sends the
            // command, and it is resumed in both response branches.
            socketManager.pauseConnection(deviceId);
            WsRequest.WsRequestBody wsRequestBody = new WsRequest.WsRequestBody();
            // The current time makes each operateId distinct.
            wsRequestBody.operateId = "WsRequest-" + System.currentTimeMillis();
            socketClient.start();
            WsRequest request = new WsRequest.Builder().deviceId(deviceId).command(200005).body(wsRequestBody)
                    .timestamp(System.currentTimeMillis()).build();
            socketClient.send(request, new WsRequestQueue.ResponseCallback() {
                @Override
                public void onResult(int responseCode, Object data) {
                    // Code 200 moves progress to 20% and starts polling. Any other code fails the
                    // link step.
                    if (responseCode == 200) {
                        updateProgress(20);
                        checkDeviceAlive();
                        tokenRequested = true;
                        socketManager.resumeConnection(deviceId);
                    } else {
                        setStepIcon(callIcon, false);
                        socketManager.resumeConnection(deviceId);
                    }
                }
            });
        } else if (step == STEP_TOKEN) {
            step3Layout.setVisibility(View.VISIBLE);
            startRotateAnimation(videoIcon);
            addDisposable(getP2PActivity().requestLiveAccess(tokenRequested).subscribe(isLogin -> {
                if (isInValid()) return;
                if (isLogin) {
                    setStepIcon(videoIcon, true);
                    // Live view starts 120 ms after the success icon is set, posted on
                    // mSafeHandler.
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getP2PActivity().startLive(p2pEnabled);
                        }
                    }, 120);
                } else {
                    // FALSE comes with the host's no-time dialog, so only the icon is set here.
                    showConnectResult(videoIcon, false, false);
                }
                // Cleared after every result, so a later attempt sends false unless the link step
                // sets it again.
                tokenRequested = false;
            }, t -> {
                tokenRequested = false;
                LogUtils.e(TAG, "getConnectTutkTokenObservable " + t.toString());
                setStepIcon(videoIcon, false);
            }));
        }
    }

    private P2PMonitorActivity getP2PActivity() {
        return (P2PMonitorActivity) getActivity();
    }

    private void onRetryClick(View view) {
        resetConnect();
    }

    /**
     * intervalRange gives ten ticks, the first after 2 s and the rest every 3 s. Each tick fetches
     * the status as an integer, or -1 if it is missing. takeUntil stops after the first 2, and
     * that 2 still reaches the subscriber. Each other value raises retryCount and shows 20 + 8·n
     * percent, so one miss shows 28% and nine show 92%. The tenth miss gives 100, which shows the
     * bare label along with the failure icon.
     */
    private void checkDeviceAlive() {
        retryCount = 0;
        // polls the device status up to 10 times until it reports 2
        addDisposable(Observable.intervalRange(0, 10, 2, 3, TimeUnit.SECONDS)
                .flatMap(new Function<Long, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(@NonNull Long o) throws Exception {
                        return getP2PActivity().fetchCalverelStatus().map(new Function<CalverelStatus, Integer>() {
                            @Override
                            public Integer apply(CalverelStatus calverelStatus) throws Exception {
                                return calverelStatus != null && calverelStatus.getStatus() != null ? calverelStatus.getStatus() : -1;
                            }
                        });
                    }
                })
                .takeUntil((io.reactivex.functions.Predicate<Integer>) integer -> isDeviceAlive(integer))
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        LogUtils.e(TAG, "checkDeviceAlive result " + integer);
                        // A status of 2 completes the link step and moves on to requesting live
                        // access.
                        if (2 == integer) {
                            updateProgress(100);
                            setStepIcon(callIcon, true);
                            showStep(STEP_TOKEN);
                        } else {
                            retryCount++;
                            updateProgress(20 + retryCount * 8);
                            if (retryCount >= 10) {
                                setStepIcon(callIcon, false);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(TAG, "checkDeviceAlive throwable " + throwable.toString());
                        setStepIcon(callIcon, false);
                    }
                }));
    }

    /**
     * Predicate for takeUntil; a value of 2 ends polling.
     */
    private static boolean isDeviceAlive(Integer integer) throws Exception {
        LogUtils.e(TAG, "checkDeviceAlive test " + integer);
        return 2 == integer;
    }

    /**
     * Only the first matching branch runs: status 1 does nothing, status 0 shows the failure
     * dialog, and any other value shows the bad-network notice when the network level is 0.
     */
    private void handleDeviceStatus(CalverelStatus calverelStatus) {
        if (calverelStatus != null && calverelStatus.getStatus() != null && 1 == calverelStatus.getStatus()) {
            // nothing to do
        } else if (calverelStatus != null && calverelStatus.getStatus() != null && calverelStatus.getStatus() == 0) {
            getP2PActivity().showConnectFailDialog();
        } else if (calverelStatus != null && calverelStatus.getDeviceNetworkLevel() != null
                && calverelStatus.getDeviceNetworkLevel() == 0) {
            getP2PActivity().showBadNetwork();
        }
    }

    /**
     * Clearing first stops any earlier spinner before the connecting image rotates about its
     * centre, one turn per second, until showConnectResult clears it.
     */
    private void startRotateAnimation(ImageView imageView) {
        imageView.clearAnimation();
        imageView.setImageResource(R.mipmap.dc_ic_list_connecting);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotateAnimation);
    }

    /**
     * Below 100, the label gets "...N%" appended; at 100 or more, only the label is shown.
     */
    private void updateProgress(int progress) {
        if (progress < 100) {
            progressText.setText(getString(R.string.dc_4g_p2p_connect_step2) + "..." + progress + "%");
        } else {
            progressText.setText(getString(R.string.dc_4g_p2p_connect_step2));
        }
    }

    /**
     * Step-level result: a failure is also reported to the host with currentStep.
     */
    private void setStepIcon(ImageView icon, boolean connected) {
        showConnectResult(icon, connected, true);
    }

    /**
     * Stops the spinner and shows the result icon. connectFailed becomes the inverse of this
     * result, so a success at any step clears an earlier failure.
     */
    private void showConnectResult(ImageView imageView, boolean connected, boolean isStep) {
        imageView.clearAnimation();

        imageView.setImageResource(connected ? R.mipmap.dc_ic_list_connect_success : R.mipmap.dc_ic_list_connect_fail);
        connectFailed = !connected;
        if (isStep && !connected) {
            FragmentActivity activity = requireActivity();
            if (activity instanceof P2PMonitorActivity) {
                ((P2PMonitorActivity) activity).showConnectError(currentStep);
            }
        }
    }

    /**
     * Shows the error panel with the clickable diagnosis text and sets currentStep back to
     * STEP_IDLE; retry then runs resetConnect.
     */
    private void showConnectError() {
        errorContainer.setVisibility(View.VISIBLE);
        _mActivity.setTitle(getString(R.string.dc_4g_p2p_connect_error_title));
        stateIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_question);
        stateSubInfo.setText(errorSpan);
        retryButton.setVisibility(View.VISIBLE);
        currentStep = STEP_IDLE;
        deviceIcon.setVisibility(View.GONE);
    }

    /**
     * Reports the outcome of the latest step result, or the argument value if no step has finished
     * yet.
     */
    public boolean isConnectFailed() {
        return connectFailed;
    }

}
