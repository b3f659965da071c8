/*
 * Shows one of three suggestion screens picked by the int argument "key_param1" and links them in
 * sequence. createView finds the views and calls showSuggestion, which sets the title, icon, texts
 * and buttons for the type and attaches click handlers. The next buttons open a new instance with
 * the type raised by one, so 0 leads to 1 and 1 to 2; the buttons shown for type 2 call the host
 * activity instead of opening another page.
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
import com.mibetro.midrive.base.utils.LogUtils;

/**
 * 4G流量诊断 - 建议页面
 *
 * 建议页面分为3种： 充值建议、实名制建议、联系客服建议
 */
public class DiagnosisSuggestFragment extends BaseFragment {

    /**
     * Values read from "key_param1"; the check page opens this fragment with SUGGEST_RECHARGE.
     */
    public static final int SUGGEST_RECHARGE = 0;
    public static final int SUGGEST_REAL_NAME = 1;
    public static final int SUGGEST_CONTACT_SERVICE = 2;

    private View rootView;

    private ImageView iconView;
    private TextView info1Text;
    private TextView info2Text;
    private TextView info3Text;
    private TextView leftButton;
    private TextView rightButton;
    private TextView singleButton;

    /**
     * Stays SUGGEST_RECHARGE when no arguments are given, but showSuggestion is then not called.
     */
    private int suggestType = SUGGEST_RECHARGE;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_4g_diagnosis_result, container, true);
        iconView = (ImageView) rootView.findViewById(R.id.icon);
        info1Text = (TextView) rootView.findViewById(R.id.info_1);
        info2Text = (TextView) rootView.findViewById(R.id.info_2);
        info3Text = rootView.findViewById(R.id.info_3);
        leftButton = rootView.findViewById(R.id.left_btn);
        rightButton = rootView.findViewById(R.id.right_btn);
        singleButton = rootView.findViewById(R.id.btn_single);
        // Without arguments the views keep their layout defaults and no click handlers are
        // attached.
        if (getArguments() != null) {
            suggestType = getArguments().getInt("key_param1");
            LogUtils.log("DiagnosisSuggestFragment", " getArguments " + suggestType);
            showSuggestion(suggestType);
        }
    }

    private void showSuggestion(int suggestType){
        // A value outside 0 to 2 matches no case and leaves the views as inflated.
        switch (suggestType) {
            case SUGGEST_RECHARGE:
                getHostActivity().setTitle(R.string.dc_4g_diagnosis);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_suggest_one);
                info1Text.setText(R.string.dc_diagnosis_suggest_recharge_info_1);
                info2Text.setText(R.string.dc_diagnosis_suggest_recharge_info_2);
                info3Text.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.dc_diagnosis_next);
                singleButton.setOnClickListener(this::onRechargeNextClicked);
                break;
            case SUGGEST_REAL_NAME:
                getHostActivity().setTitle(R.string.dc_4g_diagnosis);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_suggest_two);
                info1Text.setText(R.string.dc_diagnosis_suggest_one_info_1);
                info2Text.setText(R.string.dc_diagnosis_suggest_one_info_2);
                info3Text.setVisibility(View.GONE);
                // Unlike the other two cases, this one does not change button visibility, so the
                // left and right buttons show as the layout defines them.
                leftButton.setText(R.string.dc_diagnosis_real_name);
                rightButton.setText(R.string.dc_diagnosis_next);
                leftButton.setOnClickListener(this::onRealNameClicked);
                rightButton.setOnClickListener(this::onSuggestNextClicked);
                break;

            case SUGGEST_CONTACT_SERVICE:
                getHostActivity().setTitle(R.string.dc_4g_diagnosis);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_suggest_three);
                info1Text.setText(R.string.dc_diagnosis_suggest_two_info_1);
                info2Text.setText(R.string.dc_diagnosis_suggest_two_info_2);
                info3Text.setVisibility(View.GONE);
                // With official SIM support both buttons are offered (contact service and
                // complete); without it a single complete button replaces them.
                if (getHostActivity().getCalveRel().supportOfficialSim()) {
                    leftButton.setText(R.string.dc_diagnosis_contact_customer_service);
                    rightButton.setText(R.string.complete);
                    leftButton.setOnClickListener(this::onContactServiceClicked);
                    rightButton.setOnClickListener(this::onCompleteClicked);
                } else {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    singleButton.setVisibility(View.VISIBLE);
                    singleButton.setText(R.string.complete);
                    singleButton.setOnClickListener(this::onSingleCompleteClicked);
                }
                break;
        }
    }

    private void onRechargeNextClicked(View v) {
        startNextSuggestion();
    }

    private void onRealNameClicked(View v) {
        getHostActivity().copyIccidAndReport();
    }


    private void onSuggestNextClicked(View v) {
        startNextSuggestion();
    }

    private void onContactServiceClicked(View v) {
        getHostActivity().showCustomerServiceDialog();
    }

    private void onCompleteClicked(View v) {
        getHostActivity().showMajorAlert();
    }

    private void onSingleCompleteClicked(View v) {
        getHostActivity().showMajorAlert();
    }

    private void startNextSuggestion() {
        DiagnosisSuggestFragment resultFragment = new DiagnosisSuggestFragment();
        Bundle args = new Bundle();
        // Increments the current type, e.g. SUGGEST_REAL_NAME (1) opens SUGGEST_CONTACT_SERVICE
        // (2); only types 0 and 1 attach handlers that reach this method.
        args.putInt("key_param1", suggestType + 1);
        resultFragment.setArguments(args);
        start(resultFragment);
    }

    /**
     * Assumes the host is a DiagnosisActivity; it is null if the fragment is detached.
     */
    private DiagnosisActivity getHostActivity() {
        return (DiagnosisActivity) getActivity();
    }

}
