package ist.ac.simulador.guis;

import ist.ac.simulador.assembler.IInstruction;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Contains the models associated to the instruction memory
 */
public class CpuCodeModel extends AbstractTableModel {    
    // The actual code has contiguous chunks of instructions, so we
    // use each individual chunk in a MemChunk object   
    private Vector code = null;
    /**
     * Width used to zero-pad every address shown in column 0. Longer hex strings are shown
     * unpadded.
     */
    private int maxcharperaddress=0;
    // The size of each word in bytes
    private int wordsize;
    // Memory size (instruction memory)
    private int memsize=0;
    /**
     * Set by update. mem[0] holds the word at update's firstAddress, and each later index is one
     * word further.
     */
    private int[] mem;
    
    // Template version of the class (the specific instructions are created at runtime)
    private IInstruction instModel;

    /**
     * Constructor for the CpuCodeModel class
     * @param nAddressBits number of bits of the address space
     * @param nDataBits word length
     */
    public CpuCodeModel(int nAddressBits, int nDataBits, IInstruction instModel) {
    	mem = mem;
        // Number of addressable units, e.g. 16 address bits give 65536.
        memsize=(int)Math.pow(2,nAddressBits);
        // The logarithm is taken in base nDataBits. With 16 address bits and 16 data bits,
        // log16(65535) is just under 4, so addresses get 4 characters.
        maxcharperaddress=(int)Math.ceil(Math.log(memsize-1)/Math.log(nDataBits));
        // Bytes per word, e.g. 16 data bits give 2. Widths under 8 bits give 0.
        wordsize=nDataBits/8;
        
        code = new Vector();
        
        this.instModel = instModel;        
    }
    
    /**
     * Drops all chunks. No table event is fired here.
     */
    public void reset(){
    	code = new Vector();
    }

    /**
     * Modified Vector which allows removeRange
     */
    private class MutableVector extends Vector {
        /**
         * Vector.removeRange is protected, and this override only widens its access.
         */
        public void removeRange(int b,int e) {
            super.removeRange(b,e);
        }
    }
    /**
     * Contiguous chunk of code
     */
    private class MemChunk {
        /**
         * Assigned by updateRows, so it is only meaningful after the chunk has been inserted and
         * rows recomputed.
         */
        public int firstRow=0;
        public int numberOfRows;
        public int firstAddress=0;
        public int lastAddress=0;
        MutableVector contents = null;

        /** 
         * Constructor for the chunk
         * @param inst list of instructions within the chunk
         */
        public MemChunk(MutableVector inst) {
            // inst must hold at least one instruction, since element 0 gives the first address.
            numberOfRows=inst.size(); // Total rows this chunk occupies
            firstAddress=(int)((IInstruction)inst.get(0)).address(); // First address in the chunk
            IInstruction lastInst=((IInstruction)inst.get(inst.size()-1));
            // Last address covered, counting the data word of a two-word instruction: a two-word
            // instruction at 0x20 gives 0x21.
            lastAddress=(int)lastInst.address()+lastInst.nWords()-1;
            contents=inst;            
        }
        /**
         * Checks if the chunk contains a given row
         * @param row the row to test
         */
        public boolean containsRow(int row) {
            // Half-open range: firstRow is inside, and firstRow+numberOfRows is the first row of
            // whatever follows.
            return row<firstRow+numberOfRows && row>=firstRow;
        }
        /**
         * Checks if the chunk contains a given address
         * @param address to test
         */
        public boolean containsAddress(int address) {
            // Both ends are inclusive.
            return address<=lastAddress && address>=firstAddress;                
        }
        /**
         * returns the instruction that should be shown at some row
         * @param the row number to test
         */
        public String getInstForRow(int row) {            
            if(contents==null)
                return "NOP";
            // row must satisfy containsRow, otherwise Vector.get throws
            // ArrayIndexOutOfBoundsException.
            return contents.get(row-firstRow).toString();
        }       

        /**
         * returns the address for a given row
         * @param the row to test
         */
        public String getAddressForRow(int row) {
            int address=(contents==null)?firstAddress+row-firstRow:(int)((IInstruction)contents.get(row-firstRow)).address();
            return rightJustify(Integer.toHexString(address),maxcharperaddress);
        }        
        /**
         * returns the label for a given row
         * @param the row to test
         */
        public String getLabelForRow(int row) {
            if(contents==null)
                return "";
            return ((IInstruction)contents.get(row-firstRow)).getLabel();
        }
        
        /**
         * returns the row for a given address
         * @param the address to test
         */
        public int getRowForAddress(int address,int precision) {
            if(contents==null)
                return firstRow+address-firstAddress;
            // Need to find the real row
            int addressForRow=0;
            int row;
            // Stops at the first instruction at or above address. If there is none, row ends at
            // contents.size().
            for(row=0;row<contents.size();row++) {
                addressForRow=(int)((IInstruction)contents.get(row)).address();
                if (addressForRow>=address)
                    break;
            }
            // A negative precision maps an address inside an instruction, such as its data word,
            // to that instruction. With 0, as the outer getRowForAddress passes, it maps to the
            // next one.
            if(addressForRow!=address && precision<0) {
                row--; // Previous instruction is selected
                
            }
            return firstRow+row;            
        }        
        /**
         * Checks if the address range of another chunk intersects the range of this chunk
         * @param mchunk the chunk to be tested
         */
        private boolean isRangeOcuppiedBy(MemChunk mchunk) {
            //       New mchunk starts after first contained in this chunk and finishes before last contained in this
            return ((mchunk.firstAddress<=firstAddress || lastAddress>=mchunk.firstAddress)
                    // Or contained chunk is earlier than first contained in this chunk so if the end of the 
                    // new chunk is within this address space is also intersected
                    && (firstAddress<=mchunk.firstAddress || mchunk.lastAddress>=firstAddress));
       
        }        
    }
    
    /* Methods inherited to TableModel */
    public boolean isCellEditable(int row, int col) {
        return false;   
    }
    
    public String getColumnName(int col) {
        return "";
    }

    /**
     * Returns the value at a given row and column
     * @param row position of the value
     * @param col column of the value
     */
    public Object getValueAt(int row,int col) {
            
        if(row>=getRowCount()) {
            return "";
        }
        int i=0;
        // Chunks are kept sorted by address, so the first chunk starting after row means row lies
        // in the gap before it.
        for (i=0;i<code.size();i++) {
            MemChunk mchunk=((MemChunk)code.get(i));            
            if(mchunk.containsRow(row)) {
                return getValueAt(mchunk,row,col);
            }
            if(mchunk.firstRow>row) {
            	// Gap rows are 2 address units apart, matching the /2 in updateRows, so the two
            	// must change together. Example: firstAddress 0x20, firstRow 5 and row 3 show
            	// address 0x1C.
            	return getValueInVoid(mchunk.firstAddress-2*(mchunk.firstRow-row),col);
            }
        }        
        return "";
    }
    /**
     * Returns the value at a given row and column inside a chunk
     * @param row position of the value
     * @param col column of the value
     */
    private Object getValueAt(MemChunk mchunk,int row,int col) {
        // Column order is address, label, instruction, matching getColumnCount.
        switch(col) {
        case 0:
            return mchunk.getAddressForRow(row);
        case 1:
            return mchunk.getLabelForRow(row);
        case 2:
            return mchunk.getInstForRow(row);
        default:
            return "";
        }       
    }
    /**
     * Returns the value at a given address and column of space outside known territory
     * @param address address of the value
     * @param col column of the value
     */
    private Object getValueInVoid(int address,int col) {
        switch(col) {
        case 0:
            return rightJustify(Integer.toHexString(address),maxcharperaddress);
        case 1:
            return "";
        case 2:
            return "NOP";
        default:
            return "";
        }         
    }
    
    /**
     * returns the number of rows in the table
     */
    public int getRowCount() {
        if(code.size()==0)
            // No code
            return 0;
        // Gap rows are already folded into firstRow, so the end of the last chunk is the total.
        MemChunk lastchunk=((MemChunk)code.get(code.size()-1));
        
        return lastchunk.firstRow+lastchunk.numberOfRows;
    }

    /**
     * returns the number of columns in the model
     */
    public int getColumnCount() {
        return 3;
    }
    
    /**
     * returns the row for a given address
     * @param address to test
     */
    public int getRowForAddress(int address) {
        // Address does not fit the table
        if (address>memsize-1)
            return -1;
        // Table is empty
        if(code.isEmpty())
            return -1;
        // Address smaller than first address
        if(((MemChunk)code.firstElement()).firstAddress>address)
            return -1;
        // Address larger than last
        if(((MemChunk)code.lastElement()).lastAddress<address)
            return -1;
        // Otherwise adress is inside memory or between chunks
        MemChunk mchunk=null;
        // Reached only when address lies between the first chunk's start and the last chunk's end.
        Enumeration eles=code.elements();
        while(eles.hasMoreElements()) {
            mchunk=((MemChunk)eles.nextElement());
            if(mchunk.containsAddress(address)) {
                return mchunk.getRowForAddress(address,0);
            }
            // Counts back one row per address unit from the chunk's first row.
            if (mchunk.firstAddress>address) {
                // Address missing is between chunks
                return mchunk.firstRow-(mchunk.firstAddress-address);
            }
        }     
        // Should never get here
        return 0;
    }
    /**
     * Pads the input string with zeros on the left
     * @param str String to justify
     * @param width width of the final string
     */
    private String rightJustify(String str,int width) {
        // Example: "1a" with width 4 becomes "001A".
        for (int i=width-str.length();i>0;i--)
            str="0"+str;
        
        return str.toUpperCase();
    }
    
    /**
     * Update firstRow in all chunks
     */
    private void updateRows() {
        // Number of rows in chunk and first position (the scroll sends row indexes,
        // chunk needs to translate them into address or instruction)
        Enumeration eles=code.elements();
        MemChunk mchunk=null;
        // Requires at least one chunk, since firstElement throws NoSuchElementException on an
        // empty vector. The first chunk therefore always starts at row 0.
        int nextAddress=((MemChunk)code.firstElement()).firstAddress;
        int i=0;
        while(eles.hasMoreElements()) {
            // Each gap adds (firstAddress-nextAddress)/2 NOP rows, using integer division.
            // Example: a previous last address of 0x0E gives nextAddress 0x10, so a chunk at 0x20
            // gets 8 gap rows. Chunks must be in address order or the gap goes negative.
            mchunk=((MemChunk)eles.nextElement());
            // If spacing between code there should be NOPs
            i+=(mchunk.firstAddress-nextAddress)/2;
            mchunk.firstRow=i;
            // Add the size of this chunk
            i+=mchunk.numberOfRows;
            nextAddress=mchunk.lastAddress+2;
        }     
    }
    
    /**
     * Generates a vector containing all instructions to be stored inside the MutableVector associated
     * to the memory chunk.
     * @param firstAddress first address of the memory space
     * @param codeStart address where the code starts
     * @param lastAddress address of the last instruction
     * @param symbolTable table with all the variables defined in the source code
     * @return a changeable vector with all the instructions
     */
    private MutableVector getInstVectorFor(int firstAddress,int codeStart,int lastAddress, Hashtable symbolTable, Hashtable newInstrTable, Hashtable usageTable) {
        // Each word will be translated to an instruction
        // If the instruction has a long-disposition, we need to find the next position and put
        // the value on the disposition
        // Vector of the instructions that will be loaded on the memory chunk
        MutableVector insts=new MutableVector();
        int rows=0;
        // Indexes are word offsets from firstAddress, with both ends inclusive: firstAddress
        // 0x100, codeStart 0x104 and wordsize 2 start at mem[2].
        for(int i=(codeStart-firstAddress)/wordsize;i<=(lastAddress-firstAddress)/wordsize;i++) {
            int opcode=mem[i];
            
            try {
            	// A fresh instance is created per word by reflection on the template's class,
            	// which therefore needs an accessible no-argument constructor.
            	IInstruction newinst=(IInstruction)instModel.getClass().newInstance();

            	newinst.setOpCode(opcode); // Gets and sets the op code (automatically)
            	if(newinst.nWords()==2) {
            		// A two-word instruction consumes the following word as its data, so the loop
            		// skips that word.
            		int data=mem[++i];
                    // The instruction's address is that of its opcode word, one word before the
                    // data.
                    newinst.setAddress(wordsize*(i-1)+firstAddress);
                    newinst.setData(data);
            	} else {
                    newinst.setAddress(wordsize*i+firstAddress);
            	}
            
            
                newinst.setSymbolTable(symbolTable, newInstrTable, usageTable);

                insts.add(newinst);
            } catch(Exception e) {
                // A failing word is printed and produces no row, and the loop continues.
                System.out.println("Exception: "+e);
            }
            rows++;
        }
        return insts;
    }

    
    /**
     * This function clears all chunks that would be intersected by the new chunk
     * @param newChunk chunk to be inserted
     */
    private void cleanRangeFor(MemChunk newChunk) {
        for(int i=0;i<code.size();i++) {
            // isRangeOcuppiedBy is true when the two inclusive address ranges share an address,
            // including when one ends exactly where the other starts. The test is symmetric.
            if(newChunk.isRangeOcuppiedBy((MemChunk)code.get(i))) {
                // Steps back so the element shifted into slot i is also tested.
                code.remove(i--);
            }
        }
    }
    /**
     * This function inserts the new MemChunk at the right place
     * @param mchunk the chunk to be inserted
     */
    private void insertChunk(MemChunk mchunk) {
        int i;
        for(i=0;i<code.size();i++) {
            MemChunk chk=(MemChunk)code.get(i);
            // Strictly greater, so a chunk with an equal start stays ahead. Overlaps are removed
            // before this, which keeps the vector sorted.
            if(chk.firstAddress>mchunk.firstAddress)
                break;
        }
        code.add(i,mchunk);
    }

    /**
     * updates the model with new instruction parsed
     * @param firstAddress first address of the memory space
     * @param codeStart address where the code starts
     * @param lastAddress address of the last instruction created
     * @param mem contents of the memory
     * @param symbolTable symbol table with all variable definitions in the code
     */
    public void update(int firstAddress,int codeStart,int lastAddress,int[ ] mem,Hashtable symbolTable, Hashtable newInstrTable, Hashtable usageTable) {    	
    	// Stored before the range checks, so the array is replaced even when the update is
    	// rejected.
    	this.mem = mem;
    	
    	// An oversized range is rejected outright rather than clipped.
    	if(lastAddress>memsize-1) {
            // File is too large to fit completely, return;
            return;
        } else if (lastAddress<firstAddress) {
            // Empty range
            return;
        }
        // Instructions can be translated completely
        // Create the corresponding instruction contents

        MutableVector inst=getInstVectorFor(firstAddress,codeStart,lastAddress,symbolTable,newInstrTable,usageTable);
        // MemChunk reads element 0, so an empty instruction list must stop here.
        if(inst.size()==0)
            return;
        MemChunk mchunk=new MemChunk(inst);
        // Clean code where program is partially overwritten
        cleanRangeFor(mchunk);
        
        // Order matters: remove overlapped chunks, insert in address order, recompute rows, then
        // notify the view.
        insertChunk(mchunk);
        updateRows();
        fireTableDataChanged();
        
    }
    
}
