package rcms.resourceservice.db.tools.guicomponents;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

import rcms.common.db.DBConnectorException;
import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.RSConnectorIF;

/**
 * This class creates a frame to show the history of changes of a directory.
 */
public class HistoryFrame extends JFrame implements TableModelListener, ListSelectionListener
{
	private static final long serialVersionUID = -7624325325358431733L;

	private JTable table;
	private JButton jButtonClose;
	private JPanel jPanel1 ;
	private JProgressBar jProgressBar;
	private HistoryTableModel historyTableModel;
	private JScrollPane jScrollPaneTable;
	private JScrollPane jScrollPaneTextAreaComment;
	private JTextArea jTextAreaComment;
	private JPanel jPanelHistory;
	private JButton jButtonCopyTo;
	private JButton jButtonDelete;

	private JPanel jPanelButton;

	
	/**
	 * Kept separate so selection and copy listeners are notified independently.
	 */
	protected EventListenerList versionSelectedListenerList = new EventListenerList();
	protected EventListenerList versionCopiedListenerList = new EventListenerList();

	
	/** the current Directory */
	private Directory dirSelected ; 
	 

	private RSConnectorIF rsConnector;
	
	private static Logger logger = Logger.getRootLogger();
	
	/**
	 * Creates the frame showing the history of the given directory.
	 */
	public HistoryFrame(RSConnectorIF rsConnector, Directory directory) {

		// Must be set before getHistoryTableModel runs, because that method reads rsConnector.
		this.rsConnector = rsConnector;
		
		setTitle("History");
		
		historyTableModel = getHistoryTableModel(directory);

		// Closing releases the frame instead of hiding it; the Close button does the same.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		jPanelHistory = new JPanel();
		GridBagLayout jPanelHistoryLayout = new GridBagLayout();
		// Rows: 0 table, 1 comment, 3 progress bar, 5 history buttons, 7 Close. Rows 2, 4 and 6
		// are 7-pixel spacers.
		jPanelHistoryLayout.rowWeights = new double[] {0.0, 0.1, 0.0, 0.0, 0.0, 0.1, 0.0, 0.1};
		jPanelHistoryLayout.rowHeights = new int[] {314, 20, 7, 25, 7, 20, 7, 7};
		jPanelHistoryLayout.columnWeights = new double[] {0.1};
		jPanelHistoryLayout.columnWidths = new int[] {7};
		jPanelHistory.setLayout(jPanelHistoryLayout);
		getContentPane().add(jPanelHistory, BorderLayout.CENTER);

		table = new JTable(historyTableModel);

		table.getModel().addTableModelListener(this);
		table.getSelectionModel().addListSelectionListener(this);

		// The Directory column is removed from the view only, so the model keeps it at index 2.
		// The view indices of later columns shift down by one: view 0,1,2,3 map to model 0,1,3,4.
		TableColumn column = table.getColumnModel().getColumn(2);
		table.getColumnModel().removeColumn(column);

		column = table.getColumnModel().getColumn(0);
		column.setPreferredWidth(1);

		column = table.getColumnModel().getColumn(1);
		column.setPreferredWidth(1);
		
		// After the removal, view column 3 is the model's "Comment" column, not "Date".
		column = table.getColumnModel().getColumn(3);
		column.setPreferredWidth(150);

		jScrollPaneTable = new JScrollPane();

		jScrollPaneTable.setViewportView(table);
		jPanelHistory.add(jScrollPaneTable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 3, 10), 0, 0));

		jPanelButton = new JPanel();
		GridBagLayout jPanelButtonLayout = new GridBagLayout();
		jPanelButtonLayout.rowWeights = new double[] {0.1, 0.0, 0.1};
		jPanelButtonLayout.rowHeights = new int[] {7, 7, 7};
		jPanelButtonLayout.columnWeights = new double[] {0.0};
		jPanelButtonLayout.columnWidths = new int[] {61};
		jPanelButton.setLayout(jPanelButtonLayout);
		jPanelHistory.add(jPanelButton, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
		jPanelButton.setBorder(BorderFactory.createTitledBorder("Manage history :"));

		jButtonCopyTo = new JButton();
		jPanelButton.add(jButtonCopyTo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jButtonCopyTo.setText("Copy to ...");

		jButtonCopyTo.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) 
			{
				jButtonCopyToActionPerformed(evt);
			}
		});

		jButtonDelete = new JButton();
		jPanelButton.add(jButtonDelete, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jButtonDelete.setText("Delete all after the selected version");
		jButtonDelete.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) 
			{
				jButtonDeleteActionPerformed(evt);
			}
		});
		
		jProgressBar = new JProgressBar();
		// Shown only while versions are being deleted.
		jProgressBar.setVisible(false);
		jPanelHistory.add(jProgressBar, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 100, 0, 100), 0, 0));
		
		
		jPanel1 = new JPanel();
		GridBagLayout jPanel1Layout = new GridBagLayout();
		jPanel1Layout.rowWeights = new double[] {0.1};
		jPanel1Layout.rowHeights = new int[] {7};
		jPanel1Layout.columnWeights = new double[] {0.1};
		jPanel1Layout.columnWidths = new int[] {7};
		jPanel1.setLayout(jPanel1Layout);
		jPanelHistory.add(jPanel1, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		jButtonClose = new JButton();
		jPanel1.add(jButtonClose, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		jButtonClose.setText("Close");

		jButtonClose.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) 
			{
				jButtonCloseActionPerformed(evt);
			}
		});     
	
		jScrollPaneTextAreaComment = new JScrollPane();
		jPanelHistory.add(jScrollPaneTextAreaComment, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
		
		jTextAreaComment = new JTextArea();
		jScrollPaneTextAreaComment.setViewportView(jTextAreaComment);
		jTextAreaComment.setEditable(false);


		// pack lays out the children first; setSize then fixes the final size, which cannot change
		// because the frame is not resizable.
		pack();
		setSize(600, 627);

		// Falls back to row 0 when no row is checked. With an empty history, getValueAt returns
		// null and dirSelected stays null.
		int row = 0;
		for (int i=0 ; i<historyTableModel.getRowCount() ; i++){
			Boolean bool = (Boolean) historyTableModel.getValueAt(i, 0);
			if (bool == true){
				row = i;
				break;
			}
		}

		dirSelected = (Directory) historyTableModel.getValueAt(row, 2) ;
	}


	/**
	 * Get the history of the directory and returns it as a JTable Model.
	 * 
	 * @param dirSelected Is a Directory for which we want to get the history.
	 *
	 * @return Return the history of the directory as a JTable model.
	 */
	private HistoryTableModel getHistoryTableModel(Directory dirSelected){
		HistoryTableModel tableHistoryModel = null;
		List versions = null;
		try {
			versions = rsConnector.getVersionsForDirectory(dirSelected);
		} catch (DBConnectorException e) {
			logger.error("Problem in getHistoryTableModel : ", e);
			JOptionPane.showMessageDialog(this, "Can not read the versions of the directory", "Error", JOptionPane.ERROR_MESSAGE);
			// On a read failure the table is built from an empty list, so the frame opens with no
			// rows.
			versions = new Vector<Directory>();
		} 

		if (versions != null)   {
			tableHistoryModel = new HistoryTableModel();

			for (int i = 0; i < versions.size(); i++) 
			{
				Directory dir = (Directory) versions.get(i);
				if(dir != null){
					// The checked row is chosen by list position: version n sits at index n-1,
					// e.g. version 3 at index 2. Null entries are skipped but still count toward
					// the index.
					if (i == dirSelected.getVersion() - 1){
						tableHistoryModel.addRow(true, dir);
					}else{
						tableHistoryModel.addRow(false, dir);
					}
				}
			}
		}
		return tableHistoryModel ; 

	}
	

	/**
	 * This method is called when data in a table's model changes.
	 * 
	 * @param e Describes the change that has been made to the table's model.
	 */
	public void tableChanged(TableModelEvent e) {

		int row = e.getFirstRow();
		int column = e.getColumn();

		// Only the check box column reacts. fireTableDataChanged after a delete reports column
		// ALL_COLUMNS (-1), so it does not re-run this logic.
		if (column == 0){			
			// if one row is checked then 
			// the others rows must be not checked.
			for (int i=0 ; i<historyTableModel.getRowCount() ; i++){
				
				// setValueAt fires fireTableCellUpdated on column 0, which would re-enter
				// tableChanged without end. The listener is detached around each write to prevent
				// this.
				table.getModel().removeTableModelListener(this);
				if (i == row){
					historyTableModel.setValueAt(new Boolean(true), i, 0);
				}
				else{
					historyTableModel.setValueAt(new Boolean(false), i, 0);
				}
				table.getModel().addTableModelListener(this);
			}

			// Updated before notifying, so listeners that call getDirectorySelected see the newly
			// checked version.
			dirSelected = (Directory) historyTableModel.getValueAt(row, 2) ;

			fireNewVersionSelected() ;
		}
	}


	/**
	 * This method is called when the table's row selection changes;
	 * it shows the comment of the selected version.
	 * 
	 * @param e Describes the selection change.
	 */
	public void valueChanged(ListSelectionEvent e){

		// Assumes the JTable's default selection model, which is a DefaultListSelectionModel.
		DefaultListSelectionModel  defaultListSelectionModel = (DefaultListSelectionModel) e.getSource();
		
		// The anchor is -1 when nothing has been selected yet.
		if(defaultListSelectionModel.getAnchorSelectionIndex()>-1){

			// Column 4 is a model index (Comment), so the hidden view column does not affect it.
			Object data = table.getModel().getValueAt(defaultListSelectionModel.getAnchorSelectionIndex(), 4);
			
			// A null comment leaves the previously shown text in place.
			if(data != null){
				jTextAreaComment.setText(data.toString());
			}
		}

	}

	/**
	 * Adds an <code>HistoryFrameVersionSelectedListener</code> to the HistoryFrame.
	 *
	 * @param l the <code>HistoryFrameVersionSelectedListener</code> to be added
	 */
	public void addHistoryFrameVersionSelectedListener(HistoryFrameVersionSelectedListener l) {
		versionSelectedListenerList.add(HistoryFrameVersionSelectedListener.class, l);
	}

	/**
	 * Removes an <code>HistoryFrameVersionSelectedListener</code> from the HistoryFrame.
	 *
	 * @param l the listener to be removed
	 */
	public void removeHistoryFrameVersionSelectedListener(HistoryFrameVersionSelectedListener l) {
		versionSelectedListenerList.remove(HistoryFrameVersionSelectedListener.class, l);
	}

	/**
	 * Notify the <code>HistoryFrameVersionSelectedListener</code>.
	 */
	public void fireNewVersionSelected() {
		// Guaranteed to return a non-null array
		Object[] listeners = versionSelectedListenerList.getListeners(HistoryFrameVersionSelectedListener.class);
		// The frame itself is the event source.
		EventObject event = new EventObject(this);
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-1; i>=0; i-=1) {
			((HistoryFrameVersionSelectedListener)listeners[i]).newVersionSelected(event);
		}
	}

	/**
	 * Adds an <code>HistoryFrameVersionCopiedListener</code> to the HistoryFrame.
	 *
	 * @param l the <code>HistoryFrameVersionCopiedListener</code> to be added
	 */
	public void addHistoryFrameVersionCopiedListener(HistoryFrameVersionCopiedListener l) {
		versionCopiedListenerList.add(HistoryFrameVersionCopiedListener.class, l);
	}

	/**
	 * Removes an <code>HistoryFrameVersionCopiedListener</code> from the HistoryFrame.
	 *
	 * @param l the listener to be removed
	 */
	public void removeHistoryFrameVersionCopiedListener(HistoryFrameVersionCopiedListener l) {
		versionCopiedListenerList.remove(HistoryFrameVersionCopiedListener.class, l);
	}

	/**
	 * Notify the <code>HistoryFrameVersionCopiedListener</code>.
	 */
	protected void fireNewVersionCopied() {
		// Guaranteed to return a non-null array
		Object[] listeners = versionCopiedListenerList.getListeners(HistoryFrameVersionCopiedListener.class);
		// The frame itself is the event source, so listeners can call getDirectorySelected on it.
		EventObject event = new EventObject(this);
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-1; i>=0; i-=1) {
			((HistoryFrameVersionCopiedListener)listeners[i]).versionCopied(event);
		}
	}


	/**
	 * Retuns the selected Directory.
	 *
	 * @return the selected Directory
	 */
	public Directory getDirectorySelected() {
		// May be null when the history is empty.
		return dirSelected;
	}


	/**
	 * This method is executed when a "Copy To ..." button is pressed.
	 * 
	 * @param evt Describes an ActionEvent.
	 */
	private void jButtonCopyToActionPerformed(java.awt.event.ActionEvent evt) 
	{
		// Copies whichever version is currently checked.
		CopyFrame copyFrame = new CopyFrame(rsConnector, dirSelected); 
		copyFrame.addCopyFrameVersionCopiedListener(new CopyFrame.CopyFrameVersionCopiedListener(){
			public void versionCopied(EventObject e){
				copyFrameVersionCopied(e);
			}
		});

		copyFrame.setVisible(true);
	}


	/**
	 * This method is executed when a version has been copied.
	 * 
	 * @param e Describes an EventObject.
	 */
	public void copyFrameVersionCopied(EventObject e) {
		// Relays the CopyFrame's copy event to this frame's own listeners.
		fireNewVersionCopied();
	}


	/**
	 * This method is executed when a "Delete" button is pressed.
	 * 
	 * @param evt Describes an ActionEvent.
	 */
	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) 
	{		
		// The database removal runs off the event dispatch thread so the frame stays responsive.
		ThreadDeleteVersion threadDeleteVersion = new ThreadDeleteVersion(this);
		threadDeleteVersion.start();
	}

	/**
	 * This method is executed when the "Close" button is pressed.
	 * 
	 * @param evt Describes an ActionEvent.
	 */
	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) 
	{
		this.dispose();
	}


	/**
	 * A class that represents the table Model used to show the
	 *                database history of a directory.
	 */
	public class HistoryTableModel extends AbstractTableModel {
		
		private static final long serialVersionUID = 1L;

		private String[] columnNames = {" ", "Version", "Directory", "Date", "Comment"};
		private Vector<Vector<Object>> data = new Vector<Vector<Object>>(); 

		/**
		 * Constructor of HistoryTableModel
		 */
		public HistoryTableModel(){
		}

		
		/**
		 * Returns the number of colmun.
		 * 
		 * @return Returns the number of colmun.
		 */
		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * Returns the number of row.
		 * 
		 * @return Returns the number of row.
		 */
		public int getRowCount() {
			return data.size();
		}

		/**
		 * Returns the name of the colmun.
		 * 
		 * @return Returns the name of the colmun.
		 */
		public String getColumnName(int col) {
			return columnNames[col];
		}

		/**
		 * Returns the value positionned a specific row and colmun.
		 * 
		 * @param row Is an integer.
		 * @param col Is an integer.
		 * 
		 * @return Returns the value of the cell, or null if out of range.
		 */
		public Object getValueAt(int row, int col) {
			
			Vector vectorRow = null;
			
			//Test if row is in an allowed range
			if( row < data.size() ){
				vectorRow = (Vector) data.elementAt(row);
				//Test if col is in an allowed range
				if(col<vectorRow.size()){
					return vectorRow.elementAt(col);
				}
				else{
					return null;
				}
			}
			else{
				return null;
			}
			
		}

		/**
		 * Returns the clss of object.
		 * 
		 * @param c Is an integer.
		 * 
		 * @return Returns the clss of object.
		 */
		public Class<?> getColumnClass(int c) {
			// Type is taken from row 0. Column 0 holds a Boolean, so the JTable renders it as a
			// check box.
			return getValueAt(0, c).getClass();
		}

		/**
		 * Returns true if the cell (row,col) is editable.
		 * 
		 * @param row Is an integer.
		 * @param col Is an integer.
		 * 
		 * @return Returns true if the cell (row,col) is editable.
		 */
		public boolean isCellEditable(int row, int col) {
			//Note that the data/cell address is constant,
			//no matter where the cell appears onscreen.
			if (col > 0) {
				return false;
			}else{
				return true;
			}
		}

		/**
		 * Set a value to the cell positionned at the intersection
		 * of the given row and column.
		 * 
		 * @param value Is an Object.
		 * @param row Is an integer.
		 * @param col Is an integer.
		 */
		public void setValueAt(Object value, int row, int col) {
			
			Vector<Object> vectorRow = null;
			
			// Out-of-range writes are ignored and fire no event.
			if( row < data.size() ){
				vectorRow = data.elementAt(row);
				//Test if col is in an allowed range
				if(col<vectorRow.size()){
					vectorRow.setElementAt(value, col);
					fireTableCellUpdated(row, col);
				}
			}

		}

		/**
		 * Adds a new row.
		 * 
		 * @param current Indicate if the version is the current.
		 * @param dir Is the directory.
		 */
		public void addRow(boolean current, Directory dir){ 

			Vector<Object> row = new Vector<Object>();
			row.add( new Boolean(current));
			// Version is stored as text, not as a number.
			row.add( dir.getVersion() + "");
			row.add( dir );
			row.add( dir.getModificationDate().toString() );
			row.add( dir.getVersionComment() );

			data.add(row);
		}
		
		/**
		 * Remove a row.
		 */
		public void removeRow(int row){
			// Fires no event; the caller must notify the table.
			data.remove(row);
		}
		
	}



	/**
	 * Class used to delete the versions after the selected one in a 
	 * separate Thread.
	 */
	public class ThreadDeleteVersion extends Thread {

		private JFrame frame = null ; 
		protected boolean done ;

		/**
		 * Constructor
		 * 
		 * @param frame Is the parent frame. 
		 */
		public ThreadDeleteVersion(JFrame frame){

			this.frame = frame ;
			done = false ; 
		}


		/**
		 * Run the thread.
		 */
		public void run() {
			// Runs at most once: done is set at the end of the first pass.
			while(!done){
				
				int row = 0;
				for (int i=0 ; i<historyTableModel.getRowCount() ; i++){
					Boolean bool = (Boolean) historyTableModel.getValueAt(i, 0);
					if (bool == true){
						row = i;
						break;
					}
				}
				
				// When the checked row is the last one, there is nothing after it to delete.
				if( row == historyTableModel.getRowCount()-1){
					JOptionPane.showMessageDialog(frame, "No version to delete", "Info", JOptionPane.INFORMATION_MESSAGE);
				}
				else{
					boolean anyDeleted = false ;
					// row+1 is shown as the version number, following the index = version-1 rule
					// used when the rows were built.
					int result = JOptionPane.showConfirmDialog(frame, "Are you sure you want to delete all after the version " + (row+1) + " ?");
					// YES_OPTION and OK_OPTION share the same value, so answering "Yes" proceeds.
					if(result == JOptionPane.OK_OPTION){
						
						// display the progress bar
						SwingUtilities.invokeLater(() -> {
						jProgressBar.setVisible(true);
						jProgressBar.setIndeterminate(true);
						jProgressBar.setString("Delete ...");
						jProgressBar.setStringPainted(true);
						});
						
						
						// the rows from max on are still in the database
						int max = historyTableModel.getRowCount();
						for (int i=row+1 ; i<historyTableModel.getRowCount() ; i++){
							Directory dir = (Directory) historyTableModel.getValueAt(i, 2);
							try {
								if(rsConnector.removeDirectory(dir)){
									anyDeleted = true ;
								}else{
									JOptionPane.showMessageDialog(frame, "Can not delete a directory", "Error", JOptionPane.ERROR_MESSAGE);
									// Stops at the first failure, so only rows before i leave the
									// table.
									max = i ;
									break ;
								}
							} catch (DBConnectorException e) {
								logger.error("Problem in jButtonDeleteActionPerformed : Can not delete a directory", e);
								JOptionPane.showMessageDialog(frame, "Can not delete a directory", "Error", JOptionPane.ERROR_MESSAGE);
								max = i ;
								break ;
							}
						}
						// Final copies are needed for the lambda below.
						final int deleted = max, selected = row ;
						// If nothing was deleted, the table is left untouched.
						if(anyDeleted){
							SwingUtilities.invokeLater(() -> {
							// Removes from the highest index down so earlier indices do not shift.
							// Example: row=1, max=5 removes rows 4, 3, 2.
							for (int i=deleted-1 ; i>selected ; i--){
								historyTableModel.removeRow(i);
							}
							// removeRow fires no event, so the table is told once after all
							// removals.
							historyTableModel.fireTableDataChanged();
							});
						}
						
						
						// hide the progress bar
						SwingUtilities.invokeLater(() -> {
						jProgressBar.setVisible(false);
						jProgressBar.setIndeterminate(false);
						});
	
					}
				}
				this.done = true;
			}
		}

		/**
		 * Test if the Thread is done.
		 */
		public boolean isDone(){
			return done;
		}
	}
	

	/**
	 * The interface to implement in order to receive 
	 * the <code>HistoryFrameVersionSelectedEvent</code> events.
	 */
	public interface HistoryFrameVersionSelectedListener extends EventListener{
		/**
		 * Notify that a new version has been selected.
		 * 
		 * @param e Describes an EventObject.
		 */
		void newVersionSelected(EventObject e);
	}

	/**
	 * The interface to implement in order to receive 
	 * the <code>HistoryFrameVersionCopiedEvent</code> events.
	 */
	public interface HistoryFrameVersionCopiedListener extends EventListener{
		/**
		 * Notify that a version has been copied.
		 * 
		 * @param e Describes an EventObject.
		 */
		void versionCopied(EventObject e);
	}


}
