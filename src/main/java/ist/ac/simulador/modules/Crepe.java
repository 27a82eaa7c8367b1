/*
 * Acts as a Pepe CPU module whose program runs on a separate board, reached over the serial port
 * COM1 at 9600 baud. The constructor opens the link and requires a "hello" reply. After that, each
 * update() sends "step" and "send cpu" and reads back three text lines that refresh the register
 * fields the IPepe getters report. writeThisCode loads program words into the board's memory, and
 * reset() sends "reset cpu". Most setters do nothing or throw, so register values change only
 * through update().
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.assembler.IParser;
import ist.ac.simulador.assembler.pepe.pepas;
import ist.ac.simulador.guis.GuiPepe;
import ist.ac.simulador.nucleo.SEdgeTriggerPort;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;

import java.io.IOException;

/**
 * Class for the Crepe CPU on the ARM board
 */
public class Crepe extends SModule implements IPepe {
    /**
     * Sizes of the reg and auxreg arrays that update() fills.
     */
    protected final int NREGS = 16;
    protected final int NAREGS = 16;

    /**
     * Indexes into reg: getSP reads reg[SP] and getFlags reads reg[RE].
     */
    protected final int RL = 11;
    protected final int SP = 12;
    protected final int RE = 13;

    
    protected SInPort clock;

    protected int[] reg = new int[NREGS];
    protected int[] auxreg = new int[NAREGS];
    
    /**
     * Last values parsed from the board; they stay 0 until the first update() that gets a reply.
     */
    protected Integer pc = new Integer(0);
    protected Integer ssp = new Integer(0);
    protected Integer usp = new Integer(0);
    protected Integer eis = new Integer(0);
    
    private CrepeConnection crepeConnection;
    
    public Crepe(String s, String config) throws SException {
        super("Crepe" + s, config);
        // Avoids a doubled prefix: s = "Crepe1" gives the name "Crepe1" rather than "CrepeCrepe1".
        if (s.startsWith("Crepe")) {
            setName(s);
        }
        GuiPepe gui = new GuiPepe();

        // Runs while crepeConnection is still null, so the constructor sends no "reset cpu".
        reset();

        try {
            gui.setBaseElement(this);
            setGUI(gui);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        crepeConnection = new CrepeConnection("COM1",9600);
        crepeConnection.openConnection();
        //Say hello to the Crepe
        crepeConnection.sendLine("hello");
        String rcvd = "";
        try {
            // A timeout and a wrong reply both end in the catch below, because
            // CrepeConnectionTimeout and the exception thrown here are both
            // CrepeConnectionException.
            rcvd = crepeConnection.recvLine();
            if(!rcvd.equals("hello")) {
                throw new CrepeConnectionException("Problem talking to Crepe on ARM");
            }
        }
        catch (CrepeConnectionException e)
        {
            //if no response is received then close the connection to fully shut 
            //the module down 
            crepeConnection.close();
            throw new CrepeConnectionException("Problem talking to Crepe On ARM");
        }
    }

    @Override
    public void setPorts() throws SException {
        addPort(clock =
                new SEdgeTriggerPort("Clock", 1));
    }

    @Override
    public void update() throws SException {
        System.out.println("update");
        // The reply to "send cpu" is read as three space-separated lines: "pc ssp usp eis", then
        // the general registers, then the auxiliary registers.
        crepeConnection.sendLine("step");
        crepeConnection.sendLine("send cpu");
        
        String mainRegisterLine="";
        String registersLine="";
        String auxRegistersLine="";
        
        try
        {
            mainRegisterLine = crepeConnection.recvLine();
            registersLine = crepeConnection.recvLine();
            auxRegistersLine = crepeConnection.recvLine();
        }
        catch(CrepeConnectionTimeout e)
        {
            //Crepe has probably been halted to stop it from running 
            //return immediately because Crepe won't send data anyway 
            System.out.println("Timeout from Crepe");
            // On timeout, the register values parsed earlier stay in place.
            return;
        }
        String[] values = mainRegisterLine.split(" ");    
        if(values.length<4)
            throw new CrepeConnectionException(mainRegisterLine+" - Crepe didn't send enough values. Please check connection.");
        // Fields are parsed as decimal; a non-numeric field throws NumberFormatException.
        pc = new Integer(values[0]);
        ssp = new Integer(values[1]);
        usp = new Integer(values[2]);
        eis = new Integer(values[3]);
        values = registersLine.split(" ");
        // Fills reg from index 0 with as many values as the line holds; later entries keep their
        // old values.
        for(int i=0; i<values.length;i++){
            reg[i] = Integer.valueOf(values[i]);
            
        }
        values = auxRegistersLine.split(" ");
        for(int i=0; i<values.length;i++){
            auxreg[i] = Integer.valueOf(values[i]);
            
        }
        
    }
    public void setAuxReg(int i, int value) {
        // Indexes outside 0..15 are ignored, and the stored value keeps only its low 16 bits, e.g.
        // 0x12345 becomes 0x2345.
        if ((i>=0) && (i<NAREGS))
            auxreg[i] = value & 0xFFFF;
    }

    public int getAuxReg(int i) {
        // Indexes of 16 or more read as 0.
        if (i>=NAREGS)
            return 0;
        else
            return auxreg[i];
    }

    public int getUSP() {
        return usp;
    }

    public int getSSP() {
        return ssp;
    }

    public int getEIS() {
        return eis;
    }

    public void setUSP(int usp) {
        throw new RuntimeException("Not Implemented!");
    }

    public void setSSP(int ssp) {
         throw new RuntimeException("Not Implemented!");
    }

    public int getAddressBits() {
        return 16;
    }

    public int getDataBits() {
        return 16;
    }

    public boolean isWritingCode() {
        return false;
    }

    public void writeThisCode(int[] mem, int address) {
        // Sends an empty line first, then a command with a NUL separator, the byte count and the
        // start address. For a 3-word program at address 256, "6 256" follows the NUL, and then
        // the six raw bytes.
        crepeConnection.sendLine("");
        crepeConnection.sendLine("load memory"+'\0'+(mem.length*2)+" "+address);
        try {
            crepeConnection.sendData(mem);
        } catch (IOException e) {
           e.printStackTrace();
        }
    }

    public IParser getParser() {
        return new pepas();
    }

    public int getIP() {
        return pc;
    }

    public int getPointer() {
        return getEIS();
    }

    public int getSP() {
        return reg[SP];
    }

    public int getREG(int i) {
        return reg[i];
    }

    public void setIP(int value) {
    }

    public void setSP(int value) {
    }

    public void setREG(int i, int value) {
    }

    public int getFlags() {
        return reg[RE];
    }

    public void setFlags(int flags) {
    }

    public void setFlag(int flag) {
    }

    public void resetFlag(int flag) {
    }

    public boolean isFetching() {
        return true;
    }

    public boolean isOn(int address) {
        return true;
    }

    public SInPort getClock() {
        return clock;
    }

    public int getStartAddress() {
        return 0;
    }

    public int getIntBase() {
        return 0;
    }

    @Override
    public void reset() {
        super.reset();
        // The GUI is not yet set when the constructor calls reset(), hence the null check.
        if(getGUI() != null) ((Gui) getGUI()).reset();
        if(crepeConnection != null) crepeConnection.sendLine("reset cpu");
    }

    public boolean hasDebgInterface() {
        System.out.println("hasdebginterface");
        return false;
    }

    public void setClockState(boolean state) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setStartClock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
