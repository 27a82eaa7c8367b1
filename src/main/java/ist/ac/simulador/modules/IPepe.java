package ist.ac.simulador.modules;

/**
 * Interface to methods and variables that can be accessed on Pepe.
 */
public interface IPepe extends ICpuCisc {
    int getUSP();

    int getSSP();

    int getEIS();

    void setUSP(int usp);

    void setSSP(int ssp);

    int getAddressBits();

    int getDataBits();

    boolean isWritingCode();

    /**
     * Puts assembled words into memory from the given address onward. Crepe does this over the
     * serial link.
     */
    void writeThisCode(int[] mem, int address);

    boolean isOn(int address);

    int getPointer();

    int getAuxReg(int i);

    void setAuxReg(int i, int value);

    void setClockState(boolean active);

    void setStartClock();
}
