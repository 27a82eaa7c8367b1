package ist.ac.simulador.guis;

import ist.ac.simulador.modules.IMemDefinition;

import javax.swing.table.AbstractTableModel;

/**
 * Word view of a memory, 16 words per row, 34 columns: address, 16 hex cells, separator, 16
 * character cells.
 */
public class MemTableModel extends AbstractTableModel{

	protected final String dot=String.valueOf('.');
	
	protected final int ncols = 16;
	/** Column names values */
	protected String[] columnNames;

	/** Number of rows */
	protected int nrows = 0;	

	protected IMemDefinition mem = null;

	protected long maxword = 0;

	protected long maxaddress = 0;	
    
    protected int maxcharperword = 0;	

    protected int maxcharperaddress = 0;
    
	 /** Creates a new instance of MemTableModel */
    public MemTableModel(IMemDefinition mem){
    	int addressbits = mem.getAddressBits();  	
    	this.mem = mem;
    	maxword = (long) (Math.pow(2, mem.getDataBits()) - 1);
		// Hex digits per word are ceil(dataBits/4): 16 bits give 4, 10 give 3.
		maxcharperword = ((mem.getDataBits() / 4) + ((mem.getDataBits() % 4) == 0 ? 0 : 1)); 	
    	maxaddress = (long) (Math.pow(2, addressbits) - 1);
		long baseAddress = mem.getBaseAddress();		
	    	// Hex digits to print the highest address. With 16 address bits and base 0,
	    	// ceil(log16(65535)) gives 4.
	    	maxcharperaddress = (int) (Math.ceil(
	    		((double) Math.log((double) (maxaddress + baseAddress))) / (Math.log(16))));
	    	// 16 words per row, rounded up. For example, 8 address bits give 256 words, which is
	    	// 16 rows.
	    	nrows = (int) ((maxaddress+1)/16 + (((maxaddress+1)%16 == 0) ? 0 : 1));	    	
	    	columnNames = new String[34];
	    	columnNames[0] = "Address";
	    	for(int i = 0; i < 16; i++){
		    columnNames[i+1] = rightJustify(Integer.toHexString(i), maxcharperword);
		}
		for(int i = 0; i < 17; i++){
		    columnNames[16+i+1] = " ";
		}
  }

    /** Returns name of column <b>col</b> **/
	public String getColumnName(int col) {
        return columnNames[col];
    }

    /** Returns number of rows of memory table. **/
    public int getRowCount() { return nrows; }

    /** Returns number of columns of memory table. **/
    public int getColumnCount() { return 34; }

    /** Returns a value for the cell in position <b>col</b>, <b>row</b> **/
    public Object getValueAt(int row, int col) {
    	if(col == 0){
			return rightJustify(Long.toHexString(row*16 + mem.getBaseAddress()), 
			maxcharperaddress);
		} 
    	if(col < 17){
    		// Cells beyond the last address show blank.
    		if((col - 1 + (row* 16)) > maxaddress) return " ";
    		else return rightJustify(Integer.toHexString((int) (mem.getValueAt(row * 16 +col - 1 + mem.getBaseAddress()))), 
    				maxcharperword);
    	}
    	if(col == 17) return " ";
    	col=col-17;
    	if((col - 1 + (row* 16)) > maxaddress) return " ";
    	else {
    		// Non-printable values show as a dot.
    		char c = (char) mem.getValueAt(row* 16 +col - 1 + mem.getBaseAddress());
    		if (isPrintableAscii(c)) return String.valueOf(c);
    		else return dot;
    		}
    		
	}

		/**
		* If address is referenced to a cell of the HexDump, knowing the row and col
		* corresponding to it we get the address its pointing to
		*
		* @param row number of row
		* @param col number of column
		* @return address in the cell, otherwise returns -1
		*/
		public long getAddressForCell(int row, int col){
			// Only hex columns map to an address. The address column, the separator and the
			// character columns give -1.
			if(col<1||col>16) return -1;
			if((col - 1 + (row* 16)) > maxaddress) return -1;
			return col-1+(row* 16) + mem.getBaseAddress();
		}

		/**
		 * The address and the separator column cannot be edited, anything else can.
		 * @return false if it is the address or the separator column, true in the other case
		 * @param row number of row
		 * @param col number of column
		 */
		public boolean isCellEditable(int row,int col){
			// Character columns are editable as well as hex columns.
			if(col!=0&&col!=17) return true;
			else return false;
		}

		/**
		 * Sets the value at a specific position.
		 * At the end it fires an event for both the cell alterated and the return 
		 * info for the same cell 
		 * @param value new value to be set
		 * @param row row number
		 * @param col column number
		 */
		 public void setValueAt(Object value, int row, int col) {
		 	if(col < 17){
		 		if((col - 1 + (row* 16)) > maxaddress) return;
		 		// An empty or non-hex string makes parseInt throw NumberFormatException.
		 		mem.setValueAt(row * 16 + col - 1 + mem.getBaseAddress(), Integer.parseInt(value.toString(),16)); 
		 	}
		 	else{
		 		col=col-17;
		 		if((col - 1 + (row* 16)) > maxaddress) return;
		 		// Stores the code of the first character. An empty string throws here.
		 		mem.setValueAt(row * 16 + col - 1 + mem.getBaseAddress(), value.toString().charAt(0)); 
		 	}
			fireTableCellUpdated(row, col);
        	fireTableCellUpdated(row, col + 16 + 1);
	}

	/**
	 * Gives a right justified representation of a string with the specified width.
	 * @param text String to justify
	 * @param width desired width
       * @return Justified String
       */

	protected String rightJustify(String text, int width) {
	    	// Pads on the left with zeros and never truncates: "a" at width 4 gives "000A".
	    	for(int i = width - text.length(); i > 0; i--){
	      		text = "0" + text;
		}
	    	return text.toUpperCase();
	}


	/** Indicates if char <b>c</b> is a printable ASCII **/
	protected boolean isPrintableAscii(char c) {
		// Anything that is not an ISO control character counts, so codes above 0x7F are shown too.
		return !Character.isISOControl(c);
	} 


}
