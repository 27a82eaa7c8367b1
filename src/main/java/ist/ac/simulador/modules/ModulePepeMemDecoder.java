package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements a circuit to decode the address bits
 * of PEPE to either the memory or I/O block
 */
public class ModulePepeMemDecoder extends SModule {

    /** First address of the I/O range */
    protected int firstIOAddress;

    /** Last address of the I/O range */
    protected int lastIOAddress;

    protected SInPort addressPort;

    protected SInPort nReadPepe;

    protected SInPort nWritePepe;

    protected SOutPort nReadMem;

    protected SOutPort nWriteMem;

    protected SOutPort nReadIO;

    protected SOutPort nWriteIO;

    protected int delay = 3;

    /**
     * Constructor
     * 
     * @param name
     *            name of the module (format -> PepeDec: <first_io> <last_io>)
     */
    public ModulePepeMemDecoder(final String name, final String config) {
        // A name that already starts with "PepeDec:" replaces the prefixed default.
        super("PepeDec:" + name, config);
        if (name.startsWith("PepeDec:")) {
            setName(name);
        }
    }

    /**
     * Parses the name of the module: first and last I/O addresses in
     * hexadecimal
     * 
     * @param name
     *            name of the module
     */
    @Override
    protected void parseName(final String name) {
        // A single token makes the I/O range one address. Any bad hexadecimal token sets both ends
        // to 0x7FFF; if first is above last, no address decodes to I/O.
        firstIOAddress = 0x7FFF;
        try {
            @SuppressWarnings("unused")
            final Vector<Integer> ios = new Vector<>();
            final StringTokenizer st = new StringTokenizer(name);
            if (st.hasMoreTokens()) {
                firstIOAddress = Integer.parseInt(st.nextToken(), 16);
            }
            if (st.hasMoreTokens()) {
                lastIOAddress = Integer.parseInt(st.nextToken(), 16);
            } else {
                lastIOAddress = firstIOAddress;
            }
        } catch (final NumberFormatException e) {
            lastIOAddress = firstIOAddress = 0x7FFF;
        }
    }

    /**
     * Sets all the ports of the module
     * 
     * @exception SException
     */
    @Override
    public void setPorts() throws SException {
        // The address input is 15 bits wide (8 + 7), so addresses span 0 to 0x7FFF.
        addPort(addressPort = new SInPort("Address", 8 + 7));
        addPort(nReadPepe = new SInPort("nReadPepe", 1));
        addPort(nWritePepe = new SInPort("nWritePepe", 1));
        addPort(nReadMem = new SOutPort("nReadMemory", 1));
        addPort(nWriteMem = new SOutPort("nWriteMemory", 1));
        addPort(nReadIO = new SOutPort("nReadIO", 1));
        addPort(nWriteIO = new SOutPort("nWriteIO", 1));
    }

    /**
     * Routes the read and write signals to the I/O block when the address is
     * in the I/O range, otherwise to the memory
     */
    @Override
    public void update() throws SException {
        final int add = addressPort.getSignalValue();
        // The range is inclusive, e.g. "7F00 7FFF" routes 0x7F00 to 0x7FFF to I/O. The strobes are
        // active low, so the unselected side is held at 1.
        if ((add >= firstIOAddress) && (add <= lastIOAddress)) {
            nReadIO.setDelayedSignalValue(nReadPepe.getSignalValue(), delay);
            nWriteIO.setDelayedSignalValue(nWritePepe.getSignalValue(), delay);
            nReadMem.setDelayedSignalValue(1, delay);
            nWriteMem.setDelayedSignalValue(1, delay);
        } else {
            nReadMem.setDelayedSignalValue(nReadPepe.getSignalValue(), delay);
            nWriteMem.setDelayedSignalValue(nWritePepe.getSignalValue(), delay);
            nReadIO.setDelayedSignalValue(1, delay);
            nWriteIO.setDelayedSignalValue(1, delay);
        }
    }
}
