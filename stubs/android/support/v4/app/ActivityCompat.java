// Stand-in for the old support library's ActivityCompat, which arouter-api 1.5.2 calls (this build
// has no Jetifier to rewrite it): the AndroidX class under the old name.
package android.support.v4.app;

public class ActivityCompat extends androidx.core.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
