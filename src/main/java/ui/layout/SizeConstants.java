/*
 * Class that cannot be instantiated and holds three int size values together with an empty
 * annotation that has source retention.
 */
package ui.layout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class SizeConstants {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private SizeConstants() {
    }

    public static final int SIZE_8 = 8;

    public static final int SIZE_18 = 18;

    public static final int SIZE_4 = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SizeDef {
    }
}
