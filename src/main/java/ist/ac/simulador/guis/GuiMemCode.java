package ist.ac.simulador.guis;

import ist.ac.simulador.application.ISimulatorOrchestrator;
import ist.ac.simulador.modules.ICpuCisc;
import ist.ac.simulador.modules.IMemDefinition;
import ist.ac.simulador.nucleo.IBreakpoint;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Code view of a memory that a CPU without its own window executes: the disassembly of the
 * loaded code, with the current instruction highlighted and breakpoints toggled by a click on a
 * row, and the table of the code's symbols.
 */
public class GuiMemCode extends JPanel {

    private IMemDefinition mem;
    private ICpuCisc cpu;
    private ISimulatorOrchestrator simulator = null;

    private CpuTableModel codeModel;
    private SymbolTableModel symbolModel;
    /** Rows with a breakpoint (row to BreakPointAt) and the row of the current IP. */
    private Hashtable[] coloredRows = { new Hashtable(), new Hashtable() };

    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTable tCode;
    private JTable tSymbols;

    public GuiMemCode(IMemDefinition mem, ICpuCisc cpu) {
        this.mem = mem;
        this.cpu = cpu;
        codeModel = new CpuTableModel(mem, cpu.getParser().getInstruction());
        symbolModel = new SymbolTableModel(mem);
        initComponents();
    }

    /** The breakpoints go to this simulator's list. */
    public void setSimulator(ISimulatorOrchestrator simulator) {
        this.simulator = simulator;
    }

    /**
     * Forgets the code, whose memory a reset clears, and takes this view's breakpoints out of the
     * simulator's list, since their rows are gone.
     */
    public void reset() {
        // The breakpoints leave the simulator's list before the map that holds them is cleared.
        // Clearing the map first would leave them in the list with no row to remove them from.
        if (simulator != null)
            for (Enumeration e = coloredRows[0].elements(); e.hasMoreElements();)
                simulator.getBreakPointListModel().removeElement(e.nextElement());
        coloredRows[0].clear();
        coloredRows[1].clear();
        codeModel.reset();
        codeModel.fireTableDataChanged();
        symbolModel.reset();
        symbolModel.fireTableDataChanged();
    }

    /**
     * Loads a file made by the assembler into memory and shows its code and symbols. The file is a
     * byte 2 and then blocks of little-endian 16-bit words: base address, length, address of the
     * first instruction, the symbol count and for each symbol its address, name length and name
     * (a word per character), then the block's contents.
     */
    public void reload(File file) {
        reset();
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                if (in.read() != 2)
                    throw new IOException(file + ": not a file made by the assembler");
                // One table serves all blocks, so each block's code and symbols are shown with the
                // names of the blocks before it too.
                Hashtable symbols = new Hashtable();
                // Blocks follow one another until the stream has no more bytes. A block cut short
                // ends in an EOFException, shown as an error, with the earlier blocks already
                // written.
                while (in.available() > 0) {
                    int base = word(in), length = word(in), start = word(in);
                    for (int n = word(in); n > 0; n--) {
                        long address = word(in);
                        char[] name = new char[word(in)];
                        for (int i = 0; i < name.length; i++)
                            name[i] = (char) word(in);
                        symbols.put(new Long(address), new String(name));
                    }
                    // Memory here is addressed by word: a block of length 3 at base 0x100 fills
                    // 0x100, 0x101 and 0x102.
                    for (int i = 0; i < length; i++)
                        mem.setValueAt(base + i, word(in));
                    // Data ahead of the first instruction is not disassembled.
                    codeModel.update(start, base + length - 1, symbols, null, null);
                    symbolModel.update(base, base + length - 1, symbols);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
        }
        // This runs even after an error, so the view shows whichever blocks were loaded.
        wake();
    }

    /**
     * The low byte comes first, so the bytes 0x34 then 0x12 give 0x1234. The end of the stream in
     * either byte leaves the high byte at -1, so it throws.
     */
    private int word(InputStream in) throws IOException {
        int low = in.read(), high = in.read();
        if (high < 0)
            throw new EOFException();
        return low | (high << 8);
    }

    /** Highlights the instruction at the CPU's IP and rereads the symbols' values. */
    public void wake() {
        coloredRows[1].clear();
        // This is -1 when the IP is outside the disassembled code, and then no row is highlighted.
        int row = (int) codeModel.getRowForAddress(cpu.getIP());
        if (row != -1) {
            coloredRows[1].put(new Integer(row), new Integer(row));
            tCode.scrollRectToVisible(tCode.getCellRect(row, 0, true));
        }
        symbolModel.fireTableDataChanged();
        tCode.repaint();
    }

    /**
     * Stops when the CPU starts fetching the instruction at address. It fires once per fetch, so
     * a run resumed there goes on.
     */
    class BreakPointAt implements IBreakpoint {
        int address;
        boolean wasOn = false;

        public BreakPointAt(int address) {
            this.address = address;
        }

        public boolean isActive() {
            // wasOn is updated on every poll, so only the change to fetching at this address
            // returns true.
            boolean on = cpu.isFetching() && cpu.getIP() == address;
            boolean result = on && !wasOn;
            wasOn = on;
            return result;
        }

        public String toString() {
            return "Break at IP = " + Integer.toHexString(address);
        }
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        tCode = new JTable();
        jScrollPane2 = new JScrollPane();
        tSymbols = new JTable();

        setLayout(new BorderLayout());

        tCode.setModel(codeModel);
        tCode.setDefaultRenderer(Object.class, new ColorRenderer(coloredRows));
        tCode.setPreferredScrollableViewportSize(new Dimension(300, 450));
        tCode.setShowHorizontalLines(false);
        tCode.setShowVerticalLines(false);
        tCode.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tCodeMouseClicked(evt);
            }
        });
        widths(tCode.getColumnModel(), 70, 200);
        jScrollPane1.setViewportView(tCode);
        add(jScrollPane1, BorderLayout.CENTER);

        tSymbols.setModel(symbolModel);
        tSymbols.setPreferredScrollableViewportSize(new Dimension(200, 450));
        tSymbols.setShowHorizontalLines(false);
        tSymbols.setShowVerticalLines(false);
        widths(tSymbols.getColumnModel(), 100, 60);
        jScrollPane2.setViewportView(tSymbols);
        add(jScrollPane2, BorderLayout.EAST);
    }

    /** Column 0 holds the address; columns 1 and 2 get the given widths. */
    private void widths(TableColumnModel columns, int width1, int width2) {
        columns.getColumn(0).setPreferredWidth(40);
        columns.getColumn(0).setMaxWidth(40);
        columns.getColumn(1).setPreferredWidth(width1);
        columns.getColumn(2).setPreferredWidth(width2);
    }

    /** A click on a row adds a breakpoint at its address, or removes the one it has. */
    private void tCodeMouseClicked(MouseEvent evt) {
        int row = tCode.getSelectedRow();
        // Without a simulator there is no list to hold a breakpoint. The row is -1 when nothing is
        // selected.
        if (simulator == null || row < 0)
            return;
        Integer irow = new Integer(row);
        if (coloredRows[0].containsKey(irow))
            simulator.getBreakPointListModel().removeElement(coloredRows[0].remove(irow));
        else {
            // Column 0 holds the row's address in hexadecimal.
            BreakPointAt bp = new BreakPointAt(Integer.parseInt(codeModel.getValueAt(row, 0).toString(), 16));
            simulator.getBreakPointListModel().addElement(bp);
            coloredRows[0].put(irow, bp);
        }
        tCode.repaint();
    }
}
