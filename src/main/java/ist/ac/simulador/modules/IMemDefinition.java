/*
 * Exposes a memory's data and address widths, its per-address values, and its base and last
 * addresses, using long for both addresses and values.
 */
package ist.ac.simulador.modules;

/**
 * Interface to get/set basic parameters for memory
 */
public interface IMemDefinition {
    int getDataBits();

    int getAddressBits();

    void setDataBits(int bits);

    void setAddressBits(int bits);

    long getValueAt(long address);

    void setValueAt(long address, long value);

    void setBaseAddress(long address);

    long getBaseAddress();

    long getLastAddress();
}
