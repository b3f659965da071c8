/*
 * Class that cannot be instantiated and holds int flag values together with an empty annotation
 * that has source retention.
 */
package ui.layout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class LayoutFlags {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private LayoutFlags() {
    }

    public static final int FLAG_8 = 8;
    public static final int FLAG_16 = 16;
    public static final int FLAG_22 = 22;
    public static final int FLAG_24 = 24;
    public static final int FLAG_32 = 32;
    public static final int FLAG_34 = 34;
    public static final int FLAG_36 = 36;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FlagDef {
    }
}
