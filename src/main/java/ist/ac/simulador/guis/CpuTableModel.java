package ist.ac.simulador.guis;

import ist.ac.simulador.assembler.IInstruction;
import ist.ac.simulador.modules.IMemDefinition;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Contains the models associated to the instruction memory
 */
public class CpuTableModel extends AbstractTableModel {    
	// The actual code has contiguous chunks of instructions, so we
    // use each individual chunk in a MemChunk object
	private Vector code = null;
    /**
     * Number of hex digits used to zero-pad addresses in column 0.
     */
    private int maxcharperaddress=0;
    // Memory size
    private long memsize=0;
    // Memory associated to the model
    private IMemDefinition mem;
    
    // Instruction model/template; 
    private IInstruction instModel;
    
    /**
     * Constructor for the CpuTableModel class
     * @param mem memory associated to the assembly
     */
    public CpuTableModel(IMemDefinition mem, IInstruction instModel) {
        
        this.mem=mem;
        // Number of addressable units, e.g. 16 address bits give 65536.
        memsize=(long)Math.pow(2,mem.getAddressBits());
        long baseAddress=mem.getBaseAddress();

        // Hex digits of the highest address, base+memsize-1. 16 bits at base 0 give 4; at base
        // 0x10000 the top address is 0x1FFFF, which gives 5.
        maxcharperaddress=(int)Math.ceil(Math.log(memsize-1L+baseAddress)/Math.log(16));


        code = new Vector();
        
        this.instModel = instModel;
    }
    
    /**
     * Drops all chunks without firing a table event.
     */
    public void reset(){
    	code = new Vector();
    }

    /**
     * Modified Vector which allows removeRange
     */
    private class MutableVector extends Vector {
        public void removeRange(int b,int e) {
            super.removeRange(b,e);
        }
    }
    /**
     * Contiguous chunk of code
     */
    private class MemChunk {
        public int firstRow=0;
        public int numberOfRows;
        public long firstAddress=0L;
        public long lastAddress=0L;
        MutableVector contents = null;

        /** 
         * Constructor for the chunk
         * @param inst list of instructions within the chunk
         */
        public MemChunk(MutableVector inst) {
            numberOfRows=inst.size(); // Total rows this chunk occupies
            firstAddress=((IInstruction)inst.get(0)).address(); // First address in the chunk
            IInstruction lastInst=((IInstruction)inst.get(inst.size()-1));
            // Last address covered, including the data word: a two-word instruction at 0x40 gives
            // 0x41.
            lastAddress=lastInst.address()+lastInst.nWords()-1L;
            contents=inst;
            
        }
        /**
         * Checks if the chunk contains a given row
         * @param row the row to test
         */
        public boolean containsRow(long row) {
            // Half-open: firstRow is inside, and firstRow+numberOfRows is not.
            return row<firstRow+numberOfRows && row>=firstRow;
        }
        /**
         * Checks if the chunk contains a given address
         * @param address to test
         */
        public boolean containsAddress(long address) {
            return address<=lastAddress && address>=firstAddress;                
        }
        /**
         * returns the instruction that should be shown at some row
         * @param the row number to test
         */
        public String getInstForRow(long row) {            
            if(contents==null)
                return "NOP";
            // row must satisfy containsRow, and the offset is narrowed to int for Vector.get.
            return contents.get((int)(row-firstRow)).toString();
        }       

        /**
         * returns the address for a given row
         * @param the row to test
         */
        public String getAddressForRow(long row) {
            long address=(contents==null)?firstAddress+row-firstRow:((IInstruction)contents.get((int)(row-firstRow))).address();
            return rightJustify(Long.toHexString(address),maxcharperaddress);
        }        
        /**
         * returns the label for a given row
         * @param the row to test
         */
        public String getLabelForRow(long row) {
            if(contents==null)
                return "";
            return ((IInstruction)contents.get((int)(row-firstRow))).getLabel();
        }
        
        /**
         * returns the row for a given address
         * @param the address to test
         */
        public long getRowForAddress(long address,int precision) {
            if(contents==null)
                return firstRow+address-firstAddress;
            // Need to find the real row
            long addressForRow=0;
            int row;
            // Stops at the first instruction at or above address. If there is none, row ends at
            // contents.size().
            for(row=0;row<contents.size();row++) {
                addressForRow=((IInstruction)contents.get(row)).address();
                if (addressForRow>=address)
                    break;
            }
            // A negative precision maps an address inside an instruction to that instruction
            // instead of the next one.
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
        // Chunks are sorted by address, so the first chunk starting past row means row is in the
        // gap before it.
        for (i=0;i<code.size();i++) {
            MemChunk mchunk=((MemChunk)code.get(i));            
            if(mchunk.containsRow(row)) {
                return getValueAt(mchunk,row,col);
            }
            if(mchunk.firstRow>row) {
                // Gap rows are one address apart, matching updateRows. Example: firstAddress 0x40,
                // firstRow 10 and row 7 show 0x3D.
                return getValueInVoid(mchunk.firstAddress+row-mchunk.firstRow,col);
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
    private Object getValueInVoid(long address,int col) {
        switch(col) {
        case 0:
            return rightJustify(Long.toHexString(address),maxcharperaddress);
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
    public long getRowForAddress(long address) {
        // Valid addresses run from the base address through base+memsize-1.
        if(address<mem.getBaseAddress() || address>mem.getBaseAddress()+memsize-1L)
            // Requested address does not fit between the limits of the model
            return -1L;
        
        // Table is empty, return -1 so nothing is shown on jumpToPosition
        if(code.isEmpty())
            return -1L;
        // Address smaller than first address
        if(((MemChunk)code.firstElement()).firstAddress>address)
            return -1L;
        // Address larger than last
        if(((MemChunk)code.lastElement()).lastAddress<address)
            return -1L;
        // Otherwise adress is inside memory or between chunks
        MemChunk mchunk=null;
        Enumeration eles=code.elements();
        while(eles.hasMoreElements()) {
            mchunk=((MemChunk)eles.nextElement());
            if(mchunk.containsAddress(address)) {
                // With precision 0, an address inside an instruction maps to the next
                // instruction's row.
                return mchunk.getRowForAddress(address,0);
            }
            // Between chunks, one row per address is counted back from the chunk's first row,
            // consistent with the gap rows.
            if (mchunk.firstAddress>address) {
                // Address missing is between chunks
                return mchunk.firstRow-(mchunk.firstAddress-address);
            }
        }     
        // Should never get here
        return 0L;
    }
    /**
     * Pads the input string with zeros on the left
     * @param str String to justify
     * @param width width of the final string
     */
    private String rightJustify(String str,int width) {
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
        // Requires a non-empty vector, since firstElement throws NoSuchElementException otherwise.
        // The first chunk always starts at row 0.
        long nextAddress=((MemChunk)code.firstElement()).firstAddress;
        int i=0;
        while(eles.hasMoreElements()) {
            mchunk=((MemChunk)eles.nextElement());
            // If spacing between code there should be NOPs
            i+=(int)(mchunk.firstAddress-nextAddress);
            mchunk.firstRow=i;
            // Add the size of this chunk
            i+=mchunk.numberOfRows;
            nextAddress=mchunk.lastAddress+1L;
        }     
    }
    
    /**
     * Generates a vector containing all instructions to be stored inside the MutableVector associated
     * to the memory chunk.
     * @param firstAddress first address of the memory space
     * @param lastAddress address of the last instruction
     * @param symbolTable table with all the variables defined in the source code
     * @return a changeable vector with all the instructions
     */
    private MutableVector getInstVectorFor(long firstAddress,long lastAddress, Hashtable symbolTable, Hashtable newInstrTable, Hashtable usageTable) {
        // Each word will be translated to an instruction
        // If the instruction has a long-disposition, we need to find the next position and put
        // the value on the disposition
        // Vector of the instructions that will be loaded on the memory chunk
        MutableVector insts=new MutableVector();
        // Walks memory addresses directly, one position per word.
        long address=firstAddress;
        long rows=0L;
        while(address<=lastAddress) {
            int opcode=(int)mem.getValueAt(address++);
            
            try {
            	// A fresh instance is created per word by reflection on the template's class,
            	// which needs an accessible no-argument constructor.
            	IInstruction newinst=(IInstruction)instModel.getClass().newInstance();

                newinst.setOpCode(opcode); // Gets and sets the op code (automatically)
                if(newinst.nWords()==2) {
                    // A two-word instruction consumes the next position as its data.
                    long data=mem.getValueAt(address++);
                    // address has been advanced twice, so address-2 is the opcode position: an
                    // opcode at 0x40 leaves address at 0x42. Address and data are narrowed to int.
                    newinst.setAddress((int)(address-2));
                    newinst.setData((int)data);
                } else {
                    newinst.setAddress((int)(address-1));
                }
            
            
                newinst.setSymbolTable(symbolTable, newInstrTable, usageTable);

                insts.add(newinst);
            } catch(Exception e) {
                // A failing word is printed and yields no row, and reading continues.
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
        // isRangeOcuppiedBy is true when the inclusive ranges share an address, touching ends
        // included. The test is symmetric.
        for(int i=0;i<code.size();i++) {
            if(newChunk.isRangeOcuppiedBy((MemChunk)code.get(i))) {
                // Steps back so the element shifted into slot i is not skipped.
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
            // Strictly greater, so a chunk with an equal start stays ahead. Overlaps were removed
            // first, so the vector stays sorted.
            if(chk.firstAddress>mchunk.firstAddress)
                break;
        }
        code.add(i,mchunk);
    }

    /**
     * updates the model with new instruction parsed
     * @param firstAddress first address of the memory space
     * @param lastAddress address of the last instruction created
     * @param symbolTable symbol table with all variable definitions in the code
     */
    public void update(long firstAddress,long lastAddress,Hashtable symbolTable, Hashtable newInstrTable, Hashtable usageTable) {
        long baseAddress=mem.getBaseAddress();
        // The requested range is clipped to the memory's bounds rather than rejected.
        if(firstAddress<baseAddress)
            firstAddress=baseAddress;
        if(lastAddress>baseAddress+memsize-1L)
            lastAddress=baseAddress+memsize-1L;
        if (lastAddress<firstAddress) {
            // Empty range
            return;
        }
        // Instructions can be translated completely
        // Create the corresponding instruction contents

        MutableVector inst=getInstVectorFor(firstAddress,lastAddress,symbolTable,newInstrTable,usageTable);
        // MemChunk needs at least one instruction in inst.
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
