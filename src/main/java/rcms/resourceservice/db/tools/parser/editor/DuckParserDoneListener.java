package rcms.resourceservice.db.tools.parser.editor;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The interface to implement in order to be notified when DuckParserPanel has parsed a xml parser file and filled RS3.
 */
public interface DuckParserDoneListener extends EventListener {
    /**
     * Notify that the parsing is done.
     * 
     * @param e Describes an EventObject.
     */
    void parserDone(EventObject e);
}
