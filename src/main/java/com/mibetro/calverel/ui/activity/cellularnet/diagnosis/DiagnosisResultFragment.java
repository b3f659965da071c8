/*
 * Shows one diagnosis outcome, chosen by the int stored under "key_param1" in the arguments.
 * showResultState sets the host activity's title, the icon and up to three text lines. It then
 * shows either the left and right buttons or the single button and attaches their click handlers.
 * Every handler ends in one of four ways: a retry through a fresh DiagnosisCheckFragment that
 * replaces this one, a DiagnosisSuggestFragment pushed on top, a host-activity call such as
 * showMajorAlert or bindDevice, or a confirmation dialog that leads to one of those.
 */
package com.mibetro.calverel.ui.activity.cellularnet.diagnosis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;

public class DiagnosisResultFragment extends BaseFragment {

    private View rootView;
    private ImageView statusIcon;
    private TextView info1Text;
    private TextView info2Text;
    private TextView info3Text;
    private TextView leftButton;
    private TextView rightButton;
    private TextView singleButton;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot set to true, inflate returns the container itself, so the lookups
        // below search the whole container.
        rootView = inflater.inflate(R.layout.dc_fragment_4g_diagnosis_result, container, true);
        statusIcon = rootView.findViewById(R.id.icon);
        info1Text = rootView.findViewById(R.id.info_1);
        info2Text = rootView.findViewById(R.id.info_2);
        info3Text = rootView.findViewById(R.id.info_3);
        leftButton = rootView.findViewById(R.id.left_btn);
        rightButton = rootView.findViewById(R.id.right_btn);
        singleButton = rootView.findViewById(R.id.btn_single);
        Bundle arguments = getArguments();
        // Without arguments no state is applied and the layout keeps its defaults. The same
        // happens for a value that matches no case in showResultState.
        if (arguments != null) {
            showResultState(arguments.getInt("key_param1"));
        }
    }

    /**
     * Casts the host, so every handler that calls it assumes this fragment sits inside
     * DiagnosisActivity. Any other host would throw ClassCastException at the first such call.
     */
    private DiagnosisActivity getHostActivity() {
        return ((DiagnosisActivity) getActivity());
    }

    private void showResultState(int param1) {
        // showResultState is called only from createView, so each instance applies exactly one
        // state. Views hidden with GONE here are never shown again by a later case.
        switch (param1) {
            // Both buttons lead onward. Left reruns the check through openRetryFragment, and right
            // ends through the host's showMajorAlert.
            case 2:
                getHostActivity().setTitle(R.string.dc_diagnosis_result_no_sim_title);
                statusIcon.setImageResource(R.mipmap.dc_ic_4g_diagnosis_no_sim);
                info1Text.setText(R.string.dc_diagnosis_result_no_sim_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_no_sim_info_2);
                info3Text.setText(R.string.dc_diagnosis_result_no_sim_info_3);
                leftButton.setText(R.string.retry);
                rightButton.setText(R.string.complete);
                leftButton.setOnClickListener(this::onRetryAfterSuggestClicked);
                rightButton.setOnClickListener(this::onNotOfficialCompleteClicked);
                break;
            // Only the first text line stays visible. Left opens the suggestion screen with key 2,
            // and right ends through showMajorAlert.
            case 3:
                getHostActivity().setTitle(R.string.dc_diagnosis_result_sim_not_official_title);
                statusIcon.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_not_official);
                info1Text.setText(R.string.dc_diagnosis_result_sim_not_official_info_1);
                info2Text.setVisibility(View.GONE);
                info3Text.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(R.string.complete);
                leftButton.setOnClickListener(this::onNotOfficialSuggestClicked);
                rightButton.setOnClickListener(this::onNotOfficialDoneClicked);
                break;
            // Left opens the suggestion screen with key 0, and right calls bindDevice directly
            // with no dialog.
            case 4:
                getHostActivity().setTitle(R.string.dc_diagnosis_result_sim_overdue_title);
                statusIcon.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_overdue);
                info1Text.setText(R.string.dc_diagnosis_result_sim_overdue_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_sim_overdue_info_2);
                info3Text.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(R.string.dc_diagnosis_pay);
                leftButton.setOnClickListener(this::onOverdueSuggestClicked);
                rightButton.setOnClickListener(this::onOverduePayClicked);
                break;
            // Same button texts as value 2, wired to onRetryClicked and onCompleteClicked, which
            // do the same things as that case's handlers.
            case 1:
                getHostActivity().setTitle(R.string.dc_diagnosis_result_no_plugin_title);
                statusIcon.setImageResource(R.mipmap.dc_ic_4g_active);
                info1Text.setText(R.string.dc_diagnosis_result_no_plugin_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_no_plugin_info_2);
                info3Text.setText(R.string.dc_diagnosis_result_no_plugin_info_3);
                leftButton.setText(R.string.retry);
                rightButton.setText(R.string.complete);
                leftButton.setOnClickListener(this::onRetryClicked);
                rightButton.setOnClickListener(this::onCompleteClicked);
                break;
            // The right button does not bind at once. It first opens showSimNotFirstCardAlert, and
            // only that dialog's button calls bindDevice.
            case 5:
                getHostActivity().setTitle(R.string.dc_diagnosis_result_sim_not_first_card_title);
                statusIcon.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_not_first_card);
                info1Text.setText(R.string.dc_diagnosis_result_sim_not_first_card_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_sim_not_first_card_info_2);
                info3Text.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(R.string.dc_diagnosis_pay);
                leftButton.setOnClickListener(this::onNotFirstCardSuggestClicked);
                rightButton.setOnClickListener(this::showSimNotFirstCardAlert);
                break;
            // Shares its title and icon with value 6 but uses its own texts. The single button
            // opens a confirmation dialog before any retry.
            case 9:
                getHostActivity().setTitle(R.string.dc_diagnosis_result_sim_bind_title);
                statusIcon.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_bind);
                info1Text.setText(R.string.dc_diagnosis_result_sim_recover_to_owner_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_sim_recover_to_owner_info_2);
                info3Text.setText(R.string.dc_diagnosis_result_sim_recover_to_owner_info_3);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.dc_diagnosis_allready_reset);
                singleButton.setOnClickListener(this::showAlreadyResetAlert);
                break;
            // Values 8 and 11 share this screen. Its only action is the host's customer service
            // dialog.
            case 8:
            case 11:
                getHostActivity().setTitle(R.string.dc_diagnosis_result_sim_auto_recover_fail_title);
                statusIcon.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_auto_recover_fail);
                info1Text.setText(R.string.dc_diagnosis_result_sim_auto_recover_fail_info_1);
                info2Text.setVisibility(View.GONE);
                info3Text.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.dc_diagnosis_contact_customer_service);
                singleButton.setOnClickListener(this::onContactServiceClicked);
                break;
            // Values 7 and 10 share this screen. Left opens suggestions with key 2, and right ends
            // through showMajorAlert.
            case 7:
            case 10:
                getHostActivity().setTitle(R.string.dc_diagnosis_result_sim_auto_recover_success_title);
                statusIcon.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_auto_recover_success);
                info1Text.setText(R.string.dc_diagnosis_result_sim_auto_recover_success_info_1);
                info2Text.setVisibility(View.GONE);
                info3Text.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(R.string.complete);
                leftButton.setOnClickListener(this::onRecoverSuccessSuggestClicked);
                rightButton.setOnClickListener(this::onRecoverSuccessCompleteClicked);
                break;
            // Reuses the icon of value 3 with its own texts. The single button opens suggestions
            // with key 2.
            case 22:
                getHostActivity().setTitle(R.string.dc_diagnosis_result_sim_not_official_intl_title);
                statusIcon.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_not_official);
                info1Text.setText(R.string.dc_diagnosis_result_sim_not_official_info_1_intl);
                info2Text.setText(R.string.dc_diagnosis_result_sim_not_official_info_2_intl);
                info3Text.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.dc_diagnosis_other_suggest);
                singleButton.setOnClickListener(this::onIntlSuggestClicked);
                break;
            // The single button opens suggestions with key 0 instead of closing anything.
            case 6:
                getHostActivity().setTitle(R.string.dc_diagnosis_result_sim_bind_title);
                statusIcon.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_bind);
                info1Text.setText(R.string.dc_diagnosis_result_sim_chane_to_other_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_sim_chane_to_other_info_2);
                info3Text.setText(R.string.dc_diagnosis_result_sim_chane_to_other_info_3);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.complete);
                singleButton.setOnClickListener(this::onBindDoneClicked);
                break;
            // Left opens the activation activity, and the host finishes itself as part of that.
            // Right ends through showMajorAlert.
            case 21:
                getHostActivity().setTitle(R.string.dc_diagnosis_result_4g_plugin_not_match_title);
                statusIcon.setImageResource(R.mipmap.dc_ic_4g_plugin_not_mactch);
                info1Text.setText(R.string.dc_diagnosis_result_4g_plugin_not_match_info_1);
                info2Text.setVisibility(View.GONE);
                info3Text.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_4g_active);
                rightButton.setText(R.string.complete);
                leftButton.setOnClickListener(this::onActiveClicked);
                rightButton.setOnClickListener(this::onNotMatchCompleteClicked);
                break;
            default:
                break;
        }
    }

    private void showSimNotFirstCardAlert(View view) {
        ActionDialog dialog = new ActionDialog(getContext());
        dialog.setTitle(R.string.dc_diagnosis_alert_title);
        dialog.setMessage(getString(R.string.dc_diagnosis_result_sim_not_first_card_pay_alert), 3);
        // Binding starts only after the user acknowledges this dialog.
        dialog.setSingleButton(getString(R.string.know), this::onNotFirstCardBindClicked);
        dialog.show();
    }

    private void showAlreadyResetAlert(View view) {
        ActionDialog dialog = new ActionDialog(getContext());
        dialog.setMessage(getString(R.string.dc_diagnosis_allready_reset_alert));
        // The left button gets a null listener, so no handler of this fragment runs from it.
        dialog.setLeftButton(getString(R.string.dc_diagnosis_allready_reset_undo), null);
        // Confirming reruns the check through openRetryFragment.
        dialog.setRightButton(getString(R.string.dc_diagnosis_allready_reset_done), this::onAlreadyResetDoneClicked);
        dialog.show();
    }

    private void onRetryClicked(View ignore) {
        openRetryFragment();
    }

    private void onCompleteClicked(View ignore) {
        getHostActivity().showMajorAlert();
    }

    private void onOverduePayClicked(View ignore) {
        getHostActivity().bindDevice();
    }

    private void onNotFirstCardSuggestClicked(View ignore) {
        openSimRecoverFragment(true);
    }

    private void onNotFirstCardBindClicked(View ignore) {
        getHostActivity().bindDevice();
    }

    private void onRecoverSuccessSuggestClicked(View ignore) {
        openSimRecoverFragment(false);
    }

    private void onRecoverSuccessCompleteClicked(View ignore) {
        getHostActivity().showMajorAlert();
    }

    private void onContactServiceClicked(View ignore) {
        getHostActivity().showCustomerServiceDialog();
    }

    private void onActiveClicked(View ignore) {
        getHostActivity().openActivePlugin();
    }

    private void onNotMatchCompleteClicked(View ignore) {
        getHostActivity().showMajorAlert();
    }

    private void onIntlSuggestClicked(View ignore) {
        openSimRecoverFragment(false);
    }

    private void onRetryAfterSuggestClicked(View ignore) {
        openRetryFragment();
    }

    private void onNotOfficialCompleteClicked(View ignore) {
        getHostActivity().showMajorAlert();
    }

    private void onNotOfficialSuggestClicked(View ignore) {
        openSimRecoverFragment(false);
    }

    private void onNotOfficialDoneClicked(View ignore) {
        getHostActivity().showMajorAlert();
    }

    private void onBindDoneClicked(View ignore) {
        openSimRecoverFragment(true);
    }

    private void onAlreadyResetDoneClicked(View ignore) {
        openRetryFragment();
    }

    private void onOverdueSuggestClicked(View ignore) {
        openSimRecoverFragment(true);
    }

    /**
     * An empty Bundle is set as the arguments, and animation is turned off for the swap.
     * startWithPop replaces this result screen, so back navigation does not return to it.
     */
    private void openRetryFragment() {
        DiagnosisCheckFragment diagnosisCheckFragment = new DiagnosisCheckFragment();
        diagnosisCheckFragment.setArguments(new Bundle());
        diagnosisCheckFragment.getSupportDelegate().setAnimationEnabled(false);
        startWithPop(diagnosisCheckFragment);
    }

    /**
     * true stores 0 and false stores 2 under "key_param1". For example, onOverdueSuggestClicked
     * passes true, so the suggestion fragment reads 0. start adds the new fragment without the pop
     * that openRetryFragment uses.
     */
    private void openSimRecoverFragment(boolean isCardFeeOver) {
        DiagnosisSuggestFragment diagnosisSuggestFragment = new DiagnosisSuggestFragment();
        Bundle bundle = new Bundle();
        if (isCardFeeOver) {
            bundle.putInt("key_param1", 0);
        } else {
            bundle.putInt("key_param1", 2);
        }
        diagnosisSuggestFragment.setArguments(bundle);
        start(diagnosisSuggestFragment);
    }
}
