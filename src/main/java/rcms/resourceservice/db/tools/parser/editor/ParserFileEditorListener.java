package rcms.resourceservice.db.tools.parser.editor;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The interface to implement in order to be notified when the text of a JFrameParserFileEditor is applied.
 */
public interface ParserFileEditorListener extends EventListener {
    /**
     * Notify that the xml parser file has been edited.
     * 
     * @param e Describes an EventObject.
     */
    void xmlParserEdited(EventObject e);
}
