/*
 * Models a memory-mapped pixel screen as a byte memory bank that forwards each write to a
 * GuiPixelScreen as the new value plus a mask of the bits that changed. parseName takes the row
 * width in bytes and the address size from a name such as "<bytes>x<rest>", then stores config in
 * the form "<bytes>x<NBITS>@<delay>". Changing the width or the address bits rebuilds the GUI
 * through setGui. Accesses use dataBus[0] for even, high bytes and dataBus[1] for odd, low bytes,
 * either one byte at a time or as a whole even-aligned word.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiPixelScreenProperties;
import ist.ac.simulador.guis.GuiPixelScreen;
import ist.ac.simulador.nucleo.SException;

import java.util.StringTokenizer;

/**
 * This class implements a memory mapped pixel screen
 */
public class ModulePixelScreen extends ModuleMemoryBankCsRdWr {

    /* Width of the pixel screen */
    protected int nBytesByRow;

    /**
     * Constructor
     * 
     * @param name
     *            Name of the module
     */
    public ModulePixelScreen(final String name, final String config) {
        super(name.equals("") ? "PixelScreen" : name, config);
    }

    /**
     * Sets the configuration GUI
     */
    @Override
    protected void guiInit() {
        final GuiPixelScreenProperties configGui = new GuiPixelScreenProperties();
        setConfigGui(configGui);
        configGui.setElement(this);
    }

    @Override
    protected void setGui() {
        // The module is reset before the new GuiPixelScreen is attached; any exception while
        // attaching is ignored.
        reset();
        GuiPixelScreen gui;
        gui = new GuiPixelScreen();
        try {
            gui.setBaseElement(this);
            setGUI(gui);
        } catch (final Exception ex) {
        }
    }

    @Override
    public void parseName(final String moduleName) {
        // The name is split on 'x': for example "8x9@3" gives 8 bytes per row and passes "9@3" to
        // the superclass parser. A non-numeric first token makes parseInt throw
        // NumberFormatException out of this method.
        final StringTokenizer st = new StringTokenizer(moduleName, "x");
        if (st.hasMoreTokens()) {
            nBytesByRow = Integer.parseInt(st.nextToken());
        } else {
            nBytesByRow = -1;
        }
        if (st.hasMoreTokens()) {
            super.parseName(st.nextToken());
        } else {
            super.parseName("4@2");
        }
        // A missing width falls back to 2 bytes per row, and more than 10 address bits is cut down
        // to 7.
        if (nBytesByRow < 0) {
            nBytesByRow = 2; // default screen width
        }
        if (NBITS > 10) {
            NBITS = 7; // limit the screen size
        }
        // config is rebuilt in the parsed form, so it also records the defaults chosen above.
        config = nBytesByRow + "x" + NBITS + "@" + delay;
    }

    public int getBytesByRow() {
        return nBytesByRow;
    }

    public void setBytesByRow(final int nBytesPerRow) {
        // Returning when the width is unchanged skips a GUI rebuild.
        if (nBytesByRow == nBytesPerRow) {
            return;
        }
        nBytesByRow = nBytesPerRow;
        config = nBytesPerRow + "x" + NBITS + "@" + delay;
        setGui();
    }

    @Override
    public void setAddressBits(final int nbits) {
        nAddressBits = nbits;
        NBITS = nbits;
        config = nBytesByRow + "x" + NBITS + "@" + delay;
        setGui();
    }

    /**
     * Writes the value in the data bus to the selected memory position
     */
    @Override
    protected void writeData() throws SException {
        final int address = addressBus.getSignalValue();
        // In byte mode the address parity picks the lane: even addresses use dataBus[0] and odd
        // ones use dataBus[1].
        if (byteAddress.getSignalValue() == 1) {
            final int dataL = dataBus[address & 1].getSignalValue();
            // maskL has a 1 in each bit that differs from the stored byte. When it is zero,
            // nothing is stored and the GUI is not notified.
            final int maskL = memoria[address] ^ dataL; // Masks the bits
            // that changed
            if (maskL != 0) {
                memoria[address] = dataL;
                ((GuiPixelScreen) getGUI()).getUpdateByteMsg(address, dataL,
                    maskL).execute(); // inform the GUI
            }
        } else {
            // Word accesses must be even. For example, address 4 with dataBus[0]=0x12 and
            // dataBus[1]=0x34 stores 0x12 at 4 and 0x34 at 5, then sends 0x1234 to the GUI.
            if ((address & 1) != 0) {
                throw new SInvalidAddressException();
            }
            final int dataL = dataBus[1].getSignalValue();
            final int dataH = dataBus[0].getSignalValue();
            final int maskL = memoria[address + 1] ^ dataL; // Masks the bits
            // that changed
            final int maskH = memoria[address] ^ dataH; // Masks the bits that
            // changed
            memoria[address + 1] = dataL;
            memoria[address] = dataH;
            ((GuiPixelScreen) getGUI()).getUpdateWordMsg(address,
                (dataH << 8) | dataL, (maskH << 8) | maskL).execute(); // inform
            // the
            // GUI
        }
    }

    /**
     * Reads the value in the selected memory position to the data bus
     */
    @Override
    protected void readData() throws SException {
        final int address = addressBus.getSignalValue();
        if (byteAddress.getSignalValue() == 1) {
            // The lane is switched to output before its value is driven after readDelay.
            dataBus[address & 1].setModeOutput();
            dataBus[address & 1].setDelayedSignalValue(memoria[address],
                readDelay);
        } else {
            if ((address & 1) != 0) {
                throw new SInvalidAddressException();
            }
            dataBus[0].setModeOutput();
            dataBus[1].setModeOutput();
            dataBus[0].setDelayedSignalValue(memoria[address], readDelay); // high
            dataBus[1].setDelayedSignalValue(memoria[address + 1], readDelay); // low
        }
    }
}
