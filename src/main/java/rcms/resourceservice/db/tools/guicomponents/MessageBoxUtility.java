package rcms.resourceservice.db.tools.guicomponents;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Utility class for MessageBoxes.
 */
public final class MessageBoxUtility {

    /**
     * Number of columns used to display the exception message.
     */
    private final static int columns = 60;
    
    /**
     * Maximum number of rows used to display the exception message.
     */
    private final static int maxRows = 10;

    
    /** 
     * Private constructor.
     */
    private MessageBoxUtility() {
    }
    
    
    /**
     * Displays a message box with an exception's full name and its chain of causes.
     * @param ex Exception.
     * @param title Title.
     */
    public static void displayExceptionMessageBox(Exception ex, String title) {
        // No parent component is given, so the dialog has no owner window, and a null icon lets
        // JOptionPane use the default icon for ERROR_MESSAGE.
        displayExceptionMessageBox(null, ex, title, JOptionPane.ERROR_MESSAGE, null);
    }
   
    /**
     * Displays a message box with an exception's full name and its chain of causes.
     * @param parentComponent Parent component of the message dialog.
     * @param ex Exception.
     * @param title Title.
     * @param messageType Message type. For more information see <code>JoptionPane</code>.
     * @param icon Icon.
     */
    public static void displayExceptionMessageBox(Component parentComponent, Exception ex, String title, 
            int messageType, Icon icon) {
        StringBuffer errorText = new StringBuffer();
        errorText.append("An Exception occured:\n");
        // ex must not be null. toString gives the class name followed by the message, if there is
        // one.
        errorText.append(ex.toString());
        errorText.append('\n');
        
        // Append all causes of the exception, each one indented further.
        Throwable cause = ex.getCause();
        // The first cause is not indented, and each deeper cause gets four more spaces. For
        // example, the third cause in the chain starts with eight spaces.
        int indentation = 0;
        while (cause != null) {
            errorText.append("\n");
            for (int i = 0; i < indentation; i++) {
                errorText.append("    ");
            }
            errorText.append("Caused by: ");
            errorText.append(cause.toString());
            cause = cause.getCause();
            indentation++;
        }
        
        displayMessageBox(parentComponent, errorText.toString(), title, messageType, icon);        
    }
    
    
    /**
     * Displays a message box.
     * @param message Message.
     * @param title Title.
     * @param messageType Message type. For more information see <code>JoptionPane</code>.
     */
    public static void displayMessageBox(String message, String title, int messageType) {
        displayMessageBox(null, message, title, messageType);
    }

    /**
     * Displays a message box.
     * @param parentComponent Parent component of the message dialog.
     * @param message Message.
     * @param title Title.
     * @param messageType Message type. For more information see <code>JoptionPane</code>.
     */
    public static void displayMessageBox(Component parentComponent, String message, String title, int messageType) {
        displayMessageBox(parentComponent, message, title, messageType, null);
    }

    /**
     * Displays a message box.
     * @param parentComponent Parent component of the message dialog.
     * @param message Message.
     * @param title Title.
     * @param messageType Message type. For more information see <code>JoptionPane</code>.
     * @param icon Icon.
     */
    public static void displayMessageBox(final Component parentComponent, final String message, final String title, 
            final int messageType, final Icon icon) {

        /*
         * Since the exception message is displayed in a JTextArea most
         * of the length of the string is wasted. Therefore determine a
         * different number of rows for the text area depending of the
         * length of the message.
         * Add 3 more rows to make the text area fit better to the message.
         * Only use the maximum size if the text is very long.
         */
        int numRows = Math.min(maxRows, message.length() / columns + 3);
        
        // The message must not be null. A 150-character message gives 150/60+3 = 5 rows, and any
        // message of 420 characters or more reaches the 10-row cap. The height is capped, so
        // longer text scrolls vertically.
        final JTextArea errorText = new JTextArea(numRows, columns);
        errorText.setEditable(false);
        errorText.append(message);
        errorText.setLineWrap(true);
        errorText.setWrapStyleWord(true);
        final JScrollPane scrollPane = new JScrollPane(errorText);
        // Line wrap is on and the horizontal bar is never shown. Long lines therefore wrap at word
        // boundaries within the 60 columns instead of widening the dialog.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        Runnable messageBox = new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(parentComponent, scrollPane, title, messageType, icon);
            }
        };
        // The dialog is shown later on the event dispatch thread, so this method returns at once
        // without waiting for the user. The components themselves are built on the calling thread.
        SwingUtilities.invokeLater(messageBox);
        
    }

}
