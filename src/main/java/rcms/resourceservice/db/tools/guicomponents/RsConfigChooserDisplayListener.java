package rcms.resourceservice.db.tools.guicomponents;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The interface to implement in order to be told when a configuration
 * chooser has (re)displayed its configuration tree.
 */
public interface RsConfigChooserDisplayListener extends EventListener {
	/**
	 * Notify that the configuration tree has been displayed.
	 *
	 * @param e Describes an EventObject (source: the chooser).
	 */
	void displayPerformed(EventObject e);
}
