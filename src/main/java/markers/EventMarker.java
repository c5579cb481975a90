package markers;

import base.Marker;

/**
 * Has no members of its own and only tags implementations as events.
 */
public interface EventMarker extends Marker {
}
