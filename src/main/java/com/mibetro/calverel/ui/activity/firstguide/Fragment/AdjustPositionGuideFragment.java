/*
 * Builds the guide step that shows the position-adjustment page. Its builder sets up an
 * AdjustPositionFragment from the guide activity's strings and the connected camera's traits. It
 * also wires that fragment's finish callback back to the guide activity, keyed by this builder's
 * class. The step reports itself ready only after the presenter has fetched a non-empty settings
 * JSON.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.AdjustPositionModel;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;
import com.mibetro.calverel.ui.activity.menusetting.ptz.AdjustPositionFragment;

public class AdjustPositionGuideFragment extends AdjustPositionFragment {

    public static class AdjustPositionGuideBuilder extends BaseGuideFragment.GuideItem<AdjustPositionFragment> {

        private DeviceGuideActivity activity;

        public AdjustPositionGuideBuilder(DeviceGuideActivity activity) {
            this.activity = activity;
        }

        @NonNull
        @Override
        public AdjustPositionFragment createView() {
            AdjustPositionModel model = new AdjustPositionModel(0,
                    activity.getString(R.string.dc_adjust_position_desc),
                    activity.getString(R.string.next));
            // The guide-specific adjust mode is switched on only when the camera supports a rear
            // camera and its category is 3. For any other camera the model keeps the flag as
            // constructed.
            if (activity.getCalveRel().supportRearCamera() &&
                    activity.getCalveRel().getCalveRelCategory() == 3) {
                model.setGuideAdjustPosition(true);
            }
            // The finish callback reports back to the activity through showGuideWithTag, passing
            // this builder's class as the tag and null as the second argument.
            AdjustPositionFragment adjustPositionFragment = AdjustPositionFragment.newInstance(model, () -> {
                activity.showGuideWithTag(AdjustPositionGuideBuilder.class, null);
            });
            // The fragment's device serial is whatever the presenter's getHint returns at the
            // moment the view is created.
            adjustPositionFragment.setDeviceSerial(activity.getPresenter().getHint());
            return adjustPositionFragment;
        }

        @Override
        public void checkReady(BaseDeviceGuidePresenter presenter, Consumer<Boolean> callback) {
            // Readiness is answered asynchronously. The callback gets true only for a non-null,
            // non-empty settings string; a null or empty result reports false.
            presenter.fetchSettingsJson(res -> {
                callback.accept(!TextUtils.isEmpty(res));
            });
        }
    }
}
