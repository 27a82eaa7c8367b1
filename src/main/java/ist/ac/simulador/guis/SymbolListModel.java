package ist.ac.simulador.guis;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing symbols with their addresses.
 */
public class SymbolListModel extends AbstractTableModel{

    private class SymbolPair{
        long address;
        String symbol;

        public SymbolPair(long a,String s){
            address=a;
            symbol=s;
        }

        public String getAddress(){
            return rightJustify(Long.toHexString(address),maxcharperaddress);
        }

        public String getSymbol(){
            return symbol;
        }
    }

    private Vector code=null;
    private int maxcharperaddress=0;
    private long memsize=0;

   public SymbolListModel(int nAddressBits,int nDataBits){
       memsize=(long)Math.pow(2,nAddressBits);
       // Digits are counted with log base nDataBits. With 16 address bits and 16 data bits this
       // gives ceil(log16(65535)) = 4.
       maxcharperaddress=(int) (Math.ceil( ((double)Math.log(memsize-1)) / (Math.log(nDataBits))));

    code=new Vector();
   }

   public void reset(){
       code=new Vector();
   }

    public boolean isCellEditable(int row, int col){
      return false;}  
    public String getColumnName(int col){
     return "";
    }
  
	public Object getValueAt(int row,int col){
		// Rows past the list give an empty string instead of failing.
		if(row>=getRowCount())return "";	
		switch(col){
		case 0:return ((SymbolPair)code.get(row)).getAddress();
		case 1:return ((SymbolPair)code.get(row)).getSymbol();
                default: return  "";
		}
	}
	
	/* Returns the number of rows.  */
	public int getRowCount(){
		int x=code.size();
		return x;
	}
	
    /* Returns the number of columns.  */
    public int getColumnCount(){ return 2;}

	/**
	 * Gives a right justified representation of a string with the specified width.
	 * @param text String to justify
	 * @param width desired width
	 * @return Justified String
	 */
	
	private String rightJustify(String text, int width) {
			for(int i = width - text.length(); i > 0; i--){
		  		text = "0" + text;
			}
			return text.toUpperCase();
	}

    /**
     * Adds the symbols of the table to the view.
     * @param symbolTable symbols keyed by address
     */	
    public void update(Hashtable symbolTable){
        // Keys and values are walked in two parallel enumerations, so each pair relies on keys()
        // and elements() visiting the table in the same order.
        Enumeration symbols=symbolTable.elements();
        Enumeration keys=symbolTable.keys();

        // Keys must be Integer, or the cast throws. Rows are appended; only reset clears them.
        while(symbols.hasMoreElements())
            code.add(new SymbolPair(((Integer)keys.nextElement()).intValue(),symbols.nextElement().toString()));

        fireTableDataChanged();
        // The structure event makes JTable rebuild its columns from getColumnCount.
        fireTableStructureChanged();
		fireTableRowsInserted(0,getRowCount());
    }
    /**
     * Same behaviour as update: appends every pair and fires the same events.
     */
    public void updateNew(Hashtable symbolTable){
        Enumeration symbols=symbolTable.elements();
        Enumeration keys=symbolTable.keys();

        while(symbols.hasMoreElements())
		code.add(new SymbolPair( ((Integer)keys.nextElement()).intValue(), symbols.nextElement().toString()));        
        fireTableDataChanged();
        fireTableStructureChanged();
        fireTableRowsInserted(0,getRowCount());
    }
}
