package ist.ac.simulador.guis;

import ist.ac.simulador.modules.IMemDefinition;

/**
 * Table model for HexDump class.
 * Memory is considered to have bytes of data 
 */
public class MemByteTableModel extends MemTableModel{

	/**
	 * nbitstoadd is log2 of the bytes per word, and maskbitsadded selects a byte inside a word.
	 */
	protected int nbitstoadd=0;
	protected int maskbitsadded=0;
	
	 /** Creates a new instance of MemByteTableModel */
	public MemByteTableModel(IMemDefinition mem){
		super(mem);
		maxcharperword=2;
		int wordbits = mem.getDataBits()/8;	
		// Counts trailing zero bits of the bytes per word. 32 data bits give 4 bytes, so
		// nbitstoadd is 2 and the mask is 3. With 8 data bits both are 0.
		while((wordbits & 1)==0){wordbits=wordbits>>1;nbitstoadd++;}
		maskbitsadded=(1<<nbitstoadd)-1;
		// The byte address range is the word range times 2^nbitstoadd. For example, 16 address
		// bits with 4-byte words give a last byte offset of 2^18-1.
		maxaddress = (long) (Math.pow(2, mem.getAddressBits() + nbitstoadd) - 1);
		long baseAddress = mem.getBaseAddress();		
	    	maxcharperaddress = (int) (Math.ceil(
	    		((double) Math.log((double) (maxaddress + baseAddress))) / (Math.log(16))));
	    	nrows = (int) ((maxaddress+1)/16 + (((maxaddress+1)%16 == 0) ? 0 : 1));	    	
	    	for(int i = 0; i < 16; i++){
		    columnNames[i+1] = rightJustify(Integer.toHexString(i), maxcharperword);
		}    	
	}

	/**
	 * Gets the byte at <b>add</b> positions of <b>data</b>
	 * @param data data to be acecessed
	 * @param add position
	 */
	protected int getByte(int data,int add){
	  	// Byte 0 is the least significant byte of the word.
	  	return ((data>>(add*8))&255);
	}

	/**
	 * Sets the byte at <b>add</b> positions of <b>data</b> to <b>newdata</b>
	 * @param data data to be acecessed
	 * @param add position
	 * @param newdata data to add
	 */
	protected int setByte(int data,int add,int newdata){
		int nRotBits = (add*8);
		data = (data&~(255<<nRotBits));
		return data|(newdata<<(nRotBits));
	}

	/** Returns a value for the cell in position <b>col</b>, <b>row</b> **/
	public Object getValueAt(int row, int col) {
		if(col == 0){
			return rightJustify(Long.toHexString(row*16 + mem.getBaseAddress()), 
			maxcharperaddress);
		} 
		if(col < 17){
			if((col - 1 + (row* 16)) > maxaddress) return " ";
			else{				
				long address=row* 16  + col - 1 + mem.getBaseAddress();
				int data = (int) mem.getValueAt(address >> nbitstoadd);  // reads the whole word holding the byte
				// Example with 4-byte words: byte address 0x105 is byte 1 of word 0x41.
				return rightJustify(Integer.toHexString(getByte(data,(int) (address&maskbitsadded))), maxcharperword);
			}
		}
		if(col == 17){
			return " ";
		}
		col = col - 17;
		if((col - 1 + (row* 16)) > maxaddress) return " ";
		else {
				long address =row* 16 +col - 1 + mem.getBaseAddress();
				int data = (int) mem.getValueAt(address >> nbitstoadd);  // reads the whole word holding the byte
				char c = (char) getByte(data,(int) (address&maskbitsadded));
				if (isPrintableAscii(c)) return String.valueOf(c);
				else return dot;
		}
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
		int newdata;
		if(col < 17){
			if((col - 1 + (row * 16)) > maxaddress)return;
			newdata = Integer.parseInt(value.toString(),16);
		}
		else{		
			col = col - 17;
			if((col - 1 + (row * 16)) > maxaddress)return;
			newdata=value.toString().charAt(0);
		}
		long address=row * 16 + col - 1 + mem.getBaseAddress();
		// The other bytes of the word are kept, since only the selected byte is replaced before
		// writing back.
		int data = (int)mem.getValueAt(address >> nbitstoadd);  // reads the whole word holding the byte
		data=setByte(data,(int) (address&maskbitsadded),newdata);
		
		mem.setValueAt(address >> nbitstoadd, data);
		// In both branches col is 1..16 here, so this refreshes the hex cell and its character
		// twin.
		fireTableCellUpdated(row, col);
		fireTableCellUpdated(row, col + 16 + 1);
		}
}
