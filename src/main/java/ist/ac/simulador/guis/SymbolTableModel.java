package ist.ac.simulador.guis;

import ist.ac.simulador.modules.IMemDefinition;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing symbols with their addresses and memory values.
 */
public class SymbolTableModel extends AbstractTableModel{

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

        public String getValue(){
            // Read from memory each time the cell is painted, so it follows memory changes.
            // Printed as unpadded lowercase hex.
            return Long.toHexString(mem.getValueAt(address));
        }
    }

    private Vector code=null;
    private int maxcharperaddress=0;
    private long memsize=0;
    private IMemDefinition mem;

   public SymbolTableModel(IMemDefinition mem){
      this.mem=mem;
      memsize=(long)Math.pow(2,mem.getAddressBits());
      long baseAddress = mem.getBaseAddress();
      // Hex digits for the highest address. With 16 address bits and base 0 this gives 4.
      maxcharperaddress=(int) (Math.ceil( ((double)Math.log(memsize-1+baseAddress)) / (Math.log(16))));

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
		if(row>=getRowCount())return "";	
		switch(col){
		case 0:return ((SymbolPair)code.get(row)).getAddress();		
		case 1:return ((SymbolPair)code.get(row)).getSymbol();
		case 2:return ((SymbolPair)code.get(row)).getValue();
                default: return  "";
		}
	}
	
	/* Returns the number of rows.  */
	public int getRowCount(){
		int x=code.size();
		return x;
	}
	
    /* Returns the number of columns.  */
    public int getColumnCount(){ return 3;}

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
     * Adds the symbols found between two addresses, limited to the memory range.
     * @param firstAddress first address to look up
     * @param lastAddress last address to look up
     * @param symbolTable symbols keyed by address
     */	
    public void update(long firstAddress,long lastAddress,Hashtable symbolTable){
		long baseAddress = mem.getBaseAddress();
		// Clamps the range to the memory. With base 0x100 and 8 address bits, only 0x100..0x1FF
		// are scanned.
		if(firstAddress< baseAddress) firstAddress = baseAddress;
		if(lastAddress > (baseAddress + memsize -1)) 
			lastAddress = (baseAddress + memsize -1);
		// An empty range adds nothing and fires no event.
		if(lastAddress <firstAddress) return;
		Object symbol;
		
		// Every address in the range is probed with a Long key, so only symbols stored under Long
		// keys are found. Rows are appended to those already listed.
		for(long i=firstAddress;i<=lastAddress;i++)
			if((symbol=symbolTable.get(new Long(i)))!=null)
				code.add(new SymbolPair(i,symbol.toString()));
		
        fireTableDataChanged();
    }
}
