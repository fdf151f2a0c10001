package rcms.resourceservice.db.tools.manager.loggingconsole;

import java.util.List;

import org.apache.log4j.lf5.viewer.LogBrokerMonitor;

/**
 * LogBrokerMonitor class for the Resource Service Manager. Provides method to set the window title.
 * Removes the first window listener of the monitor frame to allow for a proper shutdown of the RsManager.
 */
public class RsManagerLogBrokerMonitor extends LogBrokerMonitor {

    public RsManagerLogBrokerMonitor(List levels) {
       super(levels);
       // Drops only the first window listener registered on the frame, so that closing it does not
       // stop the manager; this throws if the frame has none.
       _logMonitorFrame.removeWindowListener(_logMonitorFrame.getWindowListeners()[0]);
    }
    
    public void setTitle(String title) {
        _logMonitorFrame.setTitle(title);
    }
}
