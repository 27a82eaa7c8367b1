package ist.ac.simulador.assembler;

//~--- classes ----------------------------------------------------------------

/**
 * The types of instructions
 *
 */
public class InstrType

{

    /** an instruction with no extra data added */
    public static final byte FIX = 0x0;

    /** a long instruction (one extra word added) */
    public static final byte LFIX = 0x1;

    /** an extra long instruction (2 word added)) */
    public static final byte XLFIX = 0x2;

    /**
     * an extra extra long instruction
     * (3 word added))
     */
    public static final byte XXLFIX = 0x3;

    /** a register variable  (one byte added)) */
    public static final byte REG = 0x4;

    /** an register or indirect in register  (one byte added)) */
    public static final byte AREG = 0x5;

    /** an Context variable  (one byte added)) */
    public static final byte CTX = 0x6;

    /** an long Context variable  (one byte added)) */
    public static final byte LCTX = 0x7;

    /** an extra long Context variable  (one byte added)) */
    public static final byte XLCTX = 0x8;

    /** an extra extra long Context variable  (one byte added)) */
    public static final byte XXLCTX = 0x9;

    /** a dest Context variable  (one byte added)) */
    public static final byte D_CTX = 0xa;

    /** a dest long Context variable  (one byte added)) */
    public static final byte D_LCTX = 0xb;

    /** a dest extra long Context variable  (one byte added)) */
    public static final byte D_XLCTX = 0xc;
    /**
     * Capacity of storage in entries; push refuses anything past it.
     */
    static final int         MAXSIZE = 64;
    /**
     * At most four items are remembered; further setItem calls are dropped.
     */
    static final int         MAXITEMS = 4;

    //~--- fields ---------------------------------------------------------------

    /** instruction format */
    int[] storage;

    /** next location on storage */
    int index;

    /** next location to read from storage */
    int popindex;

    /** used to determine the number of bytes needed */
    int nibblesToRead;

    /** used to determine end of instruction */
    int outspacecount;

    /** used to mark the items to remember */
    int itemwcount;

    /** used to mark the items to read */
    int itemrcount;

    /** items to remember */
    int[] items;

    /** instruction name */
    public String name;

    public boolean visible;

    //~--- constructors -------------------------------------------------------

    /** Constructor InstrType  */
    public InstrType() {
        this.reset();
    }

    /**
     * Constructor InstrType
     *
     *
     * @param name
     */
    public InstrType(String name) {
        this.name = name;

        this.reset();
    }

    //~--- methods ------------------------------------------------------------

    /**
     * Method size - the size of the instruction block
     *
     *
     * @return the number of displacements
     */
    public int size() {
        return (this.index);
    }

    /**
     * Method outcount - the number of nibbles can be pushed
     *
     *
     * @return outspacecount
     */
    public int outcount() {
        return (this.outspacecount);
    }

    /**
     * Method outspace
     *
     *
     * @param type
     */
    protected void outspace(int type) {
        // Adds output nibbles per entry: 1 for FIX and the short register and context types, 2 for
        // the long forms, 3 for the extra long forms, 4 for XXLFIX. XXLCTX adds nothing. Example:
        // pushing LFIX then REG makes outcount 3.
        switch (type) {
        case FIX :
        case REG :
        case AREG :
        case CTX :
        case D_CTX :
            outspacecount++;

            break;

        case LFIX :
        case LCTX :
        case D_LCTX :
            outspacecount += 2;

            break;

        case XLFIX :
        case XLCTX :
        case D_XLCTX :
            outspacecount += 3;

            break;

        case XXLFIX :
            outspacecount += 4;

            break;
        }
    }

    /**
     * Method push
     *
     *
     * @param type
     *
     * @return true if succeded
     */
    public boolean push(int type) {
        if (index + 1 > MAXSIZE) {
            return (false);
        }

        this.storage[index++] = type;

        this.outspace(type);

        return (true);
    }

    /**
     * Method push
     *
     *
     * @param type
     * @param value
     *
     * @return true if succeed
     */
    public boolean push(int type, int value) {

        // Only the fixed types 0..3 carry a value; they occupy two storage slots, the type
        // followed by the value.
        if (type > 3) {
            return (false);
        }

        if (index + 2 >= MAXSIZE) {
            return (false);
        }

        this.storage[index++] = type;

        this.storage[index++] = value;

        this.outspace(type);

        return (true);
    }

    /**
     * Method popreset - index always on the same place for reading data
     *
     */
    public void popreset() {
        // Rewinds reading only; stored entries, index and items are kept.
        popindex = 0;
        nibblesToRead = 0;
    }

    /**
     * Method reset
     *
     */
    public void reset() {
        popindex      = 0;
        this.index    = 0;
        // Allocates new arrays, so every earlier entry and item is discarded.
        this.storage  = new int[MAXSIZE];
        nibblesToRead = 0;
        outspacecount = 0;

        itemwcount = 0;
        itemrcount = 0;

        items = new int[MAXITEMS];

        // by default the instructions are used in the chaining
        visible = true;
    }

    /**
     * Method pop
     *
     *
     * @return next instruction code
     */
    public int pop() {
        // -1 signals that all stored entries have been read.
        if (popindex >= this.index) {
            return (-1);
        }

        return (this.storage[popindex++]);
    }

    /**
     * Method equals - one Instruction format compared with another
     *
     *
     * @param obj
     *
     * @return true if equal
     */
    public boolean equals(Object obj) {
        if (!this.getClass().isInstance(obj)) {
            return (false);
        }

        InstrType other = (InstrType) obj;

        // Both read cursors are rewound before comparing and again before every return after this
        // point, so equals leaves both at zero.
        this.popreset();
        other.popreset();

        // The loop ends when this side is exhausted or the other runs out first, and in both cases
        // the result is true, so a shorter format that matches a prefix compares equal.
        for (int val, oval; (val = this.pop()) != -1;) {
            if ((oval = other.pop()) == -1) {
                break;
            }

            // skip the fixed types together with their values
            while (((val != -1) && (val <= 3))) {

                val = this.pop();
                val = this.pop();
            }

            while (((oval != -1) && (oval <= 3))) {
                oval = other.pop();
                oval = other.pop();
            }

            if (val != oval) {
                // Differing context types in 6..12 still count as matching, so for example CTX and
                // D_XLCTX compare equal.
                if ((val >= 6) && (val <= 12) && (oval >= 6) && (oval <= 12)) {
                    continue;
                }

                this.popreset();
                other.popreset();

                return (false);
            }
        }

        this.popreset();
        other.popreset();

        return (true);
    }

    /**
     * Method setItem
     *
     *
     * @param value
     */
    public void setItem(int value) {
        // Values past MAXITEMS are silently ignored.
        if (this.itemwcount >= MAXITEMS) {
            return;
        }

        this.items[this.itemwcount++] = value;
    }

    /**
     * Method getItem - gets the next Item
     *
     *
     * @return next Item or -1 if last
     */
    public int getItem() {
        if (this.itemrcount >= this.itemwcount) {
            return (-1);
        }

        return (this.items[this.itemrcount++]);
    }

    /**
     * Method resetItems resets the items
     *
     */
    public void resetItems() {
        // Only the read cursor restarts; the written items remain.
        this.itemrcount = 0;
    }

    /**
     * Method toString
     *
     *
     * @return form converted to string
     */
    public String toString() {
        String toReturn = name;

        for (int i = 0; i < this.index; i++) {
            // Context types print as "_6_", REG and AREG as "_4_" or "_5_", other values as a
            // char, and fixed types skip their value slot. Example: name "MOV" with REG then CTX
            // gives "MOV_4__6_".
            if (this.storage[i] >= 4) {
                if ((this.storage[i] >= 6) && (this.storage[i] <= 12)) {
                    toReturn += "_6_";
                }
                else if ((this.storage[i] == 4) || (this.storage[i] == 5)) {
                    toReturn += "_" + storage[i] + "_";
                } else {
                    toReturn += (char) this.storage[i];
                }
            } else
                i++;
        }

        return (toReturn);
    }
}
