package contract;

import android.content.Context;

/**
 * Auto-sync switch of the wheel path page.
 */
public interface ContextActionCallback {

    void scheduleAutoSync(Context context, String value);
}
