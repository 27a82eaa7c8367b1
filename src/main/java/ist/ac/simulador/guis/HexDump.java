/*
 * Shows a memory as a 34-column table with an address, sixteen hex cells, a blank separator and
 * sixteen character cells, per word or per byte depending on the model. The constructors build the
 * table and then call reset, which installs a fresh model and reapplies widths and editors. Edits
 * flow through the model into memory, and wake makes the table reread every cell.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.application.ISimulatorOrchestrator;
import ist.ac.simulador.modules.IMemDefinition;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * This class implements a Memory Visualizer/Editor.
 * Each row shows the address, the hexadecimal values and the char values,
 * either per memory word or per byte.
 */
public class HexDump extends JPanel{

    private AbstractTableModel memModel;
	protected IMemDefinition mem;

	protected boolean byteView;
	
	/** Simulator to which this object is associated */
	protected ISimulatorOrchestrator simulator = null;	
	  
	private JScrollPane jScrollPane1;
	private JTable tHexMem;
  
	/** Creates a new instance of HexDump */
	public HexDump(IMemDefinition mem, ISimulatorOrchestrator simulator, boolean byteView){
		this.simulator=simulator;
		this.byteView = byteView;
		this.mem = mem;
		initComponents();
		reset();
	}
  
	/** Creates a new instance of HexDump */
	public HexDump(IMemDefinition mem,ISimulatorOrchestrator simulator){
		this.simulator=simulator;
		byteView = false;
	    	this.mem = mem;
	    	initComponents();
	    	reset();
		this.tHexMem.addMouseListener(new MouseAdapter(){
	    	public void mouseClicked(MouseEvent evt){
			    tHexMemMouseClicked(evt);
	    	}	
		});
  }

  public void reset(){
  	// setModel rebuilds the table's columns from the new model and drops earlier widths and
  	// editors, so columnWidth must run after every model change.
  	tHexMem.setModel(memModel = byteView ?  (AbstractTableModel)
							new MemByteTableModel(mem) : new MemTableModel(mem));
	columnWidth(tHexMem);
	
  }

  private void columnWidth(JTable table) {
    TableColumn column = null;
    WholeHexField hf = null;
    WholeCharField cf = null;
    DefaultCellEditor c,ca;
	// Data bits are divided by four and rounded up, so 16 bits give 4 digits and 10 bits give 2 +
	// 1 = 3; bytes always take 2.
	int maxcharperword = byteView ? 2 : mem.getDataBits() / 4 + ((mem.getDataBits() % 4 == 0) ? 0 : 1); 

    hf = new WholeHexField(0, maxcharperword);
	cf = new WholeCharField(1);
	hf.setHorizontalAlignment(SwingConstants.CENTER);
	cf.setHorizontalAlignment(SwingConstants.CENTER);
	c= new DefaultCellEditor(hf);
	ca=new DefaultCellEditor(cf);
    // Column 0 holds the address, columns 1 to 16 the hex cells at 10 pixels per digit, column 17
    // the separator, and columns 18 to 33 the one-character cells.
    for (int i = 0; i < 34; i++) {
      column = tHexMem.getColumnModel().getColumn(i);
      if(i>16){
      	column.setPreferredWidth(1);
      	column.setMinWidth(1);
      	if (i!=17) column.setCellEditor(ca);
      }else if (i==0){
      	column.setPreferredWidth(40);
      	column.setMinWidth(40);
      } else{
	    column.setPreferredWidth(maxcharperword*10);  	
	    column.setMinWidth(maxcharperword*10);
	    column.setCellEditor(c);
      }	
    }
  }
  
  private void tHexMemMouseClicked(MouseEvent evt){
	if(evt.getClickCount()>=2&&simulator!=null){
      		int row = tHexMem.rowAtPoint(evt.getPoint());
      		int col = tHexMem.columnAtPoint(evt.getPoint());
      		// This returns -1 for the address, separator and character columns, and past the last
      		// address.
      		long address = ((MemTableModel)memModel).getAddressForCell(row, col);

		// address == -1 means that the cell clicked on doesn't point to a valid address
		if(address==-1) return;

		// The root pane's parent is cast to JFrame, so the panel must sit in a JFrame when it is
		// double-clicked.
		GUIMemBreakpoint memBreakpointDialog =
			new GUIMemBreakpoint((JFrame)getRootPane().getParent(), 
			true,simulator.getBreakPointListModel(), mem, address);

		memBreakpointDialog.setVisible(true);
	}
  }

/**
 * Tells the view to repaint its contents.
 */
  public void wake(){
  	memModel.fireTableDataChanged();  	
  }  
  /**
   * Initializes the view
   **/
  private void initComponents(){
	jScrollPane1 = new JScrollPane();
	tHexMem = new JTable();  	

	setLayout(new BorderLayout());

	// Turning auto-resize off keeps the widths set in columnWidth and lets the table scroll
	// sideways.
	tHexMem.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	tHexMem.setCellSelectionEnabled(true);
	tHexMem.setIntercellSpacing(new Dimension(0, 0));
	tHexMem.setPreferredScrollableViewportSize(new Dimension(600, 450));
	tHexMem.setShowHorizontalLines(false);
	tHexMem.setShowVerticalLines(false);
	jScrollPane1.setViewportView(tHexMem);

	add(jScrollPane1, BorderLayout.CENTER);
  }
}
