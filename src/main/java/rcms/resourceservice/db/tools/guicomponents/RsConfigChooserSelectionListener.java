package rcms.resourceservice.db.tools.guicomponents;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The interface to implement in order to be told when a directory or
 * configuration is selected in a configuration chooser.
 */
public interface RsConfigChooserSelectionListener extends EventListener {
	/**
	 * Notify that a directory or configuration has been selected with one click.
	 *
	 * @param e Describes an EventObject (source: the chooser).
	 */
	void configSelectedOneClick(EventObject e);

	/**
	 * Notify that a directory or configuration has been selected with a double click.
	 *
	 * @param e Describes an EventObject (source: the chooser).
	 */
	void configSelectedDoubleClick(EventObject e);
}
