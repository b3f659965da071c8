/*
 * Renders with a location listener and a flag that forces a redraw; stop ends rendering.
 */
package map.view;

import listener.LocationListener;

public interface OverlayRenderer {
    void render(LocationListener listener, boolean forceRedraw) throws Exception;
    void stop();
}
