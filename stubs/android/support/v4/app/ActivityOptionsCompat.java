// Stand-in for the old support library's ActivityOptionsCompat, the type of arouter-api 1.5.2's
// transition options (this build has no Jetifier to rewrite it): the AndroidX class under the old name.
package android.support.v4.app;

public class ActivityOptionsCompat extends androidx.core.app.ActivityOptionsCompat {
    protected ActivityOptionsCompat() {
    }
}
