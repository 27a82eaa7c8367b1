/*
 * Holds the editable PEPE microprogram: for each of MEM_SIZE rows it stores a name, an RTL text
 * and one small integer per control field, kept separately for the two pipe types that
 * config.pipeType() selects. A field is addressed by a (field, family) pair or by a packed index,
 * with the family above the low four bits and the field in them. fieldValues turns each stored
 * integer into text. Fields without a value list store a row number instead, shown as that row's
 * name. load and save use a tab-separated text form, and setValues must supply the configuration
 * before any per-row access.
 */
package ist.ac.simulador.modules.MicroPepe;

import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * PepeMicroCode O código do MicroSequênciador e do caminho de dados da PEPE.
 */
public class PepeMicroCode {
    /**
     * Constants
     */
    static int MEM_SIZE = 256;

    /**
     * Each family is one group of fields; it is the third index of memory and the first of
     * fieldNames, showFieldNames, fieldValues and maxFieldSize.
     */
    static final String[] familyNames = new String[] { "First Tab", "Second Tab" };

    public static final int fOpers = 0;

    public static final int fPath = 0x10;

    public static final int fMemory = 0x10;

    public static final int fAddress = 0x10;

    public static final int fControl = 0x10;

    /**
     * The family is everything above the low four bits, so a family can hold at most 16 fields;
     * SEL_SALTO = 24 gives family 1.
     */
    public static int family(int idx) {
        return idx >> 4;
    }

    /**
     * The low four bits give the field; 24 & 0xF = 8, and fieldNames[1][8] is "SEL_SALTO".
     */
    public static int sign(int idx) {
        return idx & 0xF;
    }

    /**
     * Column order for load and save. The second family has 14 labels but only 13 value lists, so
     * its last field, MICRO_SALTO, holds a row number rather than a choice.
     */
    public static final String[][] fieldNames = new String[][] {
            new String[] { "SEL_A", "REG_A", "PA_A", "SEL_OP_A", "SEL_OP_B", "SEL_CONST", "SEL_C", "REG_C", "PA_C",
                    "ESCR_C", "SEL_BARR_C", },
            new String[] { "OP_ALU", "SEL_RE", "LE_USP", "ESCR_USP", "D_BA", "D_LE", "D_ESCR", "ESCR_REM",
                    "SEL_SALTO", "EXC_FIM", "ESCR_RI", "MAP", "SEL_MICRO_SALTO", "MICRO_SALTO" } };

    /**
     * A false entry gives the field width 0 in setFieldSizes; only the first fieldNames[fa].length
     * entries are read.
     */
    static final boolean[][] showFieldNames = new boolean[][] {
            new boolean[] { true, true, false, true, true, true, true, true, false, true, true },
            new boolean[] { true, true, true, true, true, true, true, true, true, true, true, true, true, true, true } };

    /**
     * First-family indices equal the position in fieldNames[0], since that family is 0.
     */
    public static final int SEL_A = 0;

    public static final int REG_A = 1;

    public static final int PA_A = 2;

    public static final int SEL_OP_A = 3;

    public static final int SEL_OP_B = 4;

    public static final int SEL_CONST = 5;

    public static final int SEL_C = 6;

    public static final int REG_C = 7;

    public static final int PA_C = 8;

    public static final int ESCR_C = 9;

    public static final int SEL_BARR_C = 10;

    /**
     * Second-family indices are 16 plus the position in fieldNames[1]; END_MICRO_SALTO = 29
     * selects field 13, MICRO_SALTO, and EXC_FEITA = 25 selects field 9.
     */
    public static final int OP_ALU = 16;

    public static final int SEL_RE = 17;

    public static final int SEL_LE_USP = 18;

    public static final int SEL_ESCR_USP = 19;

    public static final int D_BA = 20;

    public static final int D_LE = 21;

    public static final int D_ESCR = 22;

    public static final int SEL_SALTO = 24;

    public static final int ESCR_REM = 23;

    public static final int EXC_FEITA = 25;

    public static final int ESCR_RI = 26;

    public static final int MAP = 27;

    public static final int SEL_MICRO_SALTO = 28;

    public static final int END_MICRO_SALTO = 29;

    /**
     * Each constant is the position of its text in the SEL_MICRO_SALTO value list; PC = 7 matches
     * "PC".
     */
    public static final int SEGUE = 0;

    public static final int SALTA = 1;

    public static final int SA0 = 2;

    public static final int nSA0 = 3;

    public static final int SAZ = 4;

    public static final int nSAZ = 5;

    public static final int SAN = 6;

    public static final int PC = 7;

    /**
     * Allowed texts indexed [family][field][value]; a stored integer is the position in its list,
     * and every list ends with a " " entry.
     */
    static final String[][][] fieldValues = new String[][][] {
            new String[][] {
                    new String[] { "RI3_0", "RI7_4", "RI11_8", "REG_A", " " },
                    new String[] { "R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "R9", "R10", "RL", "SP", "RE",
                            "BTE", "TEMP", " " },
                    new String[] { "P", "A", " ", },
                    new String[] { "REG", "PC", " " },
                    new String[] { "REG", "CONST", "EXC", " ", },
                    new String[] { "E4_16", "E4_16S", "E8_16", "E8_16S", "E12_16S", "UM", "DOIS", "QUATRO", " " },
                    new String[] { "RI3_0", "RI7_4", "RI11_8", "REG_C", " " },
                    new String[] { "R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "R9", "R10", "RL", "SP", "RE",
                            "BTE", "TEMP", " " },
                    new String[] { "P", "A", " ", },

                    new String[] { "N√O", "SIM", " " },

                    new String[] { "ALU", "MEM", " " },
            },
            new String[][] {
                    new String[] { "ADD", "ADDC", "SUB", "SUBB", "NEG", "MUL", "DIV", "MOD", "OP_A", "NOT_A", "OP_B",
                            "NOT_B", "LBTOHA", "LBTOLA", "HBTOHA", "HBTOLA", "AND", "OR", "ADD_Bx2", "XOR", "BIT",
                            "SETBIT", "CLRBIT", "CPLBIT", "SHR", "SHL", "SHRA", "", "ROR", "ROL", "RORC", "ROLC", " ", },
                    new String[] { "NADA", "ZNCV", "ZN", "Z", "ZNC", "C", "NPIEDE", "RE_0", " ", },

                    new String[] { "SP", "USP", " " }, new String[] { "SP", "USP", " " },
                    new String[] { "PAL", "BYTE", " " },

                    new String[] { "N√O", "SIM", " " }, new String[] { "N√O", "SIM", " " },
                    new String[] { "N√O", "SIM", " " },

                    new String[] { "SEGUE", "SALTA", "Z", "NZ", "N", "NN", "C", "NC", "P", "NP", "A", "NA", "LT", "LE",
                            "GT", "GE", " " },

                    new String[] { "N√O", "SIM", " " }, new String[] { "N√O", "SIM", " " },
                    new String[] { "N√O", "SIM", " " },

                    new String[] { "SEGUE", "SALTA", "SA0", "nSA0", "SAZ", "nSAZ", "SAN", "PC", " " },
            },
    };

    /**
     * Variables
     */
    IConfiguration config;

    /**
     * Indexed [pipe type][row][family][field]; -1 marks an empty cell.
     */
    int[][][][] memory = new int[2][MEM_SIZE][familyNames.length][32];

    /**
     * Static, so the RTL texts are shared by all instances.
     */
    static String[][] rtl = new String[2][MEM_SIZE];

    static int[][] maxFieldSize = new int[familyNames.length][32];

    /**
     * Row names per pipe type; jump fields store a row number that is turned back into text
     * through this table.
     */
    static String[][] rowname = new String[2][MEM_SIZE];

    /**
     * getAdd4Field leaves this on its last match, so a repeated lookup of the same name succeeds
     * on the first comparison.
     */
    int lastindex = 0;

    public PepeMicroCode() {
        reset();
    }

    /**
     * Only field values are cleared, for both pipe types; the static names and RTL texts stay as
     * they are.
     */
    public void reset() {
        lastindex = 0;
        for (int i = 0; i < MEM_SIZE; i++)
            for (int j = 0; j < familyNames.length; j++)
                for (int n = 0; n < 32; n++) {
                    memory[0][i][j][n] = -1;
                    memory[1][i][j][n] = -1;
                }
    }

    /**
     * A field's width is the widest of its label and its allowed texts as measured by fm. The jump
     * field gets only its label width, and hidden fields get 0.
     */
    public void setFieldSizes(FontMetrics fm) {
        for (int fa = 0; fa < familyNames.length; fa++)
            for (int fi = 0; fi < fieldNames[fa].length; fi++) {
                if (showFieldNames[fa][fi] == false)
                    maxFieldSize[fa][fi] = 0;
                else {
                    maxFieldSize[fa][fi] = fm.stringWidth(fieldNames[fa][fi]);
                    if (fi < fieldValues[fa].length)
                        for (int i = 0; i < fieldValues[fa][fi].length; i++)
                            maxFieldSize[fa][fi] = Math.max(maxFieldSize[fa][fi], fm.stringWidth(fieldValues[fa][fi][i]));
                }
            }
    }

    /**
     * False only for the second family's last field, whose value is a row number.
     */
    public static boolean hasAllowedFields(int field, int family) {
        return (field < fieldValues[family].length);
    }

    public static int getMaxFieldName(int field, int family) {
        return maxFieldSize[family][field];
    }

    public static String[] getFieldAllowedValues(int field, int family) {
        return fieldValues[family][field];
    }

    public static String getFamilyName(int family) {
        return familyNames[family];
    }

    public static int getSize() {
        return MEM_SIZE;
    }

    public static int getNFields(int family) {
        return fieldNames[family].length;
    }

    public static int getNFamilies() {
        return familyNames.length;
    }

    public static String getFieldName(int i, int family) {
        return fieldNames[family][i];
    }

    public static String getFieldName(int index) {
        return (fieldNames[family(index)][sign(index)]);
    }

    /**
     * Negative values, which are empty cells, become " ". Jump-field values are looked up in the
     * first row-name table, and other values index the field's value list.
     */
    public static String value2string(int value, int field, int family) {
        if (value < 0)
            return " ";

        if (hasAllowedFields(field, family) == false)
            return rowname[0][value];

        return fieldValues[family][field][value];
    }

    public static String value2string(int value, int index) {
        if (value < 0)
            return " ";

        if (hasAllowedFields(sign(index), family(index)) == false)
            return rowname[0][value];

        return fieldValues[family(index)][sign(index)][value];
    }

    /**
     * Unlike value2string, a jump-field number is resolved through getNamefor for the current pipe
     * type.
     */
    public String getStringValue(int address, int field, int family) {
        int value = memory[config.pipeType()][address][family][field];
        if ((value >= 0) && (hasAllowedFields(field, family) == false))
            return getNamefor(value);
        return value2string(value, field, family);
    }

    /**
     * The argument order here is (family, field), the reverse of getStringValue.
     */
    public int getIntValue(int address, int family, int field) {
        return memory[config.pipeType()][address][family][field];
    }

    /**
     * Empty text is accepted. For the jump field, the trimmed text must match some row name,
     * ignoring case. For other fields it must equal an allowed text exactly, untrimmed, so " ADD"
     * is rejected even though setStringValue would store it.
     */
    public boolean isStringValidFor(String value, int field, int family) {
        if (value.equals("")) {
            return true;
        }

        if (hasAllowedFields(field, family) == false) {
            for (int i = 0; i < MEM_SIZE; i++) {
                lastindex = (lastindex + i) % MEM_SIZE;

                if ((rowname[config.pipeType()][lastindex] != null)
                        && rowname[config.pipeType()][lastindex].equalsIgnoreCase(value.trim()))
                    return true;
            }
            return false;
        } else {
            for (int i = 0; i < fieldValues[family][field].length; i++)
                if (value.equals(fieldValues[family][field][i]))
                    return true;
            return false;
        }
    }

    /**
     * Blank text clears the cell to -1. Jump-field text becomes the row number from getAdd4Field.
     * Other text is stored as its position in the value list, so "SUB" in OP_ALU stores 2, and
     * text not in the list leaves the cell unchanged.
     */
    public void setStringValue(String value, int field, int address, int family) {
        int j = config.pipeType();

        if (value.trim().equals("")) {
            memory[j][address][family][field] = -1;
            return;
        }

        if (hasAllowedFields(field, family) == false) {
            memory[j][address][family][field] = getAdd4Field(value);
        } else
            for (int i = 0; i < fieldValues[family][field].length; i++)
                if (value.trim().equals(fieldValues[family][field][i])) {
                    memory[j][address][family][field] = i;
                    return;
                }
    }

    /**
     * Circular, case-insensitive search of the current pipe type's row names, starting at
     * lastindex. With lastindex 250 and the name at row 3, rows 250..255 and then 0..3 are tried
     * and 3 is returned. A full miss returns 0, the same as a match at row 0.
     */
    public int getAdd4Field(String fieldName) {
        int i;
        for (i = 0; i < MEM_SIZE; i++) {
            if ((rowname[config.pipeType()][lastindex] != null)
                    && rowname[config.pipeType()][lastindex].equalsIgnoreCase(fieldName.trim()))
                break;

            lastindex = ++lastindex % MEM_SIZE;
        }

        if (i != MEM_SIZE)
            return lastindex;
        else
            return 0;
    }

    /**
     * Missing or empty text is returned as " ", so saved columns are never empty.
     */
    public String getRTLfor(int address) {
        if ((rtl[config.pipeType()][address] != null) && (rtl[config.pipeType()][address].equals("") == false))
            return rtl[config.pipeType()][address];
        else
            return " ";
    }

    public String getNamefor(int address) {
        if ((rowname[config.pipeType()][address] != null) && (rowname[config.pipeType()][address].equals("") == false))
            return rowname[config.pipeType()][address];
        else
            return " ";
    }

    public void setRTLfor(int address, String value) {
        rtl[config.pipeType()][address] = value.trim();
    }

    public void setNamefor(int address, String value) {
        value = value.trim();
        rowname[config.pipeType()][address] = value.trim();
    }

    /**
     * The tokenizer also returns the tab separators. A tab token means an empty field and yields "
     * ". Otherwise the text is returned and the tab after it is consumed, so "A\t\tB" yields "A",
     * " ", "B". When no tokens are left, NoSuchElementException is thrown, which load treats as a
     * missing field.
     */
    protected String getToken(StringTokenizer stoken) throws Exception {

        String t = stoken.nextToken();
        if (t.equals("\t"))
            return " ";

        if (stoken.hasMoreTokens()) {
            String tab = stoken.nextToken();

            if (!tab.equals("\t"))
                throw (new Exception("Unexpected token: " + tab));
        }
        return t;
    }

    /**
     * Carrega um microcódigo. Formatação: NOME RTL CAMPO 1 CAMPO 2 ...
     */
    public void load(BufferedReader br) throws Exception {
        // Load values to a temporary structure.
        String[][][] tmpValues = new String[MEM_SIZE][familyNames.length + 1][128];

        // throw out header
        br.readLine();

        // Reading stops after MEM_SIZE rows, at end of input, or at a line that is empty or starts
        // with ";" once trimmed.
        int address = 0;

        String line;
        while ((address < MEM_SIZE) && (line = br.readLine()) != null) {
            // if it's an empty line, stops reading
            if (line.equals("") || line.trim().startsWith(";"))
                break;

            StringTokenizer stoken = new StringTokenizer(line, "\t", true);

            // Slot 0 holds the name and RTL; a line with only a name gets an empty RTL.
            tmpValues[address][0][0] = getToken(stoken);
            try {
                tmpValues[address][0][1] = getToken(stoken);
            } catch (NoSuchElementException e) {
                tmpValues[address][0][1] = "";
            }

            // Field columns follow in fieldNames order; columns missing at the end of the line
            // become "", which setStringValue stores as an empty cell.
            for (int fa = 0; fa < familyNames.length; fa++)
                for (int fi = 0; fi < fieldNames[fa].length; fi++) {
                    try {
                        tmpValues[address][fa + 1][fi] = getToken(stoken);
                    } catch (NoSuchElementException e) {

                        tmpValues[address][fa + 1][fi] = "";
                    } // pode ficar só o nome
                }
            address++;
        }

        // first, load the row names, because they will be used in validation
        for (int add = 0; add < address; add++) {
            // All names are stored before any field is set, so a jump field may name a later row,
            // since getAdd4Field only finds names already in the table.
            setNamefor(add, tmpValues[add][0][0]);
            setRTLfor(add, tmpValues[add][0][1]);
        }

        for (int add = 0; add < address; add++)
            for (int fa = 0; fa < familyNames.length; fa++)
                for (int fi = 0; fi < fieldNames[fa].length; fi++)
                    setStringValue(tmpValues[add][fa + 1][fi], fi, add, fa); // here the strings are valid

    }

    /**
     * A header line, which load skips, is followed by all MEM_SIZE rows in load's column order.
     * Empty cells are written as " ", which load trims back to empty.
     */
    public void save(File f) throws Exception {
        PrintWriter out = new PrintWriter(new FileOutputStream(f));

        out.print("Name\t");
        out.print("RTL");

        for (int fa = 0; fa < familyNames.length; fa++) {
            for (int fi = 0; fi < fieldNames[fa].length; fi++) {
                out.print("\t" + fieldNames[fa][fi]);
            }
        }
        out.println();
        for (int add = 0; add < MEM_SIZE; add++) {
            out.print(getNamefor(add) + "\t");
            out.print(getRTLfor(add));
            for (int fa = 0; fa < familyNames.length; fa++)
                for (int fi = 0; fi < fieldNames[fa].length; fi++) {
                    out.print("\t" + getStringValue(add, fi, fa));
                }

            out.println();
        }
        out.close();
    }

    /**
     * Pads on the left with zeros and uppercases, so ("1f", 4) gives "001F"; a longer string is
     * only uppercased.
     */
    protected String rightJustify(String str, int width) {
        for (int i = width - str.length(); i > 0; i--)
            str = "0" + str;
        return str.toUpperCase();
    }

    /**
     * Must run before any method that calls config.pipeType(), since config starts as null.
     */
    public void setValues(IConfiguration config) {
        this.config = config;
    }

}
