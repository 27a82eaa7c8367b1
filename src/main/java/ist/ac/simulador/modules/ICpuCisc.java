/*
 * Lists what the simulator needs from a CISC processor module: access to its registers, stack and
 * instruction pointers and flags, its assembler parser and clock input, its start and interrupt
 * base addresses, and reset.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.assembler.IParser;
import ist.ac.simulador.nucleo.SInPort;

/**
 * Common interface to CISC processors
 */
public interface ICpuCisc {
    IParser getParser();

    int getIP();

    int getSP();

    int getREG(int i);

    void setIP(int value);

    void setSP(int value);

    void setREG(int i, int value);

    int getFlags();

    void setFlags(int flags);

    void setFlag(int flag);

    void resetFlag(int flag);

    boolean isFetching();

    SInPort getClock();

    int getStartAddress();

    int getIntBase();

    void reset();

    boolean hasDebgInterface();
}
