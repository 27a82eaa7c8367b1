/*
 * Simulates a 16-bit processor with byte-addressed memory, four external interrupt lines, four
 * 8-bit parallel ports, two timers and two serial UARTs, and exposes its registers and memory to
 * the debugger and memory views. The simulator calls update: on the first call it drives the idle
 * outputs and arms the clock, and on later clock ticks it advances both timers, runs process for
 * one step, refreshes the ports and clocks both UARTs. process either enters the highest-priority
 * pending exception, pushing RE and pc and jumping through the word table at BTE, or fetches the
 * word at pc and dispatches it by its first opcode field to one of the instruction groups.
 * Hardware sources share state with the CPU through the exceptions bit set and auxiliary registers
 * such as REP, which pins, timers and UARTs set and enabled consumes. Words are stored big-endian
 * as two byte cells.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.assembler.IParser;
import ist.ac.simulador.assembler.pepe.Instruction;
import ist.ac.simulador.assembler.pepe.crepas;
import ist.ac.simulador.guis.GuiCrepe;
import ist.ac.simulador.nucleo.Alarm;
import ist.ac.simulador.nucleo.IAlarmable;
import ist.ac.simulador.nucleo.IPortRun;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SEdgeTriggerPort;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInOutPulledPort;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.SSignalConflictException;

/**
 * Pepe16 Module 
 *  
 */
public class ModuleCrepe extends SModule implements IPepe, IMemDefinition {

	/**
	 * Register numbers inside reg: RL receives the return address of the register-link calls, SP
	 * is the working stack pointer, RE holds the flag bits below and BTE is the base of the
	 * exception vector table; NREGS and NAREGS size reg and auxreg.
	 */
	protected final int NREGS = 16, NAREGS = 16, RL = 11, SP = 12, RE = 13, BTE = 14, TEMP = 15;
	
    //  Internal Registers Numbers
    public final static int  RCN = 0, RCU = 1, RCT = 2, RCP = 3, REP = 4, 
                        	RVT1 = 5, RT1 = 6, RVT2 = 7, 
                            RT2 = 8, RDU1 = 9, RDU2 = 10, RPA = 11, 
                            RPB = 12, RPC = 13, RPD = 14; 

    
    // Machine flags for status register(RE)
    public  final static int fZ = 0x0001;
    public  final static int fN = 0x0002;
    public  final static int fC = 0x0004;
    public  final static int fV = 0x0008;
    public  final static int fA = 0x0010;
    public  final static int fB = 0x0020;
    public  final static int fTV = 0x0040;
    public  final static int fTD = 0x0080;
    /**
     * fIE is the global enable for the four maskable external interrupts; enabled shifts RE right
     * by 9 so fIE0..fIE3 line up with fINT0..fINT3 as per-line enables, e.g. fIE2 0x0800 >> 9 =
     * 0x4 = fINT2.
     */
    public  final static int fIE = 0x0100;
    public  final static int fIE0 = 0x0200, fIE1 = 0x0400, fIE2 = 0x0800, fIE3 = 0x1000;
    public  final static int fDE = 0x2000;
    /**
     * getSP and setSP choose usp when this bit is set in RE and ssp when it is clear.
     */
    public  final static int fNP = 0x4000;
    public  final static int fR = 0x8000;
    /**
     * ANDed with RE this clears fIE, fDE and fNP; exception entry in process and the int
     * instruction in codef clear that same set of bits.
     */
    public	final static int MASK_IE_NP = ~0x6100;
    
    // exceptions
    protected final int NEXCEPTIONS = 20;
    /**
     * Bits of the pending set held in exceptions: the low four are the external interrupts and the
     * only ones removed by masking (fMascarable), and bits 16 to 19 belong to the four parallel
     * ports, PortInterrupt shifting 0x10000 by the port number.
     */
    public  final static int 
    		fINT0 = 0x0001, fINT1 = 0x0002,
			fINT2 = 0x0004, fINT3 = 0x0008, fMascarable = 0x000F, 
    		fEXCESSO = 0x0010, fDIV0 = 0x0020, fSOFTWARE = 0x0040, eSOFTWARE = 0x0006,
    		fCOD_INV = 0x0080, fTEMPO1 = 0x0100, fT1_FIM = 0x0200,
			fCRONO = 0x0400, fTEMPO2 = 0x0800, fRX1_CHEGOU = 0x1000,
			fRX2_CHEGOU = 0x2000, fTX1_FIM = 0x4000, fTX2_FIM = 0x8000,
			fPORTO_A = 0x10000, fPORTO_B = 0x20000, fPORTO_C = 0x40000, fPORTO_D = 0x80000;

            
    /**
     * Each row pairs an exception bit with the vector number that becomes exceptionHandled;
     * enabled scans the rows in order, so earlier rows win when several bits are pending, e.g.
     * with fTEMPO1 and an enabled fINT0 both set, row 0 matches first and vector 6 is taken.
     * Vector n selects the word at BTE + 2n.
     */
    protected final static int prioridades[][] = {
                				{fTEMPO1,6}, {fT1_FIM,7},
								{fTEMPO2,9},{fCRONO,8}, {fINT0,0},
                                {fINT1,1}, {fINT2,2}, {fINT3, -1},
								{fRX1_CHEGOU,10}, {fRX2_CHEGOU,11},
								{fPORTO_A,14}, {fPORTO_B,15},
								{fPORTO_C,16}, {fPORTO_D,17},
								{fTX1_FIM,12}, {fTX2_FIM,13},
								{fEXCESSO,3}, {fDIV0,4}, {fCOD_INV,5},
					};
    
//  activation values
    public  final static int
    			PINT0 = 0x0001, PINT1 = 0x0002, PINT2 = 0x0004,
            	PINT3 = 0x0008, ERX1 = 0x0010, ETX1 = 0x0020,
            	IRX1 = 0x0040, SRX1 = 0x0080, ERX2 = 0x0100,
            	ETX2 = 0x0200, IRX2 = 0x0400, SRX2 = 0x0800,
	            VT1 = 0x1000;

//    Selectors for constant sign extension (see extendsConst)
    protected final int
                        S4 = 1,
                        S8 = 4,
                        F8 = 3,
                        S12 = 5,
                        UN = 0;
//  Total number of bits to represent data
    protected int    nDataBits;
//  Total number of bits to represent memory address
    protected  int nAddressBits;
//  Maximum address and data values, port delays
    protected int MAXADDRESS, MAXDATA, addressDelay = 3, writeDelay = 3;
//  registers. 
    protected int reg[] = new int[NREGS], auxreg[] = new int[NAREGS];
//  memory    
    protected int mem[];
    /**
     * exceptions is the pending set, written by pins, timers, UARTs and faulting instructions and
     * consumed in enabled; exceptionHandled is the vector chosen by enabled; eis keeps the address
     * of the instruction being executed while pc already points past it; ssp and usp are the two
     * stack pointers behind reg[SP].
     */
    protected int exceptions = 0, exceptionHandled, temp, pc, eis, ssp, usp, 
    			  InstructionRegister;
    protected boolean ack_interrup;

//  ports
	protected	SInPort data, inter[], rx1, rx2, clock1, c;
	protected	SOutPort inta, t1, tx1, tx2;
	/**
	 * Current level of the T1 output; update drives it once at start-up and timer 2 in square-wave
	 * mode toggles it.
	 */
	protected	int t1_value;
	/**
	 * PA..PD as pulled bidirectional pins; updatePort reconfigures each one on every tick from two
	 * bits of RCP.
	 */
	protected	SInOutPulledPort ports[];
	/**
	 * Change handlers for the ports, attached to a port only while it is configured in interrupt
	 * mode (RCP value 2).
	 */
	protected	IPortRun portInts[];
	
    protected int opcode;

    /**
     * Drives the CPU clock when an internal clock is selected: perform records the simulation time
     * of the tick, which hasClockChangedToOne compares with the current time.
     */
    protected ClockEvent clockEvent;
    /**
     * Used for the two real-time rates: an Alarm fires it, and it then schedules clockEvent one
     * unit later.
     */
    protected RTClockEvent rtClockEvent;
    
    protected Uart uart1, uart2;

    /**
     * The module name gets a Crepe prefix unless the given name already starts with it. reset runs
     * before setGUI, and failures while attaching the GUI are swallowed so the module still works
     * without one.
     */
    public ModuleCrepe(String name, String config) {
    	
        super("Crepe" + name, config);
        
        if(name!=null&&name.startsWith("Crepe"))setName(name);
        
        GuiCrepe dr = new GuiCrepe();
        
        reset();
        try {
            dr.setBaseElement(this);
            this.setGUI(dr);

        } catch (Exception e) {
        }
    }


    /**
     * Fixes 16-bit data and addresses, so mem has 65536 cells each holding one byte, and registers
     * every pin. Int0..Int3 receive their handler objects here with their line number and PINT
     * mask, while the PortInterrupt handlers are only created and are attached later by
     * updatePort.
     */
    @Override
    public void setPorts() throws SException {
 
        nDataBits = 16;
        nAddressBits = 16;
        MAXADDRESS = (1 << nAddressBits) - 1;
        MAXDATA = (1 << nDataBits) - 1;
        mem = new int[MAXADDRESS + 1];
        
        inter = new SInPort[4];
        ports = new SInOutPulledPort[4];
        portInts = new IPortRun[4];
        addPort(inter[0] = new SInPort("Int0", 1, new interruptControl(0,PINT0))); 	// interrupção externa (1)
        addPort(inter[1] = new SInPort("Int1", 1, new interruptControl(1,PINT1))); 	// interrupção externa (1)
        addPort(inter[2] = new SInPort("Int2", 1, new interruptControl(2,PINT2))); 	// interrupção externa (1)
        addPort(inter[3] = new SInPort("Int3", 1, new interruptControl(3,PINT3))); 	// interrupção externa (1)
        addPort(inta     = new SOutPort("IntAck", 1));
        addPort(t1       = new SOutPort("T1", 1)); 
        // Read as the vector number when an exception is entered with exceptionHandled equal to
        // -1.
        addPort(data   = new SInPort("IntData", 8)); 
        // Acts as the CPU clock only when RCN bits 9..8 are 3; startClock and hasClockChangedToOne
        // check that field.
        addPort(clock1  = new SEdgeTriggerPort("Clock", 1),SPort.Side.LEFT); 
        // Gate input for timer 1 in chronometer mode: the timer counts while it is 1 and raises
        // CRONO when it falls.
        addPort(c  = new SInPort("C", 1),SPort.Side.LEFT); 
        addPort(ports[0] = new SInOutPulledPort("PA", 8 ));
        addPort(ports[1] = new SInOutPulledPort("PB", 8 ));
        addPort(ports[2] = new SInOutPulledPort("PC", 8 ));
        addPort(ports[3] = new SInOutPulledPort("PD", 8 ));
        portInts[0] = new PortInterrupt(0);
        portInts[1] = new PortInterrupt(1);
        portInts[2] = new PortInterrupt(2);
        portInts[3] = new PortInterrupt(3);
        addPort(tx1      = new SOutPort("TX1", 1));
        addPort(rx1      = new SInPort("RX1", 1));
        addPort(tx2      = new SOutPort("TX2", 1));
        addPort(rx2      = new SInPort("RX2", 1));
    }


    /**
     * Returns true for edge mode. E.g. for intNumber 1 the mask is 2 << 2 = 0x08, so RCN = 0x08
     * gives false (level mode) and RCN = 0 gives true.
     */
    protected boolean isFlanc(int intNumber) {
        // RCN holds two bits per external interrupt: bit 2n+1 set means level-triggered, and bit
        // 2n is the polarity (clear means active high). For INT2 the mode bit is 0x20 and the
        // polarity bit 0x10.
        return (auxreg[RCN] & 2 << 2 * intNumber) == 0;
    }

    /**
     * Compares the present level of the line with the active level given by the polarity bit 1 <<
     * 2n: with that bit clear the line is active at 1, with it set at 0. E.g. for INT1 and RCN =
     * 0x04, a level of 0 counts as active.
     */
    protected boolean isActive(int intNumber) throws SSignalConflictException {
        return inter[intNumber].getSignalValue() == ((auxreg[RCN] &
                                                     1 << 2 * intNumber) == 0 ? 1 : 0);
    }
    

    
    /**
     * Same test applied to a value handed in by a pin change handler, without reading the port.
     */
    protected boolean isActive(int intNumber, int signalValue) {
        return signalValue == ((auxreg[RCN] &
                                                     1 << 2 * intNumber) == 0 ? 1 : 0);
    }


	/**
	 * The clock source is instead chosen by RCN bits 9..8 in startClock.
	 */
	@Override
	public void setClockState(boolean state) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setStartClock() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	
    /**
     * Handler bound to an IntN pin: when run receives the active level it records the request both
     * in exceptions and in REP, using the PINT mask, which equals the matching fINT bit (1, 2, 4,
     * 8).
     */
    protected class interruptControl implements IPortRun {

    	int maskInt, intNumber;
    	
    	public interruptControl(int intNumber, int mask){
            maskInt = mask;
            this.intNumber = intNumber;
        }

        @Override
        public void run(int signalValue) {
            if (isActive(intNumber,signalValue)) {
                exceptions |= maskInt;
                auxreg[REP] |= maskInt;
            }
        }
    }
    
    /**
     * Latches the value seen by the port into its data register RPA+n and raises the port's
     * exception bit: port 2 gives 0x10000 << 2 = 0x40000, which is fPORTO_C.
     */
    protected class PortInterrupt implements IPortRun {

    	int maskInt, portNumber;
    	
    	public PortInterrupt(int portNumber){
            this.portNumber = portNumber;
            maskInt = 0x10000 << portNumber;
        }

        @Override
        public void run(int signalValue) {
                auxreg[RPA + portNumber] = signalValue;
                exceptions |= maskInt;
        }
    }


//*************************************Classes com eventos 

    private void rtOnTime(IAlarmable obj, int delay) {
    	
        // Schedules obj through an Alarm after delay instead of through the simulator's onTime.
        Alarm alarm = new Alarm(delay, obj);
        alarm.start();
    }
    
    /**
     * When the alarm fires it hands over to clockEvent one step later, so real-time and simulated
     * clocks both end in the same event.
     */
    class RTClockEvent extends RunningEvent{

        @Override
        protected void perform() {
        	
            onTime(clockEvent, 1);
        }
    }


    class ClockEvent extends RunningEvent {

        /**
         * Stays -1 until the first tick, which is what firstTime reports to update.
         */
        long time = -1;
        
        @Override
        protected void perform() {
            setModified();
            time = fSimulator.getTime();
        }

        /**
         * True only while the simulation time equals that of the last tick, so a tick is seen once
         * per time step.
         */
        public boolean isOn(){
        	
        	return time == fSimulator.getTime();
        }
        
        public boolean firstTime(){
        	
        	return time == -1;
        }
    }

    /**
     * Selects the clock source from RCN bits 9..8: 0 ticks after 80 units of simulator time, 1 and
     * 2 use real-time alarms of 10 and 1000, and 3 schedules nothing because the Clock pin drives
     * the CPU. E.g. RCN = 0x0100 gives (0x100 >> 8) & 3 = 1.
     */
    protected void startClock(){
    	
        switch((auxreg[RCN] >> 8) & 3){
            case 0: onTime(clockEvent, 80);
            break;
            case 1: rtOnTime(rtClockEvent, 10);
            break;
            case 2: rtOnTime(rtClockEvent, 1000);
            break;
            case 3: 
        
            break;
        }
    }
    
    /**
     * In external mode (3) it reports a rising edge on the Clock pin. Otherwise it is true only at
     * the time clockEvent performed; with restart set it also schedules the next tick, so update,
     * which passes true, keeps the clock running while isOn, which passes false, only looks.
     * Signal errors are printed and count as no tick.
     */
    public boolean hasClockChangedToOne(boolean restart) {
    	
        try {
            if (((auxreg[RCN] >> 8) & 3) == 3) {
                return clock1.isChanged() && clock1.getSignalValue() == 1;
            } else {
                
                if(!clockEvent.isOn())return false;

                if (restart)startClock();
                return true;
            }
        } catch (SException ex) {
            System.out.println("pepe : " + ex.toString());
            return false;
        }
    }

    
    
    /**
     * Clears every register, both stack pointers and pc, so execution restarts at address 0 on the
     * supervisor stack; mem is left untouched, so a loaded program survives. Old clock events are
     * disabled before new ones are made so a tick scheduled before the reset does not drive the
     * CPU.
     */
    protected void resetCpu(){
        
        for (int i = 0; i < NREGS; i++) {
        	
            reg[i] = 0;
        }
        for (int i = 0; i < NAREGS; i++) {
        	
            auxreg[i] = 0;
        }
        
        ssp = 0;
        pc = 0;
        eis = 0;
        usp = 0;
        ack_interrup = true;
        
        if(clockEvent != null)clockEvent.disable();
        
        clockEvent = new ClockEvent();
        
        if(rtClockEvent != null)rtClockEvent.disable();
        
        rtClockEvent = new RTClockEvent();
        // auxreg was just cleared, so the RCN clock field is 0 here and the module is always
        // marked modified.
        if(((auxreg[RCN] >> 8) & 3) != 3)setModified();
        
        t1_value = 0;
        // New UARTs set their transmitter-empty bits in REP (0x20 and 0x200), which the loop above
        // had cleared.
        uart1 = new Uart(0, tx1, rx1);
		uart2 = new Uart(1, tx2, rx2);
		crono_active = false;
    }
    
    /**
     * Resets the base module, then the CPU state, and then refreshes the GUI if one is attached.
     */
    @Override
    public void reset() {
        
        super.reset();
        resetCpu();
        
        if (getGUI() != null) {
                
            ((Gui) getGUI()).reset();
        }
    }

    @Override
    public IParser getParser() {
    	
        return new crepas();
    }

    @Override
    public int getIP(){

		return pc;
	}

	@Override
	public int getEIS() {
		return eis;
	}

	@Override
    public int getPointer() {
    	return getIP();
    }

    /**
     * reg[SP] is a working copy; execute reloads it from here before each instruction.
     */
    @Override
    public int getSP() {
        return (reg[RE] & 0x4000) == 0?ssp:usp;
    }

	@Override
	public int getSSP() {
		return ssp;
	}

	@Override
	public int getUSP() {
		return usp;
	}

	
	@Override
	public int getREG(int i) {
		return i >= NREGS ? 0 : reg[i];
	}


	@Override
	public int getAuxReg(int i) {
		// Reading a UART data register through here consumes the received byte and clears its
		// data-ready flag, so the window reads through peekAuxReg.
		if(i>=NAREGS)return 0;
		
		// For RDU1 and RDU2 the register is refreshed from the UART; readByte returns 0 when no
		// byte is waiting, so a second read without new data yields 0.
		switch(i){
		
			case RDU1 : auxreg[i] = uart1.readByte() & MAXDATA; break;
			case RDU2 : auxreg[i] = uart2.readByte() & MAXDATA; break;
		}
		
		return  auxreg[i] & MAXDATA;
	}


    
	/**
	 * The register as it is, without the effects of a read by the program.
	 */
	public int peekAuxReg(int i) {
		return i >= NAREGS ? 0 : auxreg[i] & MAXDATA;
	}

    @Override
    public void setIP(int value) {
        pc = value & MAXADDRESS;
    }

    /**
     * Writes reg[SP] and the stack pointer of the current mode, chosen by fNP, so the two stay
     * equal; process uses this for exception pushes and to write reg[SP] back after each
     * instruction.
     */
    @Override
    public void setSP(int value) {
        
        reg[SP] = value & MAXADDRESS;
        
        if( (reg[RE] & 0x4000) == 0)ssp = reg[SP];
        else usp = reg[SP];
    }

	@Override
	public void setSSP(int value) {
		ssp = value & MAXADDRESS;
	}


	@Override
	public void setUSP(int value) {
		usp = value & MAXADDRESS;
	}


	/**
	 * Indices outside 0..15 are ignored.
	 */
	@Override
	public void setREG(int i, int value) {
		
		if(i<0||i>=NREGS)return;
		
        reg[i] = value & MAXDATA;
	}


	@Override
	public void setAuxReg(int i, int value) {
		
		if(i<0||i>=NAREGS)return;
        
        switch(i){
        
        // Bits 0 and 4 act as write enables: with bit 0 clear the old bits 3..1 are kept, and with
        // bit 4 clear the old bits 6..5 are kept. E.g. with RCU = 0x0E, writing 0x02 keeps bits
        // 3..1 and stores 0x0E.
        case RCU:
        	if((value&1)==0)value = (value&~0xE)|(auxreg[i]&0xE);
        	if((value&0x10)==0)value = (value&~0x60)|(auxreg[i]&0x60);
        	break;
        	
        // Same scheme for the timer control: with bit 0 clear bits 3..1 keep their old value, and
        // if the kept T1L bit (0x2) is clear the count RVT1 is zeroed; with bit 4 clear bits 6..5
        // are kept and RVT2 is zeroed when T2L (0x20) is clear.
        case RCT:
        	if((value&1)==0){
        		value = (value&~0xE)|(auxreg[i]&0xE);
	        	if((value&0x2)==0)auxreg[RVT1]=0;
        	}
        	if((value&0x10)==0){
        		value = (value&~0x60)|(auxreg[i]&0x60);
        		if((value&0x20)==0)auxreg[RVT2]=0;
        	}
        	break;
        	
        // Writing a UART data register starts a transmission; writeByte ignores it unless the
        // transmitter-empty bit in REP is set. The value is still stored below, and SEND_START_BIT
        // later takes the byte from this register.
        case RDU1 : uart1.writeByte(value); 	break;
        case RDU2 : uart2.writeByte(value); 	break;
        }
        
        auxreg[i] = value & MAXDATA;
	}


	@Override
	public int getFlags() {
		return reg[RE];
	}


	@Override
	public void setFlags(int flags) {
		reg[RE] = flags & MAXDATA;
	}

	
	@Override
	public void setFlag(int flag) {
		reg[RE] |= flag & MAXDATA;
	}


	@Override
	public void resetFlag(int flag) {
		reg[RE] &= ~(flag & MAXDATA);
	}



	/**
	 * Tests the raw pending set, before any masking done by enabled.
	 */
	@Override
	public boolean isFetching() {

		return exceptions == 0;
	}


	/**
	 * Tells whether the CPU is at a fetch tick at address, or at any address for -1; passing false
	 * keeps this query from scheduling another clock tick.
	 */
	@Override
	public boolean isOn(int address) {

		return isFetching() && (address == -1 || pc == address) && hasClockChangedToOne(false);
	}


	@Override
	public SInPort getClock() {
		return null;
	}


	@Override
	public int getStartAddress() {
		return 0;
	}


	@Override
	public int getIntBase() {
		return 0;
	}


	@Override
	public boolean hasDebgInterface() {

		return true;
	}


	/**
	 * Each int of the image is a 16-bit word split big-endian into two byte cells starting at
	 * address, e.g. 0x1234 at address 0 stores 0x12 at 0 and 0x34 at 1; address + 2 * mem.length
	 * must stay within the 65536 cells.
	 */
	@Override
	public void writeThisCode(int[] mem, int address) {
	        
		for (int i = 0; i < mem.length; i++) {
	
			this.mem[address + 2*i] = (mem[i]>>8) & 0xFF;
			this.mem[address + 2*i + 1] = mem[i] & 0xFF;
	    }
		// As on the PEPE, the new code runs from the start.
		pc = 0;
	}


	public void writingCode(boolean status) {

	}


	@Override
	public boolean isWritingCode(){
		
		return false;
	}


	@Override
	public int getAddressBits() {

	        return nAddressBits;
	}


	/**
	 * Reports 8 because the memory view addresses single bytes, although registers hold 16 bits.
	 */
	@Override
	public int getDataBits() {

	        return 8;
	}




	@Override
	public void setDataBits( int nbits ) {
		
	}


	@Override
	public void setAddressBits( int nbits ){
		
	}


	/**
	 * Byte access for the memory view; the long address is narrowed to int.
	 */
	@Override
	public long getValueAt( long address ) {
		
	        return getByte((int) address);
	}


	@Override
	public void setValueAt( long address, long value ) {
		
			setByte((int) address, (int) value);
	}



	@Override
	public void setBaseAddress( long base ) {

	}


	@Override
	public long getBaseAddress() {

	        return 0;
	}


	@Override
	public long getLastAddress() {
		
	        return MAXADDRESS;
	}
	

	/**
	 * On the first call, before clockEvent has ever fired, drives T1 to its current value and both
	 * serial lines to the idle level 1 and starts the clock. Later calls work only on a tick, in
	 * this order: timers first so exceptions they raise are seen by process in the same tick, then
	 * ports after the instruction so values written into RPA..RPD are driven in that tick.
	 */
	@Override
	public void update(){
    	
		try{
			
			if(clockEvent.firstTime()){ 
				
				t1.setDelayedSignalValue(t1_value, 0);
				tx1.setDelayedSignalValue(1, 0);
				tx2.setDelayedSignalValue(1, 0);
				startClock();
				return;
			}
	
			if (hasClockChangedToOne(true)){
			
				updateTimer1();
				
				updateTimer2();

				process();  
				
				// Each port takes two bits of RCP: RCP = 0xC2 gives port 0 mode 2, ports 1 and 2
				// mode 0, port 3 mode 3.
				updatePort(0,auxreg[RCP]&3);
				updatePort(1,auxreg[RCP]>>2&3);
				updatePort(2,auxreg[RCP]>>4&3);
				updatePort(3,auxreg[RCP]>>6&3);
				
				uart1.update();
				uart2.update();
			}
			
		} catch (SException ex) {
			System.out.println("pepe : " + ex.toString());
		}
	}
    
	/**
	 * Modes: 0 input left open, 1 input with pull-up, 2 input whose changes raise the port
	 * interrupt, 3 output. Inputs copy the pin into RPA+port on each tick. On switching to output
	 * the data register is cleared first, so the pin starts at 0 instead of the last input value;
	 * after that the register is driven with a delay of 3.
	 */
	protected void updatePort(int port, int conf) throws SException{
		
		switch(conf){
		
			case 0: 
				ports[port].setModeInput(2);
				ports[port].setPullOpen();
				ports[port].setInterrupObject(null);
				auxreg[RPA+port] = ports[port].getSignalValue();
				break;
				
			case 1: 
				ports[port].setModeInput(2);
				ports[port].setPullUp();
				ports[port].setInterrupObject(null);
				auxreg[RPA+port] = ports[port].getSignalValue();
				break;
				
			case 2: 
				ports[port].setModeInput(2);
				ports[port].setPullOpen();
				ports[port].setInterrupObject(portInts[port]);
				auxreg[RPA+port] = ports[port].getSignalValue();
				break;
				
			case 3: 
				if(!ports[port].isOutput()){
					auxreg[RPA+port] = 0;
					ports[port].setModeOutput();
					ports[port].setInterrupObject(null);
				}
				ports[port].setDelayedSignalValue(auxreg[RPA+port], 3);
				break;
		}
		
	}
	
    /**
     * Remembers that timer 1 counted in chronometer mode while C was 1, so the fall of C raises
     * CRONO only once.
     */
    protected boolean crono_active = false;
/*
Timer1: activo com T1L (RCT);
MT1 = 0: conta ate RT1 e gera TEMPO1;
MT1 = 1: crono, conta enquanto C = 1 e gera CRONO quando C desce.
*/
    protected void updateTimer1() throws SException{
    	int CT1 = 0x01, T1L = 0x02, MT1 = 0x04, EOT1 = 0x08;
        
    	// T1L clear in RCT stops timer 1 with its count held.
    	if((auxreg[RCT] & T1L)==0)return; // JC desactivado
    	
    	if((auxreg[RCT] & MT1)==0)
    	{	//JC contador
    		// Counter mode: one count per tick; the modulo keeps RVT1 in 0..0xFFFE, and when it
    		// equals RT1 the count restarts at 0 and TEMPO1 is raised. E.g. RT1 = 3 raises TEMPO1
    		// on every third tick.
    		auxreg[RVT1]=auxreg[RVT1]+1;
    		if(auxreg[RVT1]>0xFFFF){
    			auxreg[REP]|=VT1;
    			if((auxreg[RVT1]&EOT1)!=0)exceptions |= fT1_FIM;
    		}
            auxreg[RVT1]%=0xFFFF; //para nao afectar resultado
            if(auxreg[RVT1]==auxreg[RT1]){
            	auxreg[RVT1]=0;
            	exceptions |= fTEMPO1;	
			}	
    	}
    	else
    	{
    		// Chronometer mode: counts while C is 1; when C falls after counting, CRONO is raised
    		// and T1L is cleared, so the timer stops with the measured count left in RVT1 until
    		// the program sets T1L again.
    		if(c.getSignalValue()==1)
    		{//contar tempos no crono
    			auxreg[RVT1]=auxreg[RVT1]+1;
    			if(auxreg[RVT1]>0xFFFF){
    				auxreg[REP]|=VT1;
    				if((auxreg[RVT1]&EOT1)!=0)exceptions |= fT1_FIM;
    			}
    			auxreg[RVT1]%=0xFFFF; //para nao afectar resultado
    			crono_active = true;
    			
    		}
    		else if(crono_active){
    			exceptions |= fCRONO;
                auxreg[RCT] &= ~T1L;
                crono_active = false;
    			}    		
    	}
    }

/*
		Timer2: activo com T2L (RCT);
		MT2 = 0: conta ate RT2 e gera TEMPO2;
		MT2 = 1: onda quadrada na saida T1.
*/
    protected void updateTimer2() throws SException{
    	// Counter mode raises TEMPO2 each time RVT2 reaches RT2, as for timer 1. In square-wave
    	// mode each match flips T1 instead, so RT2 = 5 changes the output every 5 ticks, a period
    	// of 10 ticks.
    	int CT2 = 0x01, T2L = 0x20, MT2 = 0x40;
        
    	if((auxreg[RCT] & T2L)==0)return; // JC desactivado
    	
    	if((auxreg[RCT] & MT2)==0){
    		    		
			auxreg[RVT2]=auxreg[RVT2]+1;
			if(auxreg[RVT2]>0xFFFF)exceptions |= fT1_FIM;
			auxreg[RVT2]%=0xFFFF; //para nao afectar resultado
			if(auxreg[RVT2]==auxreg[RT2]){
				auxreg[RVT2]=0;
				exceptions |= fTEMPO2;
			}
    	}
    	else{
    		
    		auxreg[RVT2]=auxreg[RVT2]+1;
			auxreg[RVT2]%=0xFFFF;
			if(auxreg[RVT2]==auxreg[RT2]){
				auxreg[RVT2]=0;
				t1_value = ~t1_value&1;
				t1.setDelayedSignalValue(t1_value, 3);

			}
    	}
    }


    
    // -------------------- Protocol -----------
    // start bit (0), 8 data bits (D0 first), two stop bits (1)
    // ------------------------------------------
    class Uart
    {
        /**
         * Receive and send states share numeric codes; REPOUSO is the idle transmitter. Within REP
         * each UART uses a window shifted by rep_pos (0 or 4): 0x10 byte received and unread, 0x20
         * transmitter empty, 0x40 bad stop bit, 0x80 start bit seen while the previous byte was
         * unread.
         */
        final static int WAIT_FOR_STOP_BIT_1 = 0,
                         WAIT_FOR_STOP_BIT_2 = 1,
                         WAIT_FOR_START_BIT = 2,
                         WAIT_FOR_NEXT_BIT = 3,
                         SEND_STOP_BIT_1 = 0,
                         SEND_STOP_BIT_2 = 1,
                         SEND_START_BIT = 2,
                         SEND_NEXT_BIT = 3,
                         REPOUSO = 4,
                         CTU1 = 1,
                         DB1 = 0x1E,
                         ERB1 = 0x20,
                         ETB1 = 0x40;
        
        /**
         * rcu_pos is this UART's bit offset in RCU (0 or 8), data_reg its data register, and
         * tx_fim and rx_chegou its exception bits, e.g. the second UART gets RDU2, 0x8000
         * (fTX2_FIM) and 0x2000 (fRX2_CHEGOU).
         */
        int rx_state = WAIT_FOR_START_BIT, 
            tx_state = REPOUSO,
            rcu_pos,
            rep_pos,
            data_reg,
            tx_fim,
            rx_chegou;
        SOutPort tx;
        SInPort rx;
        int count_clocks = 0, 
            bits_received = 0,
            bits_sent = 0,
            byte_to_read,
            byte_to_write;
        
        public Uart(int conf, SOutPort tx, SInPort rx) {
        	
            rcu_pos = conf * 8;
            rep_pos = conf * 4;
            data_reg = RDU1+conf;
            tx_fim = 0x4000<<conf;
            rx_chegou = 0x1000<<conf;
            this.tx = tx;
            this.rx = rx;
            // Starts with the transmitter marked empty so the first write is accepted.
            auxreg[REP] |= (0x20<<rep_pos);
        }
        
        public void reset(){
            count_clocks = 0;
            rx_state = WAIT_FOR_START_BIT;
            tx_state = REPOUSO;
            bits_received = bits_sent = 0;
            auxreg[REP] |= (0x20<<rep_pos);
        }
        
        /**
         * Returns the assembled byte only when the ready flag is set, clearing it and rearming the
         * receiver; otherwise returns 0 and leaves the receiver as it is.
         */
        public int readByte(){
            
        	if((auxreg[REP]&(0x10<<rep_pos))==0)return 0;
        	
            auxreg[REP] &= ~(0x10<<rep_pos);
            rx_state = WAIT_FOR_START_BIT;
            bits_received = 0;
            return byte_to_read;
        }
        
        /**
         * Accepted only while the transmitter is empty; the flag is then cleared, so a second
         * write is ignored until both stop bits have gone out.
         */
        public void writeByte(int byte_to_write){
            
        	if((auxreg[REP]&(0x20<<rep_pos))==0)return;
        	
        	tx_state = SEND_START_BIT;
            bits_sent = 0;
            this.byte_to_write = byte_to_write;
            auxreg[REP] &= ~(0x20<<rep_pos);
        }
        
        /**
         * Called on every CPU tick but acts only when a 4-bit counter reaches this UART's speed
         * field, RCU bits rcu_pos+4..rcu_pos+1, so each bit period lasts that many ticks. E.g. a
         * field of 4 acts on every 4th tick; a field of 0 matches only when the counter wraps at
         * 16, giving 16 ticks.
         */
        public void update() throws SException{
        	        	
        	int bit_recv;
        	
            count_clocks++;
            count_clocks %= 16;
            if(count_clocks != ((auxreg[RCU]>>(rcu_pos+1))&0xF) )// velocidade
                return;
            
            count_clocks = 0;
            
            switch(rx_state){
                
                case WAIT_FOR_STOP_BIT_1:
                                
                    if(rx.getSignalValue() != 1){
                    	
                        auxreg[REP] |= (0x40 << rep_pos);
                        rx_state = WAIT_FOR_START_BIT;
                        break;
                    }
                    
                    rx_state = WAIT_FOR_STOP_BIT_2;
                    break;
                    
                case WAIT_FOR_STOP_BIT_2:
                    
                	if(rx.getSignalValue() != 1){
                        	
                        auxreg[REP] |= (0x40 << rep_pos);
                    }
                    else{
                        
                    	// Only a correct second stop bit publishes the byte to the data register
                    	// and sets the ready flag; the receive interrupt is raised only when bit
                    	// 0x20 of this UART's RCU field is set.
                    	auxreg[data_reg] = byte_to_read;
                        auxreg[REP] |=  0x10 << rep_pos;
                        if((auxreg[RCU] & (0x20 << rcu_pos)) != 0)
                            exceptions |= rx_chegou;
                    }
                    
                    // After a bad or good second stop bit alike, the receiver waits for the next
                    // start bit.
                    rx_state = WAIT_FOR_START_BIT;
                    break;

                    
                case WAIT_FOR_START_BIT:
                    
                	// While a stop-bit or overrun flag (0xC0 in this UART's window) is set,
                	// reception stays stopped until the program clears it.
                	if((auxreg[REP] & (0xC0 << rep_pos)) != 0)break;
                	
                    if(rx.getSignalValue() == 0){
                        
                    	// A start bit while the previous byte is still unread sets the overrun
                    	// flag instead of starting to receive.
                    	if(((auxreg[REP] >> rep_pos) & 0x10)!=0){
                            				
                        	auxreg[REP] |= (0x80 << rep_pos);
                        }
                        else{
                        	
                        	rx_state = WAIT_FOR_NEXT_BIT;
                            bits_received = 0;
                            byte_to_read = 0;
                        }
                    }
                    break;

                    
                case WAIT_FOR_NEXT_BIT:
                    
                	bit_recv = rx.getSignalValue();
                    // Bits arrive least significant first: after 1, 0, 1, 1, 0, 0, 0, 0 the byte
                    // is 0x0D. One sample is taken per bit period.
                    byte_to_read |= (bit_recv << bits_received);
                    bits_received++;
                    if(bits_received == 8)rx_state = WAIT_FOR_STOP_BIT_1;
                    break;
            }
            
            // One line change per bit period, each driven with a delay of 3: start bit 0, eight
            // data bits from bit 0 up, two stop bits of 1, then idle with the empty flag set
            // again.
            switch(tx_state){
            
                case SEND_STOP_BIT_1:
                    tx.setDelayedSignalValue(1, 3);
                    tx_state = SEND_STOP_BIT_2;
                    break;
                    
                case SEND_STOP_BIT_2:
                    tx.setDelayedSignalValue(1, 3);
                    tx_state = REPOUSO;
                    auxreg[REP] |= (0x20<<rep_pos);
                    break;

                case SEND_START_BIT:
                    bits_sent = 0;
                    // The byte to send is reread from the data register here rather than taken
                    // from writeByte's argument.
                    byte_to_write = auxreg[data_reg]&0xFF;
                    tx.setDelayedSignalValue(0, 3);
                    tx_state = SEND_NEXT_BIT;
                    break;

                case SEND_NEXT_BIT:
                	tx.setDelayedSignalValue((byte_to_write >> bits_sent)& 1, 3);
                    if(++bits_sent == 8)tx_state = SEND_STOP_BIT_1;
                    break;
            }
        }
    }

    /**
     * Big-endian: the high byte comes from address and the low byte from address + 1, after the
     * address is cut to 16 bits. E.g. bytes 0x12, 0x34 at 0x100 give 0x1234.
     */
    protected int getWord(int address) {
    	
        address &= 0xFFFF;
        
        return ((mem[address] << 8) & 0xFF00) + (mem[address + 1] & 0xFF);
    }

    protected void setWord(int address, int value) {
    	
        address &= 0xFFFF;
        
        mem[address] = (value >> 8) & 0xFF;
        mem[address + 1] = value & 0xFF;
    }


    /**
     * Unlike getWord, the address is used as given.
     */
    protected int getByte(int address) {
    	
        return mem[address] & 0xFF;
    }

    protected void setByte(int address, int value) {

        mem[address] = value & 0xFF;
    }

    /**
     * Runs one clock step: either exception entry or one instruction, never both in the same tick.
     */
    protected void process() throws SException {
    	
        if(enabled(exceptions)){

        	// Saves RE, then clears fIE, fDE and fNP so the handler runs with external interrupts
        	// off and on the supervisor stack, then pushes the old RE and then pc, leaving pc on
        	// top as the return-from-exception case in codef expects.
        	temp = reg[RE];
            reg[RE] &= ~0x6100;
            setSP(getSP() - 2);
            setWord(getSP(), temp);
            setSP(getSP() - 2);
            setWord(getSP(), pc);
            // A vector of -1 (the row for fINT3) takes the vector number from the IntData pin and
            // drives IntAck to 0.
            if(exceptionHandled==-1){
                exceptionHandled = data.getSignalValue();
                inta.setDelayedSignalValue(0, writeDelay);
                ack_interrup = true;
            }

            // Handler address is the word at BTE + 2 * vector, e.g. vector 4 with BTE = 0x200
            // reads the word at 0x208.
            pc = getWord(reg[BTE] + (exceptionHandled << 1));
            return;

        } else if(ack_interrup = !isActive(3)){
            inta.setDelayedSignalValue(1, writeDelay);
            ack_interrup = false;
        }

        // A fetch from an odd pc raises invalid code instead; pc is left as it is, so the
        // exception entry on the next tick saves the odd address.
        if((pc & 1) != 0){
            exceptions |= fCOD_INV;
            return;
        } else{

            // pc moves past the instruction before execute, so relative jumps and saved return
            // addresses count from the next instruction.
            eis = pc;
            pc=pc+2;

            InstructionRegister = getWord(eis);

            execute(InstructionRegister);
        }
        
        // Writes the reg[SP] left by the instruction back into ssp or usp, chosen by fNP as it
        // stands after the instruction.
        setSP(reg[SP]);
    }

    
    /**
     * The parameter shadows the field: masking changes only the local copy, while the field is
     * changed through this.exceptions. With fIE clear the four external interrupts drop out;
     * otherwise each stays only if its fIE0..fIE3 bit does, e.g. RE = 0x0300 gives 0x0300 >> 9 =
     * 1, so only INT0 survives. Masked requests stay pending and are taken once enabled. Requests
     * that are taken are cleared by XOR, which is safe because the bit is known to be set.
     */
    protected boolean enabled(int exceptions) throws SException {
    	
    	int i;
    	
        if((reg[RE] & fIE) == 0) exceptions &= ~fMascarable;
        else exceptions &= reg[RE] >> 9 | ~fMascarable;
        
        if((exceptions & 0xFFFFF) != 0){
            
        	for(i = 0; ((exceptions & prioridades[i][0]) == 0)&&i<prioridades.length; i++);
            if(i == prioridades.length)return false;
            
            exceptionHandled = prioridades[i][1];
            
            // A level-triggered external interrupt (RCN mode bit set) stays pending only while
            // its line is still active; if the line dropped before service, the request is
            // withdrawn from both the pending set and REP.
            if(exceptionHandled < 4 && !isFlanc(exceptionHandled)){
            		
            		if(!isActive(exceptionHandled)){ 
            			this.exceptions ^= prioridades[i][0];
            			auxreg[REP]^=prioridades[i][0];
            			return false;
            		}
            		// Still active: taken but left pending, so it is tested again after the
            		// handler returns and re-enables interrupts, and taken again only if the line
            		// is still active.
            		return true;
            }
            
            else{
                // For an edge-triggered external interrupt the REP bit set by interruptControl is
                // cleared as well.
                if(exceptionHandled < 4)auxreg[REP]^=prioridades[i][0]; // limpa int
                
            	this.exceptions ^= prioridades[i][0]; //limpa exception

                return true;
            }
        }

        return false;
    }

    /**
     * Reloads reg[SP] from the pointer of the current mode before decoding, since instructions use
     * reg[SP] directly. Groups 2 to 4 share jmpcallf and 12 and 13 share movif, and both switch on
     * codop1 again; any other group is invalid code.
     */
    protected void execute(int opcode) throws SException {
    	    	
        reg[SP]=getSP();
        
        // descodifica codop1
        switch(Instruction.codop1(opcode)){
            
            case 0: codef(opcode);
            break;
            
            case 1: condf(opcode);
            break;
            
            case 2: 
            case 3: 
            case 4: jmpcallf(opcode);
            break;
            
            case 5: aritopf(opcode);
            break;
            
            case 6: bitopf(opcode);
            break;
            
            case 7: ldof(opcode);
            break;
            
            case 8: ldrf(opcode);
            break;
            
            case 9: stof(opcode);
            break;
            
            case 10: strf(opcode);
            break;
            
            case 11: xferf(opcode);
            break;
            
            case 12: 
            case 13: movif(opcode);
            break;
            
            default:
            	exceptions |= fCOD_INV;
            break;   
        }
    }

    /**
     * Arithmetic on register oper1, with oper2 as a register or, for the immediate forms, a 4-bit
     * constant sign-extended from bit 3, e.g. addi with 0xF adds 0xFFFF, so 5 becomes 4 with C
     * set. When the destination is RE itself, uflags is false so the flag update does not
     * overwrite the stored result.
     */
    protected void aritopf(int opcode) {

    	int result, scratch;
        
    	switch(Instruction.codop2(opcode)){
        
            /* add */
            case 0: reg[Instruction.oper1(opcode)] = sum(reg[Instruction.oper1(opcode)], reg[Instruction.oper2(opcode)], 0,Instruction.oper1(opcode) != RE);
            break;
            
            /* addi */
            case 1: reg[Instruction.oper1(opcode)] = sum(reg[Instruction.oper1(opcode)], extendsConst(Instruction.oper2(opcode), 1), 0,Instruction.oper1(opcode) != RE);
            break;
            
            /* addc */
            case 2: reg[Instruction.oper1(opcode)] = sum(reg[Instruction.oper1(opcode)], reg[Instruction.oper2(opcode)], ((reg[RE] & fC) == 0) ? 0:1,Instruction.oper1(opcode) != RE);
            break;
            
            /* sub */
            case 3: reg[Instruction.oper1(opcode)] = sub(reg[Instruction.oper1(opcode)], reg[Instruction.oper2(opcode)], 0,Instruction.oper1(opcode) != RE);
            break;
            
            /* subi */
            case 4: reg[Instruction.oper1(opcode)] = sub(reg[Instruction.oper1(opcode)], extendsConst(Instruction.oper2(opcode), 1), 0,Instruction.oper1(opcode) != RE);
            break;
            
            /* subc */
            case 5: reg[Instruction.oper1(opcode)] = sub(reg[Instruction.oper1(opcode)], reg[Instruction.oper2(opcode)], ((reg[RE] & fC) == 0) ? 0:1,Instruction.oper1(opcode) != RE);
            break;
            
            /* cmp */
            case 6: sub(reg[Instruction.oper1(opcode)], reg[Instruction.oper2(opcode)], 0, true);
            break;
            
            /* cmpi */
            case 7: sub(reg[Instruction.oper1(opcode)], extendsConst(Instruction.oper2(opcode), 1), 0, true);
            break;
            
            /* mult */
            case 8: result = mul(signed(reg[Instruction.oper1(opcode)]),signed(reg[Instruction.oper2(opcode)]));
                // Both operands are sign-extended, so the product is signed; only its low 16 bits
                // are kept, e.g. -2 * 3 stores 0xFFFA.
                reg[Instruction.oper1(opcode)] = result & 0xFFFF;
            break;
            
            /* div */
            case 9: if(reg[Instruction.oper2(opcode)] == 0){
                    // A zero divisor raises DIV0 and leaves oper1 unchanged.
                    exceptions |= fDIV0;
                    break;
                }
                // Unlike mult, the raw 16-bit values are divided, so the quotient is unsigned:
                // 0xFFFE / 2 = 0x7FFF.
                result = div(reg[Instruction.oper1(opcode)], reg[Instruction.oper2(opcode)]);
                reg[Instruction.oper1(opcode)] = result;
            break;
            
            /* mod: operf1 := operf1 mod operf2, actualiza Z e N; operf2 = 0 => excepcao */
            case 10:
                if(reg[Instruction.oper2(opcode)] == 0){
                    exceptions |= fDIV0;
                    break;
                }
                // Unsigned remainder; only Z and N are updated.
                reg[Instruction.oper1(opcode)] = remain(reg[Instruction.oper1(opcode)], reg[Instruction.oper2(opcode)]);
            break;
            
            /* neg */
            case 11: reg[Instruction.oper1(opcode)] = sub(0, reg[Instruction.oper1(opcode)], 0,Instruction.oper1(opcode) != RE);
            break;
            
            /* sar*/
            case 12:
                // C gets the last bit shifted out, bit n-1 of the original, so the value is saved
                // before the shift; e.g. 0x8003 sar 1 gives 0xC001 with C = 1. A count of 0 leaves
                // C unchanged.
                scratch = reg[Instruction.oper1(opcode)];
                reg[Instruction.oper1(opcode)] = logicalFlags((signed(reg[Instruction.oper1(opcode)]) >> Instruction.oper2(opcode)) & 0xFFFF);

                if (Instruction.oper2(opcode) > 0) {
                    if ((scratch & (1 << (Instruction.oper2(opcode) - 1))) != 0) {
                        reg[RE] |= fC;
                    } else {
                        reg[RE] &= ~fC;
                    }
                }
            break;
            
            /* shl*/
            case 13:
                // colocar bit na parte mais alta
                result = reg[Instruction.oper1(opcode)] << Instruction.oper2(opcode);
                // guarda bits que desapareceram
                scratch = (1 << Instruction.oper2(opcode)) - 1;

                // C is bit 16 of the shifted value, the last bit to leave the register.
                reg[Instruction.oper1(opcode)] = logicalFlags(result & 0xFFFF);

                if (Instruction.oper2(opcode) > 0) {
                    if ((result & 0x10000) != 0) {
                        reg[RE] |= fC;
                    } else {
                        reg[RE] &= ~fC;
                    }
                }

                // V stays clear only when every bit shifted out equals the new sign bit, so the
                // result is still the value times a power of two: 0xC000 shl 1 gives 0x8000 with V
                // clear, while 0x4000 shl 1 gives 0x8000 with V set.
                if ((result & 0x8000) != 0) // nao podem desaparecer mais 0s
                {
                    // pode desaparecer 0s mas nao 1's
                    if (((result >> 16) & (scratch)) == scratch) {
                        reg[RE] &= ~fV;
                    } else {
                        reg[RE] |= fV;
                    }
                } else // nao podem desaparecer mais 1s
                {
                    // pode desaparecer 1s mas nao 0's
                    if ((result >> 16) != 0) {
                        reg[RE] |= fV;
                    } else {
                        reg[RE] &= ~fV;
                    }
                }
            break;
            
          default:
        	  exceptions |= fCOD_INV;
        	  break;   
        }
    }

    /**
     * Sets Z for a zero result and N from bit 15, returning the value unchanged so callers can
     * wrap an assignment; expects a value already cut to 16 bits.
     */
    protected int logicalFlags(int result) {
        
    	if (result == 0) {
            reg[RE] |= fZ;
            reg[RE] &= ~fN;
        }
        else{
            reg[RE] &= ~fZ;
        }
        

        if ((result & 0x8000) > 0) {
            reg[RE] |= fN;
        } else {
            reg[RE] &= ~fN;
        }

        return result;
    }

    /**
     * C is bit 16 of the unmasked sum; V is set when both operands share bit 15 and the result's
     * bit 15 differs, e.g. 0x7FFF + 1 = 0x8000 sets V but not C.
     */
    protected void aritmeticFlags(int left, int right, int result) {
        
    	if ((result & 0x10000) > 0) {
            reg[RE] |= fC;
        } else {
            reg[RE] &= ~fC;
        }

        if ((((left & right & ~result) | (~left & ~right & result)) & 0x8000) > 0) {
            reg[RE] |= fV;
        } else {
            reg[RE] &= ~fV;
        }
    }

    /**
     * Adds with the incoming carry; with uflags false the flags keep their old values.
     */
    protected int sum(int left, int right, int carry, boolean uflags) {
    	
    	int result = left + right + carry;

        if (uflags){
            aritmeticFlags(left, right, result);
            return logicalFlags(result & 0xFFFF);
        }
        else return result & 0xFFFF;
    }

    /**
     * Returns the full product; the caller keeps only its low 16 bits.
     */
    protected int mul(int left, int right) {
    	
    	int result = left * right;

        aritmeticFlags(left, right, result);
        logicalFlags(result & 0xFFFF);
        return result;
    }

    protected int div(int left, int right) {
    	
    	int result = left / right;

        aritmeticFlags(left, right, result);
        return logicalFlags(result & 0xFFFF);
    }

    // mod
    protected int remain(int left, int right) {
    	
    	int result = left % right;
        
        return logicalFlags(result & 0xFFFF);
    }

    /**
     * C is the borrow out of bit 15 and V the signed overflow, e.g. 0 - 1 gives 0xFFFF with C and
     * N set and V clear, while 5 - 3 gives 2 with C clear.
     */
    protected int sub(int left, int right, int carry, boolean uflags) {
    	
    	int result = left - right - carry;

        if (uflags){
            if ((((~left & right) | (~left | right) & result) & 0x8000) > 0) {
                reg[RE] |= fC;
            } else {
                reg[RE] &= ~fC;
            }

            if (((( left & ~right & ~result) | (~left & right	 & result)) & 0x8000) > 0) {
                reg[RE] |= fV;
            } else {
                reg[RE] &= ~fV;
            }
            return logicalFlags(result & 0xFFFF);
        }
        else return result & 0xFFFF;
    }

    /**
     * S4 extends from bit 3, S8 from bit 7 and S12 from bit 11, while F8 always fills the high
     * byte with ones; e.g. S8 turns 0x80 into 0xFF80 and leaves 0x7F alone. cst must already fit
     * its field.
     */
    protected int extendsConst(int cst, int sel_const) {
    	
        switch (sel_const) {
        
            case S4: if ((cst & 8) != 0) {
                    return 0xFFF0 | cst;
                }
            return cst;
            
            case S8: if ((cst & 0x80) != 0) {
                    return 0xFF00 | cst;
                }
            return cst;
            
            case F8: return 0xFF00 | cst;
            case S12: if ((cst & 0x0800) != 0) {
                    return 0xF000 | cst;
                }
            return cst;
            
            case UN: 
            	return cst;
            
            default:
            	return cst;
        }
    }

    protected int lowByte(int value) {
        return value & 0xFF;
    }

    /**
     * Widens a 16-bit two's-complement value to int, e.g. 0xFFFE becomes -2.
     */
    protected int signed(int value) {
        if ((value & 0x8000) != 0) {
            return 0xFFFF0000 | value;
        }
        return value;

    }

    protected int highByte(int value) {
        return ((value) >> 8) & 0xFF;
    }

    /**
     * Logical and bit instructions on register oper1; oper2 is a register for and, or, xor and
     * tand and a bit number or count otherwise. When the destination is RE the flags are not
     * updated, so the written value stands.
     */
    protected void bitopf(int opcode) {

    	long wide, result;
        switch (Instruction.codop2(opcode)) {
            /* and*/
            case 0: 
                reg[Instruction.oper1(opcode)] = reg[Instruction.oper1(opcode)] & reg[Instruction.oper2(opcode)];
                if(Instruction.oper1(opcode)!=RE)logicalFlags(reg[Instruction.oper1(opcode)]);
            break;
            
            /* or*/
            case 1: 
                reg[Instruction.oper1(opcode)] = reg[Instruction.oper1(opcode)] | reg[Instruction.oper2(opcode)];
                if(Instruction.oper1(opcode)!=RE)logicalFlags(reg[Instruction.oper1(opcode)]);
            break;
            
            /* not*/
            case 2: 
                reg[Instruction.oper1(opcode)] = ~reg[Instruction.oper1(opcode)]&0xFFFF;
                if(Instruction.oper1(opcode)!=RE)logicalFlags(reg[Instruction.oper1(opcode)]);
            break;
            
            /* xor*/
            case 3: 
                reg[Instruction.oper1(opcode)] = reg[Instruction.oper1(opcode)] ^ reg[Instruction.oper2(opcode)];
                if(Instruction.oper1(opcode)!=RE)logicalFlags(reg[Instruction.oper1(opcode)]);
            break;
            
            /* tand*/
            case 4: logicalFlags(reg[Instruction.oper1(opcode)] & reg[Instruction.oper2(opcode)]);
            break;
            
            /* btst*/
            case 5: logicalFlags(reg[Instruction.oper1(opcode)] & (0x1 << Instruction.oper2(opcode)));
            break;
            
            /* set*/
            case 6: reg[Instruction.oper1(opcode)] = reg[Instruction.oper1(opcode)] | (0x1 << Instruction.oper2(opcode));
            if(Instruction.oper1(opcode)!=RE)logicalFlags(reg[Instruction.oper1(opcode)]);
            break;
            
            /* res*/
            case 7: reg[Instruction.oper1(opcode)] = reg[Instruction.oper1(opcode)] & (~(0x1 << Instruction.oper2(opcode)))&0xFFFF;
            if(Instruction.oper1(opcode)!=RE)logicalFlags(reg[Instruction.oper1(opcode)]);
            break;
            
            /* invb*/
            case 8: reg[Instruction.oper1(opcode)] = reg[Instruction.oper1(opcode)] ^ (0x1 << Instruction.oper2(opcode));
            if(Instruction.oper1(opcode)!=RE)logicalFlags(reg[Instruction.oper1(opcode)]);
            break;
            

            /* LOGICAL SHIFT RIGHT => lsr */
            case 9: 
                // The value is moved up 16 bits before shifting so the bits that fall off land in
                // the low half, where bit 15 is the last one out and becomes C. E.g. 0x0003 lsr 1:
                // 0x30000 >> 1 = 0x18000, register 0x0001, C = 1.
                wide = (long) reg[Instruction.oper1(opcode)] << 16;
                result = (wide >> Instruction.oper2(opcode));
                reg[Instruction.oper1(opcode)] = (int) (result >> 16);
              
                if(Instruction.oper1(opcode)!=RE){
                	logicalFlags(reg[Instruction.oper1(opcode)]);
	                if (Instruction.oper2(opcode) > 0) {
	                    if ((result & 0x8000) != 0) {
	                        reg[RE] |= fC;
	                    } else {
	                        reg[RE] &= ~fC;
	                    }
	                }
                }
            break;
          
           
              /* LOGICAL SHIFT LEFT */
            case 10:
                // C is bit 16, the last bit out: 0x8001 shl 1 gives 0x0002 with C = 1.
                result = ((long) reg[Instruction.oper1(opcode)] << Instruction.oper2(opcode));
                reg[Instruction.oper1(opcode)] = (int) (result & 0xFFFF);
                
                if(Instruction.oper1(opcode)!=RE){
                	logicalFlags(reg[Instruction.oper1(opcode)]);
	                if (Instruction.oper2(opcode) > 0) {
	                    if ((result & 0x10000) != 0) {
	                        reg[RE] |= fC;
	                    } else {
	                        reg[RE] &= ~fC;
	                    }
	                }
                }
            break;
            
            
            /* ROTATE RIGHT */
            case 12:
                // The value sits in both halves, so bits leaving the bottom reappear at the top:
                // 0x0001 ror 1 gives 0x8000, and C takes bit 15, the bit that wrapped round.
                wide = ((long) reg[Instruction.oper1(opcode)] << 16) | reg[Instruction.oper1(opcode)];
                result = (wide >> Instruction.oper2(opcode));
                reg[Instruction.oper1(opcode)] = (int) (result & 0xFFFF);
                
                if(Instruction.oper1(opcode)!=RE){
                	logicalFlags(reg[Instruction.oper1(opcode)]);
	                if (Instruction.oper2(opcode) > 0) {
	                    if ((result & 0x8000) != 0) {
	                        reg[RE] |= fC;
	                    } else {
	                        reg[RE] &= ~fC;
	                    }
	                }
                }
            break;
            
            
             // ROTATE LEFT =>     rol

            case 13:
                // Shifting the doubled value right by 16 - n rotates left by n: 0x8000 rol 1 gives
                // 0x80008000 >> 15 = 0x10001, register 0x0001, and C takes bit 0, the wrapped bit.
                wide = ((long) reg[Instruction.oper1(opcode)] << 16) | reg[Instruction.oper1(opcode)];
                result = (wide >> (16 - Instruction.oper2(opcode)));
                reg[Instruction.oper1(opcode)] = (int) (result & 0xFFFF);
                
                if(Instruction.oper1(opcode)!=RE){
                	logicalFlags(reg[Instruction.oper1(opcode)]);
                	
	                if (Instruction.oper2(opcode) > 0) {
	                    if ((result & 0x1) != 0) {
	                        reg[RE] |= fC;
	                    } else {
	                        reg[RE] &= ~fC;
	                    }
	                }
                }
            break;
            

             // ROTATE RIGHT THROUGH CARRY

            case 14:
                // A 17-bit rotation: a copy of the value sits above bit 16 and another in the low
                // half, with the old carry at bit 16 between them; after the shift bit 16 holds
                // the new carry. E.g. 0x0001 with C clear gives 0x0000 with C set.
                wide = ((long) reg[Instruction.oper1(opcode)] << (16+1)) | reg[Instruction.oper1(opcode)];
                if((reg[RE]&fC)!= 0)wide |= (0x1<<16);
                
                result = (wide >> Instruction.oper2(opcode));
                reg[Instruction.oper1(opcode)] = (int) (result & 0xFFFF);
                
                if(Instruction.oper1(opcode)!=RE){
                	logicalFlags(reg[Instruction.oper1(opcode)]);
                	
	                if (Instruction.oper2(opcode) > 0) {
	                    if ((result & (0x1<<16)) != 0) {
	                        reg[RE] |= fC;
	                    } else {
	                        reg[RE] &= ~fC;
	                    }
	                }
                }
            break;
            

             // ROTATE LEFT THROUGH CARRY

            case 15:
                // The old carry sits at bit 15, under the value in the high half; after shifting
                // left the register is read from the high half and bit 32 holds the new carry.
                // E.g. 0x8000 with C set gives 0x0001 with C set.
                wide = ((long) reg[Instruction.oper1(opcode)] << (16)) | reg[Instruction.oper1(opcode)]>>1;
                if((reg[RE]&fC)!= 0)wide |= (0x1<<15);
                result = (wide << Instruction.oper2(opcode));
                
                reg[Instruction.oper1(opcode)] = (int) ((result >> 16) & 0xFFFF);
                
                if(Instruction.oper1(opcode)!=RE){
                	logicalFlags(reg[Instruction.oper1(opcode)]);
                	
	                if (Instruction.oper2(opcode) > 0) {
	                    if ((result & (0x1L<<32)) != 0) {
	                        reg[RE] |= fC;
	                    } else {
	                        reg[RE] &= ~fC;
	                    }
	                }
                }
            break;
           default:
        	   exceptions |= fCOD_INV;
        	   break;
        }
    }

    // da LOAD de endereco = ind + extOper2(oper2...oper3)
    protected void ldof(int opcode) throws SException {
    	
    	// The offset is in words: the 4-bit field is sign-extended from bit 3 and then doubled, so
    	// a field of 7 gives +14 and 0xF gives -2. The result register is in the codop2 field.
    	int address = reg[Instruction.oper1(opcode)] + (extendsConst(Instruction.oper2(opcode), 1) << 1);
        if (( address & 1) != 0) {
            exceptions |= fCOD_INV;
            return;
        }
        reg[Instruction.codop2(opcode)] = getWord(address);
    }

    // da LOAD de endereco = [(oper1)]+(oper2)
    protected void ldrf(int opcode) throws SException {
    	
    	// Address is the sum of two registers; an odd address raises invalid code and leaves the
    	// destination unchanged.
    	int address = reg[Instruction.oper1(opcode)] + reg[Instruction.oper2(opcode)];
        if ((address & 1) != 0) {
            exceptions |= fCOD_INV;
            return;
        }
        reg[Instruction.codop2(opcode)] = getWord(address);
    }

    // STORE de endereco =  oper1 + extOper(oper2...oper3)
    protected void stof(int opcode) throws SException {
    	
    	// Same word offset scheme as ldof; an odd address raises invalid code and nothing is
    	// written.
    	int address = reg[Instruction.oper1(opcode)] + (extendsConst(Instruction.oper2(opcode), 1) << 1);
        if ((address & 1) != 0) {
            exceptions |= fCOD_INV;
            return;
        }
        setWord(address, reg[Instruction.codop2(opcode)]);
    }

    // STORE de endereco = (oper1)+(oper2)
    protected void strf(int opcode) throws SException {
    	
    	int address = reg[Instruction.oper1(opcode)] + reg[Instruction.oper2(opcode)];
        if ((address & 1) != 0) {
            exceptions |= fCOD_INV;
            return;
        }
        setWord(address, reg[Instruction.codop2(opcode)]);
    }

    // xfer oper1 << oper2
    protected void xferf(int opcode) throws SException {
    	
    	int result;
        switch (Instruction.codop2(opcode)) {
            // LOAD BYTE ; LBYTE operf1 << (operf2)  no lower byte
            case 0: 
                // Loads one byte with zero extension; no alignment check is needed for byte
                // access.
                reg[Instruction.oper1(opcode)] = getByte(reg[Instruction.oper2(opcode)]);
            break;
            
            // STORE BYTE ; (operf1) << operf2   no lower byte
            case 1: 
    	            // Only the low byte of oper2 is stored, since setByte masks it.
    	            setByte(reg[Instruction.oper1(opcode)], reg[Instruction.oper2(opcode)]);
            break;
            
            // MOVE REGISTRO REGISTRO: operf1 << operf2
            case 3: 
            	reg[Instruction.oper1(opcode)] = reg[Instruction.oper2(opcode)];
            break;
            
            // move Register to AuxiliarRegister: oper1 << operf2
            case 4: 
            	setAuxReg(Instruction.oper1(opcode),reg[Instruction.oper2(opcode)]);
            	// After RCN is written, any external interrupt in level mode whose line is already
            	// active is raised at once, so a line already at its level when the mode changes
            	// is not missed.
            	if(Instruction.oper1(opcode)==0 && (auxreg[RCN]&0xaa)!=0){
            		for(int i = 0;i<4;i++){
            			if((auxreg[RCN] & (2<<(2*i)))!= 0)
                			if(isActive(i))exceptions |= 1<<i;
            		}
            	}
                
            break;
            
            // Move  AuxiliarRegister to Register : oper1 << operf2
            case 5: 
                // Reading RDU1 or RDU2 this way consumes the received byte, as getAuxReg does.
                reg[Instruction.oper1(opcode)] = getAuxReg(Instruction.oper2(opcode));
            break;
            	
            // move USP <-> registo
            case 6:
            	reg[Instruction.oper1(opcode)] = usp;
            break;
            case 7: 
            	usp = reg[Instruction.oper2(opcode)];
            break;
            
            // xfer (regs...)
            case 8:
    				// coloca em operf1 ops2 e ao contrario
    				result = reg[Instruction.oper2(opcode)];
                    reg[Instruction.oper2(opcode)] = reg[Instruction.oper1(opcode)];
                    reg[Instruction.oper1(opcode)] = result;
            break;
            
            // troca registo com palavra em memoria
            case 9:
            	// The address register must be even; otherwise invalid code is raised and neither
            	// register nor memory changes.
            	if((reg[Instruction.oper2(opcode)]&1) != 0){
                    exceptions |= fCOD_INV;
                    return;
                }
    			temp = reg[Instruction.oper1(opcode)];
    			reg[Instruction.oper1(opcode)] = getWord(reg[Instruction.oper2(opcode)]);
    			setWord(reg[Instruction.oper2(opcode)], temp);
            break;
            
            //push into stack
            case 10: 
            	// Decrements first and then stores, so SP points at the last word pushed.
            	reg[SP] = (reg[SP] - 2) & 0xFFFF;
            	if((reg[SP] & 1) != 0){
                    exceptions |= fCOD_INV;
                    return;
                }
    			setWord(reg[SP],reg[Instruction.oper1(opcode)]);
            break;
            
            //pop out from stack->to register 
            case 11:
            	// Reads the word at SP and then moves SP up by 2, the reverse of push.
            	if((reg[SP] & 1) != 0){
                    exceptions |= fCOD_INV;
                    return;
                }
            	reg[Instruction.oper1(opcode)] = getWord(reg[SP]);
                reg[SP] = (reg[SP] + 2) & 0xFFFF;
            break;
            
          default:
        	  exceptions |= fCOD_INV;
        	  break;
        }
    }

    // LOAD IMEDIATE => li
    protected void movif(int opcode) {
    	
        // Two opcode groups share this method; the destination register is the codop2 field and
        // the 8-bit constant is oper. Group 12 sign-extends the byte (0x80 gives 0xFF80); group 13
        // replaces the high byte and keeps the low one, so 12 then 13 loads any 16-bit value, e.g.
        // 0x34 then 0x12 gives 0x1234.
        switch (Instruction.codop1(opcode)) {
            // oper1.lower_byte = oper2 (oper1 reg)...
            case 12:  reg[Instruction.codop2(opcode)] = extendsConst(Instruction.oper(opcode), S8);
            break;

            // oper1.upper_byte = oper2 (oper1 reg)...
            case 13:  reg[Instruction.codop2(opcode)] = (Instruction.oper(opcode) << 8) | (reg[Instruction.codop2(opcode)] & 0xFF);
            break;
          default:
          	  exceptions |= fCOD_INV;
          	  break;
        }
    }

    /**
     * Conditional jumps by a signed 8-bit word offset from the next instruction. The offset is a
     * 16-bit pattern, so the final mask makes the sum wrap into a subtraction: at 0x100 with
     * offset 0xFE, 0x102 + 2 * 0xFFFE = 0x200FE, masked to 0x00FE.
     */
    protected void condf(int opcode) {
    	
    	int afN, afV, afZ;
    	
        switch (Instruction.codop2(opcode)) {
        
            case 0: // jz
                if ((reg[RE] & fZ) != 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
            
            case 1: // jnz
                if ((reg[RE] & fZ) == 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
            
            case 2: // js
                if ((reg[RE] & fN) != 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
        
        
            case 3: // jns
                if ((reg[RE] & fN) == 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
            
            // Positive means neither zero nor negative.
            case 4: // jp positivo
                if ((reg[RE] & fZ) == 0 && (reg[RE] & fN) == 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
        
            case 5: // jnp
                if ((reg[RE] & fZ) != 0 || (reg[RE] & fN) != 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
        
            case 6: // jc = jb
                if ((reg[RE] & fC) != 0) { 
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
            
            case 7: // jnc = jae
                if ((reg[RE]	 & fC) == 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
            
            case 8: // jo
                if ((reg[RE] & fV) != 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
            
            case 9: // jno
                if ((reg[RE] & fV) == 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
            
            case 10: // salta se fA activo
                if ((reg[RE] & fA) != 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
        
            case 11: // salta se fA inactivo
                if ((reg[RE] & fA) == 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
        
            // Signed less-than after a compare: N differs from V.
            case 12: // jlt:
                afN = (reg[RE] & fN) != 0?1:0;
                afV = (reg[RE] & fV) != 0?1:0;
                if ((afN ^ afV) != 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }

            break;
            
            // Signed less-or-equal: less-than or Z set.
            case 13: // jle:
                afN = (reg[RE] & fN) != 0?1:0;
                afV = (reg[RE] & fV) != 0?1:0;
                afZ = (reg[RE] & fZ) != 0?1:0;
                if (((afN ^ afV) | afZ) != 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
            
            // Signed greater-than: the exact opposite of jle.
            case 14: // jgt
                afN = (reg[RE] & fN) != 0?1:0;
                afV = (reg[RE] & fV) != 0?1:0;
                afZ = (reg[RE] & fZ) != 0?1:0;
                if (((afN ^ afV) | afZ) == 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
            
            // Signed greater-or-equal: the exact opposite of jlt.
            case 15: // jge
                afN = (reg[RE] & fN) != 0?1:0;
                afV = (reg[RE] & fV) != 0?1:0;
                if ((afN ^ afV) == 0) {
                    pc = (pc + 2*extendsConst(Instruction.oper(opcode), S8)) & 0xFFFF;
                }
            break;
            
            default:
            	exceptions |= fCOD_INV;
            	break;
        }
    }



    /**
     * Chama opera de salto / call para o end 
     * @param opcode
     * @throws SException
     */
    protected void jmpcallf(int opcode) throws SException {
    	
        // Jumps and calls by a signed 12-bit word offset from the next instruction. The stack call
        // pushes that next address on reg[SP], while the RL call keeps it in RL without touching
        // memory, so a nested call through RL overwrites it.
        switch (Instruction.codop1(opcode)) {
        
            case 2: // jmp
                pc = (pc + 2*extendsConst(Instruction.longOper(opcode), S12)) & 0xFFFF;
            break;
            
        
            case 3: // call com pilha
                reg[SP] = (reg[SP] - 2) & 0xFFFF;
                setWord(reg[SP], pc);
                pc = (pc + 2*extendsConst(Instruction.longOper(opcode), S12)) & 0xFFFF;
            break;
            
        
            case 4: // call com RL
                reg[RL] = pc;
                pc = (pc + 2*extendsConst(Instruction.longOper(opcode), S12)) & 0xFFFF;
            break;
            
            default:
            	exceptions |= fCOD_INV;
            	break;
        }
    }

    // return, code and jmp & call register indirect 
    protected void codef(int opcode) throws SException {
    	
        switch (Instruction.codop2(opcode)) {
          /* int #0Fh */
          case 1: int n = Instruction.oper(opcode);
            // Software interrupt: saves RE and PC like exception entry, then jumps to the handler
            // address stored in the table entry at BTE plus twice n.
            temp = reg[RE];
            reg[RE] &= ~0x6100;
            setSP(getSP() - 2);
            setWord(getSP(), temp);
            setSP(getSP() - 2);
            setWord(getSP(), pc);
            pc = getWord(reg[BTE]+(n<<1));
          break;

          /* call registo, endereco de retorno na pilha */
          case 2:
            // Pushes the return address like push, then jumps to the address held in register
            // oper2.
            reg[SP] = (reg[SP] - 2) & 0xFFFF;
            setWord(reg[SP], pc);
            pc = reg[Instruction.oper2(opcode)];
          break;

         /* call registo, endereco de retorno em RL */
          case 3:
            reg[RL] = pc;
            pc = reg[Instruction.oper2(opcode)];
          break;

          /* return */
          case 4: // ret
            // Pops the return address pushed by a stack call.
            pc = getWord(reg[SP]);
            reg[SP] = (reg[SP] + 2) & 0xFFFF;
          break;

          /* return via RL */
          case 5:
            pc = reg[RL];
          break;
          
          /* return from exception: restaura pc e RE da pilha */
          case 6: 
          	// Undoes exception entry in reverse order, pc first and then RE, which brings back
          	// fIE, the per-line enables and fNP as they were before entry.
          	pc = getWord((reg[SP]));
            reg[SP] = (reg[SP] + 2) & 0xFFFF;
            reg[RE] = getWord((reg[SP]));
            reg[SP] = (reg[SP] + 2) & 0xFFFF;

          break;
          
          /* jmp registo */
          case 7:
            pc = reg[Instruction.oper2(opcode)];
          break;
          
          default:
        	  exceptions |= fCOD_INV;
        	  break;
        }
    }
}
