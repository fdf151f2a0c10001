package rcms.utilities.gui.filehistory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

import org.apache.log4j.Logger;

/**
 * Allows remembering the last used files in an application.
 * <p>
 * The remembered files are added to a JMenu and can be reopened with an ActionListener on the
 * JMenuItem.
 * <p>
 * The files are stored in a text-file.
 */
public class FileHistory {

    /** Root logger */
    private static Logger logger = Logger.getRootLogger();

    /**
     * The separator in the file menu that signals the configuration file history on screen.
     */
    private JSeparator fileHistorySeperator;

    /** The configuration history menu items. */
    private List<JMenuItem> fileHistoryMenuItems;

    /** The configuration history read from the configuration history file. */
    private LinkedList<String> configurationFileHistory = new LinkedList<String>();

    /** The configuration history is made persistent in this file. */
    private File historyFile;

    private PropertyLoader loader;

    private int historyLength;

    /**
     * @return the fileHistorySeperator
     */
    public JSeparator getSeparator() {
        return fileHistorySeperator;
    }

    /** @return the fileHistoryMenuItems */
    public List<JMenuItem> getMenuItems() {
        return fileHistoryMenuItems;
    }

    /**
     * Constructs a FileHistory.
     * 
     * @param historyFile the File where the history is written to disk
     * @param loader the {@link PropertyLoader} of the application
     * @param historyLength how many history entries should be visible
     */
    public FileHistory(File historyFile, PropertyLoader loader, int historyLength) {
        this.historyFile = historyFile;
        this.loader = loader;
        this.historyLength = historyLength;
        initGui();
    }

    /** Init the GUI elements */
    private void initGui() {
        // One hidden item per visible slot; a negative historyLength makes the ArrayList
        // constructor throw.
        fileHistoryMenuItems = new ArrayList<JMenuItem>(historyLength);
        // create the menu items
        for (int i = 0; i < historyLength; i++) {
            JMenuItem menuItem = new JMenuItem();
            menuItem.setVisible(false);
            // Each item is bound to a fixed index, so clicking it opens whatever path currently
            // sits at that index, not the path shown when it was built.
            menuItem.addActionListener(new ConfigurationHistoryMenuItemActionListener(i, loader));
            fileHistoryMenuItems.add(menuItem);
        }
        // prepare the separator to be added to the gui
        fileHistorySeperator = new JSeparator();
        fileHistorySeperator.setVisible(false);
    }

    /**
     * Reads the configuration history file and updates {@link #configurationFileHistory} and
     * {@link #fileHistoryMenuItems}.
     */
    public void loadConfigurationFileHistory() {
        // Without a history file the in-memory list is left untouched rather than cleared.
        if (!historyFile.exists()) {
            logger.info("No configuration history found.");
            return;
        }
        configurationFileHistory.clear();
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            fileReader = new FileReader(historyFile);
            bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Null, missing and repeated paths are dropped here, so the save after the loop
                // rewrites the file without them.
                addToEndOfConfigurationFileHistory(line);
            }
            // save configuration to delete missing configuration
            saveConfigurationFileHistory();
        } catch (IOException ioEx) {
            logger.error("Unable to open history file.", ioEx);
        } finally {
            try {
                // Either reader is still null if opening the file failed; catching Exception also
                // covers that case.
                bufferedReader.close();
            } catch (Exception e) {
                // ignore
            }

            try {
                fileReader.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * @param filePath the full file path of the file
     */
    private void addToEndOfConfigurationFileHistory(String filePath) {
        // Null or nonexistent paths are ignored; all earlier copies are removed so each path
        // appears once.
        if (filePath == null || !new File(filePath).exists()) {
            return;
        }
        // remove possible duplications
        while (configurationFileHistory.remove(filePath)) {;
        }
        // add to end
        configurationFileHistory.addLast(filePath);
        // remove from end
        while (configurationFileHistory.size() > Math.max(historyLength, 10)) {
            // The list keeps up to max(historyLength, 10) entries, so with historyLength 4 up to
            // 10 paths are stored and saved but only the first 4 get menu items.
            configurationFileHistory.removeLast();
        }
        // update the menu
        updateConfigurationHistoryMenu();
    }

    /**
     * @param filePath the full file path of the file
     */
    public void addToFrontOfConfigurationFileHistory(String filePath) {
        // Same rules as adding to the end, but the path becomes entry 0 and the history is saved
        // at once.
        if (filePath == null || !new File(filePath).exists()) {
            return;
        }
        // remove possible duplications
        while (configurationFileHistory.remove(filePath)) {;
        }
        // add to front
        configurationFileHistory.addFirst(filePath);
        // remove from end
        while (configurationFileHistory.size() > Math.max(historyLength, 10)) {
            configurationFileHistory.removeLast();
        }

        saveConfigurationFileHistory();
        updateConfigurationHistoryMenu();
    }

    /**
     * Saves {@link #configurationFileHistory} to the history file.
     */
    public void saveConfigurationFileHistory() {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            // false truncates the file, so it always holds exactly the current list, one path per
            // line.
            fileWriter = new FileWriter(historyFile, false);
            bufferedWriter = new BufferedWriter(fileWriter);
            for (String configurationFile : configurationFileHistory) {
                bufferedWriter.write(configurationFile);
                bufferedWriter.newLine();
            }
        } catch (IOException ioEx) {
            logger.error("Unable to write history file.", ioEx);
        } finally {
            try {
                bufferedWriter.close();
            } catch (Exception e) {
                // ignore
            }

            try {
                fileWriter.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /** Updates the menu items {@link #fileHistoryMenuItems} and the separator. */
    private void updateConfigurationHistoryMenu() {
        if (configurationFileHistory.size() > 0) {
            fileHistorySeperator.setVisible(true);
        } else {
            fileHistorySeperator.setVisible(false);
        }
        for (int i = 0; i < fileHistoryMenuItems.size(); i++) {
            JMenuItem menuItem = fileHistoryMenuItems.get(i);
            if (i < configurationFileHistory.size()) {
                String configuration = configurationFileHistory.get(i);
                // Labels are numbered from 1 and show only the file name, e.g. "/cfg/run.xml" at
                // index 0 becomes "1. run.xml".
                menuItem.setText((i + 1) + ". " + (new File(configuration)).getName());
                menuItem.setVisible(true);
            } else {
                menuItem.setVisible(false);
            }
        }
    }

    /**
     * Reopens the history entry at a fixed menu position, or drops it if the file has disappeared.
     */
    public class ConfigurationHistoryMenuItemActionListener implements ActionListener {
        private final int position;
        private final PropertyLoader loader;

        public ConfigurationHistoryMenuItemActionListener(int position, PropertyLoader loader) {
            this.position = position;
            this.loader = loader;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Items are only visible while their index is below the list size, so a click from the
            // menu finds an entry here.
            String file = configurationFileHistory.get(position);
            if (new File(file).exists()) {
                // Moving the entry to the front renumbers the menu and rewrites the file before
                // the properties are loaded.
                addToFrontOfConfigurationFileHistory(file);
                loader.loadProperties(file);
            } else {
                JOptionPane.showMessageDialog(null, "File does not exist: " + file,
                        "Error loading properties", JOptionPane.ERROR_MESSAGE);
                // Removing the stale path shifts later entries up one slot, and their labels
                // follow after the menu update.
                configurationFileHistory.remove(file);
                saveConfigurationFileHistory();
                updateConfigurationHistoryMenu();
            }
        }
    }

    public interface PropertyLoader {
        public void loadProperties(String fileToOpen);
    }
}
