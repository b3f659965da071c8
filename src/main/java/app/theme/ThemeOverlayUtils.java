package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Contains utility methods for creating a themed Context.
 */
public class ThemeOverlayUtils {
    /**
     * The order is fixed: getThemeFromAttrs reads index 0 as android:theme and index 1 as the
     * library theme attribute.
     */
    private static final int[] THEME_ATTRS = new int[] {android.R.attr.theme, R.attr.theme};

    private static final int[] OVERLAY_ATTRS = new int[] {R.attr.materialThemeOverlay};

    private ThemeOverlayUtils() {}

    @StyleRes
    private static int getThemeFromAttrs(
            @NonNull Context context, AttributeSet attrs) {
        // Reads only the view's own attrs, with no default style, so a theme set through a style
        // is not picked up here.
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int themeId = a.getResourceId(0, 0);
        int appTheme = a.getResourceId(1, 0);
        a.recycle();
        // android:theme wins when both are set; 0 means neither is set.
        return themeId == 0 ? appTheme : themeId;
    }

    @StyleRes
    private static int getOverlayFromAttrs(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        // The overlay may come from the view's attrs, from the theme's defStyleAttr, or from
        // defStyleRes, in that order.
        TypedArray a =
                context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int themeOverlay = a.getResourceId(0, 0);
        a.recycle();
        return themeOverlay;
    }

    /**
     * Wraps the given {@link Context} using the {@link R.attr#materialThemeOverlay} attribute from
     * the view's attrs and default styles. If no theme overlay is set in attrs and a "theme" or
     * "android:theme" attribute is present, will fall back to the original context.
     *
     * @return A wrapped {@link ContextThemeWrapper} if a theme overlay is set, otherwise the
     *     original context if no theme overlay or the same theme overlay is given.
     */
    @NonNull
    public static Context createThemedContext(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        final int themeOverlay = getOverlayFromAttrs(context, attrs, defStyleAttr, defStyleRes);

        // Skips wrapping again when the context already carries this overlay, so repeated calls
        // don't stack identical wrappers.
        boolean sameThemeOverlay =
                context instanceof ContextThemeWrapper
                        && ((ContextThemeWrapper) context).getThemeResId() == themeOverlay;
        if (themeOverlay != 0 && !sameThemeOverlay) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, themeOverlay);
            int themeResId = getThemeFromAttrs(context, attrs);
            if (themeResId != 0) {
                // Applied after the overlay with force=true, so an explicit theme on the view
                // overrides values the overlay set.
                contextThemeWrapper.getTheme().applyStyle(themeResId, true);
            }
            return contextThemeWrapper;
        }
        // The context is returned unchanged when no overlay is set or it is already applied.
        return context;
    }
}
