/*
 * Lets the user switch one mail subscription on or off. onCreate loads the subscription list and
 * sets the switch from the entry whose template type is 1, where status 1 means on. A tap toward
 * on sends status 1 at once. A tap toward off first opens a reason dialog, then sends status 0
 * with the joined reasons. The switch view's selected flag holds the shown state and changes only
 * after the server confirms the update with true.
 */
package com.mibetro.midrive.app.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.SubscribeObj;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.view.MailServiceDialog;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

@Route(group = "app_second",path = "/app_third/mai_service")
public class MailServiceActivity extends BaseActivity {
    /**
     * Its selected flag is the on/off state; refreshSwitchImage draws the matching image.
     */
    private ImageView switchView;
    /**
     * Set by loadSubscription; stays null when no matching entry is returned, which shows the
     * switch as off.
     */
    private SubscribeObj subscription;

    private void initSwitch() {
        View topContainer = findViewById(R.id.top_container);
        topContainer.setBackground(DrawableUtils.createSelector(this, 2, DensityUtils.dip2px(12), R.color.bg_setting_card_normal, R.color.bg_setting_card_press));
        switchView = (ImageView) findViewById(R.id.iv);
        topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target state is the inverse of what the switch shows now; the flag itself is
                // changed only by updateSubscription on success.
                boolean selected = !switchView.isSelected();
                refreshSwitchImage();
                if(!selected) {
                    showReasonDialog();
                } else {
                    updateSubscription(true, "");
                }
            }
        });
    }

    private void loadSubscription() {
        showLoading();
        addDisposable(MiDriveApi.getSubscribeList().subscribe(new Consumer<MaiCommonResult<List<SubscribeObj>>>() {
            @Override
            public void accept(MaiCommonResult<List<SubscribeObj>> rs) throws Exception {
                hideLoading();
                if(rs.isSuccess()) {
                    // The first entry with template type 1 wins; later matches are ignored.
                    for(SubscribeObj obj : rs.resultBodyObject) {
                        if(obj.getUnsubTemplateType()!= null && obj.getUnsubTemplateType() == 1) {
                            subscription = obj;
                            break;
                        }
                    }
                    // On only when that entry exists and its status is 1.
                    switchView.setSelected(subscription != null && subscription.getStatus() == 1);
                    refreshSwitchImage();
                } else {
                    // A server-side failure shows its own message; network errors use the generic
                    // text below.
                    showSnack(rs.errorMessage);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideLoading();
                showSnack(getString(R.string.net_error));
            }
        }));
    }

    private void showReasonDialog() {
        MailServiceDialog dialog = new MailServiceDialog(this);
        dialog.setReasonsListener(new MailServiceDialog.OnReasonsSubmitListener() {
            @Override
            public void onSubmit(List<String> reasons) {
                // Joins the reasons with semicolons, with none after the last. For example, [a, b,
                // c] gives "a;b;c", a single reason gives itself and an empty list gives an empty
                // string.
                StringBuilder sb = new StringBuilder();
                for(int i = 0; i< reasons.size(); i++) {
                    sb.append(reasons.get(i)).append(i == reasons.size() - 1? "" : ";");
                }
                updateSubscription(false, sb.toString());
            }
        });
        dialog.show();
    }

    /**
     * Sends a one-item list with template type 1: status 1 for on, or status 0 plus the reasons
     * for off. The reasons argument is not sent when turning on.
     */
    private void updateSubscription(boolean selected, String reasons) {
        showLoading();
        List<SubscribeObj> mailList = new ArrayList<>();
        SubscribeObj obj = new SubscribeObj();
        obj.setUnsubTemplateType(1);
        if(selected) {
            obj.setStatus(1);
        } else {
            obj.setStatus(0);
            obj.setUnsubReason(reasons);
        }
        mailList.add(obj);

        addDisposable(MiDriveApi.updateSubscribeList(mailList).subscribe(new Consumer<MaiCommonResult<Boolean>>() {
            @Override
            public void accept(MaiCommonResult<Boolean> rs) throws Exception {
                hideLoading();
                if(rs.isSuccess()) {
                    // A success whose body is not true leaves the switch unchanged.
                    if(rs.resultBodyObject != null && rs.resultBodyObject) {
                        switchView.setSelected(selected);
                        refreshSwitchImage();
                    }
                } else {
                    showSnack(rs.errorMessage);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideLoading();
                showSnack(getString(R.string.net_error));
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_service);
        setTitle(R.string.app_mail_service);

        initSwitch();

        loadSubscription();

    }

    /**
     * Picks the open or closed image from the selected flag; call it after every change to that
     * flag.
     */
    private void refreshSwitchImage() {
        switchView.setImageResource(switchView.isSelected() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
    }
}
