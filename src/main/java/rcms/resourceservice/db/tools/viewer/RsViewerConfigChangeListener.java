package rcms.resourceservice.db.tools.viewer;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The interface to implement in order to be told when the RS3 viewer has
 * changed the configurations kept in RS3 (a version saved or removed) or
 * redisplayed them.
 */
public interface RsViewerConfigChangeListener extends EventListener {
    /**
     * Notify that the configurations have changed.
     * 
     * @param e Describes an EventObject (source: the viewer panel).
     */
    void configChanged(EventObject e);
}
