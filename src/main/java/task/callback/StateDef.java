/*
 * Annotation with source retention that carries only int state constants. The compiler discards
 * the annotation, so it cannot be read at run time, while the constants stay usable.
 */
package task.callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StateDef {
    /**
     * STATE_NONE is -1, one below STATE_IDLE's 0, so the states run from -1 to 3.
     */
    int STATE_NONE = -1;
    int STATE_IDLE = 0;
    int STATE_RUNNING = 1;
    int STATE_PAUSED = 2;
    int STATE_DONE = 3;
}
