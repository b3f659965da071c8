package refresh;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A refresh container placed in a CoordinatorLayout, whose own nested scrolling is turned off
 * there so that the app bar gets the scroll.
 */
public interface CoordinatorBehaviorHolder {

    @NonNull
    View getLayout();
}
