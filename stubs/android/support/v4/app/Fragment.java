// Stand-in for the old support library's Fragment type: arouter-compiler 1.5.2 looks it up by
// name while it sorts @Route classes into activities, fragments and services.
package android.support.v4.app;

public class Fragment {
}
