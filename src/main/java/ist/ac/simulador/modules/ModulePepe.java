package ist.ac.simulador.modules;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.assembler.IParser;
import ist.ac.simulador.assembler.pepe.Instruction;
import ist.ac.simulador.assembler.pepe.pepas;
import ist.ac.simulador.confguis.GuiPepeProperties;
import ist.ac.simulador.guis.GuiPepe;
import ist.ac.simulador.nucleo.IPortRun;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInOutPort;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.SSignalConflictException;
import ist.ac.simulador.nucleo.STristateOutPort;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implementa o modulo que descreve o processador pepe.
 * */

public class ModulePepe extends SModule implements IPepe, IPepeCfg {

	/**
	 * Constantes para a maquina de estados
	 */
	protected final int NREGS = 16;// numero de registos
	protected final int NAREGS = 16;// numero de registos auxiliares

	protected final int RL = 11;// registo para guardar o link
	protected final int SP = 12;// registo de stack pointer
	protected final int RE = 13;// registo de estado
	protected final int BTE = 14;// registo do endereço para as rotinas de
									// interrupção ou excepção
	protected final int TEMP = 15;// registo temporario

	// registos auxiliares
	public final static int RCN = 0;// registo de controlo nucleo
	public final static int RCCD = 1;// registo de controlo contadores
	public final static int RCCI = 2;// registo de c.-s. contadores
	public final static int RCMV = 3;// registo de controlo modo visualizacao
										// ("registo visible")
	public final static int RTP = 4;// registo endereco do translation
									// pointer/cpu id
	public final static int RPID = 5;// registo de protecao do id da pagina
	public final static int RGCD = 6;// registo generico, controlo do debugging
	public final static int RGCI = 7;// registo generico, controlo do
										// temporizador, se existir.
	public final static int RGTD = 8;// registo generico, valor de temporizacao
										// do debugging
	public final static int RGTI = 9;// registo generico, valor da temporizacao
	public final static int RP1 = 10;// registo da porta 1
	public final static int RP2 = 11;// registo da porta 2

	public final static int FR = 256; // bit do RCN que selecciona o relogio externo

	protected final int RESET = 0;// Reset to initial state
	protected final int JUMPTOEXCEPTION = 1;// put on the bus the address of the
											// exception vec.
	protected final int CHKEXCEPTIONS = 2;// check for enabled exceptions
	protected final int PUTADDRESS = 3;// put address of next instruction on A
										// for memory read
	protected final int JUMPTODATAONBUS = 4;// put data from bus in pc and
											// continue
	protected final int FETCH = 5;// put instruction in ER from bus and decode
	protected final int READDATAFROMMEM = 6;// put data from bus in memory in
											// dest. register and continue
	protected final int WRITEDATAONMEM = 7;// end the write of data on memory
	protected final int READODDBYTE = 8;// put data from bus in memory in
										// destination register and continue
	protected final int READEVENBYTE = 9;// put data from bus in memory in
											// destination register and continue
	protected final int SWAPDATAWITHMEM = 10;// put data from bus in memory in
												// Destination register and
												// write data in bus memory
	protected final int WRITEEXCEPTION = 11;// end the write of old PC on stack
	protected final int WRITESECOND = 12;// put old status register on bus and
											// write to memory
	protected final int WRITESECONDONMEM = 13;// end the write of old status
												// register on stack
	protected final int READEXCEPTION = 14;// read old status register from
											// stack to TEMP...
	protected final int READSECOND = 15;// ...and continue reading from STACK
	protected final int PUTDATA = 16;// put data from bus on bus
	protected final int REMOVEDATA = 17;// remove data from bus
	protected final int REMOVEDATAWRTSECOND = 18;// remove data from bus and
													// write data to bus
	protected final int REMOVEDATAJMPEXCEPT = 19;// remove data from bus and put
													// address of exception...
	protected final int DECODE = 20;// execute instruction
	protected final int PUSHNEXTREG = 21;// put data from next reg on bus and
											// continue push
	protected final int POPNEXTREG = 22;// put data from memory in next reg
	protected final int READPC = 23;// pop old PC

	// identificadores de flags no Registo de Estado de Sistema(RE)
	// tambem conhecidos como bits do Program Status Word(PSW)
	public final static int fZ = 0x0001;// Z
	public final static int fN = 0x0002;// N
	public final static int fC = 0x0004;// C (Carry)
	public final static int fV = 0x0008;// V (oVerflow)

	public final static int fA = 0x0010;// A
	public final static int fB = 0x0020;// B

	public final static int fTV = 0x0040;// TV
	public final static int fTD = 0x0080;// TD

	public final static int fIE = 0x0100;// Interrupt Enable
	public final static int fIE0 = 0x0200;// Int. Enable for Interrupt 0
	public final static int fIE1 = 0x0400;// Int. Enable for Interrupt 1
	public final static int fIE2 = 0x0800;// Int. Enable for Interrupt 2
	public final static int fIE3 = 0x1000;// Int. Enable for Interrupt 3

	public final static int fDE = 0x2000;// Debugging Enable
	public final static int fNP = 0x4000;// No Privileges
	public final static int fR = 0x8000;// Reserved

	// Mascara que limpa os bits IE, IE0-IE3, DE e NP
	public final static int MASK_IE_NP = ~0x7F00;

	// identificadores de flags de excepção no PC armazenado na pilha
	protected final int NEXCEPTIONS = 20;// numero de excepcoes

	// interrupções
	public final static int fINT0 = 0x0001;
	public final static int fINT1 = 0x0002;
	public final static int fINT2 = 0x0004;
	public final static int fINT3 = 0x0008;

	// outras excepcoes
	public final static int fEXCESSO = 0x0010;
	public final static int fDIV0 = 0x0020;
	public final static int fCOD_INV = 0x0040;
	public final static int fD_DESALINHADO = 0x0080;
	public final static int fI_DESALINHADO = 0x0100;
	public final static int fD_FALTA_PAG = 0x0200;
	public final static int fI_FALTA_PAG = 0x0400;
	public final static int fD_PROT = 0x0800;
	public final static int fI_PROT = 0x1000;
	public final static int fSO_LEITURA = 0x2000;
	public final static int fSISTEMA = 0x4000;

	// excepcoes de debugging
	public final static int fD_FALHA = 0x8000;
	public final static int fI_FALHA = 0x10000;
	public final static int fD_TLB_FALHA = 0x20000;
	public final static int fI_TLB_FALHA = 0x40000;

	// tipos de extensao de constantes (ver extendsConst)
	protected final int S4 = 1;
	protected final int S8 = 4;
	protected final int F8 = 3;
	protected final int S12 = 5;
	protected final int UN = 0;

	// ATTRIBUTES..................................................

	// delays internos
	protected int internalPeriod;
	protected int delay_Tw;
	protected int delay_Twd;
	protected int delay_Tr;
	protected int delay_Ta;

	// Global
	protected int[] reg = new int[NREGS];// registos internos
	protected int[] auxreg = new int[NAREGS]; // registos auxiliares
	protected int exceptions = 0;// flags de excepcoes
	protected int exceptionHandled;// excepcao em tratamento
	protected int temp;// registo temporario interno
	protected int pc;// program counter
	protected int ssp;// stack pointer do sistema

	protected int InstructionRegister;// registo de instruçao

	protected int eis;// endereco da instruçao

	/**
	 * Stack pointer do utilizador, usado quando o bit fNP está activo.
	 * 
	 */
	protected int usp;

	/*
	 * registo que indica o registo volatil em que foi introduzida a data lida
	 * do endereço
	 * 
	 */
	protected int registerToWrite;

	/**
	 * variavel para a instrução que manda por em dados no bus
	 * 
	 */
	protected int dataToPutOnBus;

	// porta de reset
	// port
	protected SInPort nReset;

	// port
	protected SInPort inter[]; // interrupts

	// port
	protected SOutPort inta;

	// port clock
	protected SInPort clock1;

	// ports
	protected SInOutPort d[];
	protected STristateOutPort a0;
	protected STristateOutPort a;
	protected STristateOutPort ba;
	protected SOutPort nRd;
	protected SOutPort nWr;
	protected SInPort wait;

	// ports
	protected SOutPort bgt;
	protected SInPort brq;

	// estado inicial
	protected int state = PUTADDRESS;

	/**
	 * Proximo registo a empilhar ou desempilhar nas instrucoes PUSHM e POPM
	 * (-1 quando nao ha nenhum).
	 */
	protected int regToPush = -1;

	/**
	 * Atributo auxiliar que indica se a data lida do endereço deve ou não ser
	 * extendida.
	 */
	protected boolean extendSign = false;

	/**
	 * A próxima instrução a ser executada
	 */
	protected int opcode;

	/**
	 * Indica se controla ou não os bus (i.e,
	 * se já foi dado)
	 */
	protected boolean hasBus;

	/**
	 * memoria cache independendente
	 */
	protected Cache cache;
	/**
	 * tamanho da cache
	 */
	protected int cacheSize;

	protected ClockEvent clockEvent;
	protected int clockValue;

	/**
	 * Flag que indica se o relogio interno está ou não activo.
	 * 
	 */
	boolean clockActive = true;

	// METHODS....................................................................

	/**
	 * Constroi o processador com o nome passado e com algumas configurações
	 * definidas por defeito.
	 * 
	 * @param n
	 *            nome do processador
	 * @param conf
	 *            configuração
	 */
	public ModulePepe(String n, String conf) {
		// The name gets the "Pepe" prefix unless it already starts with it.
		super("Pepe" + n, conf);
		if (n != null && n.startsWith("Pepe")) {
			setName(n);
		}
		GuiPepe newGui = new GuiPepe();
		reset();
		try {
			newGui.setBaseElement(this);
			setGUI(newGui);
		} catch (Exception e) {
		}
		GuiPepeProperties config = new GuiPepeProperties();
		config.setElement(this);
		setConfigGui(config);

	}

	/**
	 * Le a configuração (tamanho da cache, periodo do relogio e atrasos) a
	 * partir do parametro que é passado.
	 * 
	 * @param n
	 *            String com a configuração
	 */
	protected void parseName(String n) {
		// The format is "<cache size in hex>@<period>+<Tw>+<Twd>+<Tr>+<Ta>", with decimal delays;
		// for example "0@20+1+2+1+1". A size of 0 means no cache.
		try {
			StringTokenizer t = new StringTokenizer(n, "@");

			if (t.hasMoreTokens()) {
				cacheSize = Integer.parseInt(t.nextToken(), 16);
				if (cacheSize > 0) {
					cache = new Cache(cacheSize, -1);
				} else {
					cache = null;
				}
			} else {
				throw new Exception("The cache size " + getName()
						+ "is missing.");
			}

			if (t.hasMoreTokens()) {
				t = new StringTokenizer(t.nextToken(), "+");
			} else {
				throw new Exception("Invalid configuration of delays in "
						+ getName() + ".");
			}

			if (t.hasMoreTokens()) {
				internalPeriod = (new Integer(t.nextToken())).intValue();
			} else {
				throw new Exception("The internal period of " + getName()
						+ "is missing.");
			}

			if (t.hasMoreTokens()) {
				delay_Tw = (new Integer(t.nextToken())).intValue();
			} else {
				throw new Exception("The time to write signal in "
						+ getName() + "is missing.");
			}

			if (t.hasMoreTokens()) {
				delay_Twd = (new Integer(t.nextToken())).intValue();
			} else {
				throw new Exception("The time to write data in "
						+ getName() + "is missing.");
			}

			if (t.hasMoreTokens()) {
				delay_Tr = (new Integer(t.nextToken())).intValue();
			} else {
				throw new Exception("The time to read signal in "
						+ getName() + "is missing.");
			}

			if (t.hasMoreTokens()) {
				delay_Ta = (new Integer(t.nextToken())).intValue();
			} else {
				throw new Exception("The time to address signal in "
						+ getName() + "is missing.");
			}

		} catch (Exception e) {
			// Any missing or unparsable field replaces all timing and cache settings with
			// defaults.
			System.err.println("Error loading the Pepe: " + e.toString()
					+ " Loading default Pepe - No cache, "
					+ "Internal clock 10, Tw=1, Twd=2, Tr=1, Ta=1.");

			delay_Tw = 1;
			delay_Twd = 2;
			delay_Tr = 1;
			delay_Ta = 1;
			internalPeriod = 20;
			cache = null;
			cacheSize = 0;
		}
	}

	/**
	 * Declara todos os ports definitivos deste modulo.
	 * 
	 */
	public void setPorts() throws SException {
		// Words and addresses are 16 bits, so MAXADDRESS and MAXDATA are both 0xFFFF.
		nDataBits = 16;
		nAddressBits = 16;
		MAXADDRESS = (1 << nAddressBits) - 1;
		MAXDATA = (1 << nDataBits) - 1;

		// reset
		addPort(nReset = new SInPort("RESET", 1), SPort.Side.LEFT, SPort.Format.CIRCLE);
		// port
		inter = new SInPort[4];
		addPort(inter[0] = new SInPort("INT0", 1, new interruptControl(0)));
		addPort(inter[1] = new SInPort("INT1", 1, new interruptControl(1)));
		addPort(inter[2] = new SInPort("INT2", 1, new interruptControl(2)));
		addPort(inter[3] = new SInPort("INT3", 1, new interruptControl(3)));

		// interrupt acknowledge
		addPort(inta = new SOutPort("INTA", 1));

		// clock
		addPort(clock1 = new SInPort("CLOCK", 1), SPort.Side.LEFT);

		// data
		d = new SInOutPort[2];
		addPort(d[0] = new SInOutPort("DATA_P", 8));
		addPort(d[1] = new SInOutPort("DATA_I", 8));
		// addressing
		addPort(a = new STristateOutPort("A15-A0", nAddressBits));
		addPort(ba = new STristateOutPort("BA", 1));

		// rd
		addPort(nRd = new SOutPort("RD", 1), SPort.Format.CIRCLE);
		// wr
		addPort(nWr = new SOutPort("WR", 1, new dataBusControl()), SPort.Format.CIRCLE);

		// other ports
		addPort(wait = new SInPort("WAIT", 1));
		addPort(bgt = new SOutPort("BGT", 1));
		addPort(brq = new SInPort("BRQ", 1), SPort.Side.LEFT);

	}

	/**
	 * Runs when WR changes. While WR is 1 the data ports are inputs so memory can drive them;
	 * while WR is 0 the CPU drives them.
	 */
	protected class dataBusControl implements IPortRun {

		public void run(int value) {
			if (value == 1) {
				d[0].setModeInput(2);
				d[1].setModeInput(2);
			} else {
				d[0].setModeOutput();
				d[1].setModeOutput();
			}
		}
	}

	/**
	 * Indica se a interrupcao n e sensivel ao flanco (configurado no RCN).
	 * 
	 */
	protected boolean isFlanc(int n) {
		// RCN holds two bits per interrupt n. Bit 2n+1 clear means edge-sensitive and set means
		// level-sensitive. For n = 2 this is mask 0x20.
		return (auxreg[RCN] & (2 << (2 * n))) == 0;
	}

	/**
	 * Bit 2n of RCN gives the polarity: clear means the line is active at 1, set means active at
	 * 0. For n = 1 this is mask 0x04.
	 */
	protected boolean isActive(int n) throws SSignalConflictException {
		return inter[n].getSignalValue() == (((auxreg[RCN] & (1 << (2 * n))) == 0) ? 1
				: 0);
	}

	protected boolean isActive(int n, int value) {
		return value == (((auxreg[RCN] & (1 << (2 * n))) == 0) ? 1 : 0);
	}

	protected class interruptControl implements IPortRun {
		int maskInt;
		int intNumber;

		public interruptControl(int n) {
			maskInt = 1 << n;
			intNumber = n;
		}

		/**
		 * Called when the interrupt line changes. It only ever sets the pending bit when the new
		 * value is the active level. Clearing is done in enabled().
		 */
		public void run(int value) {
			if (isActive(intNumber, value)) {
				exceptions = (exceptions | maskInt);
			}
		}
	}

	// clock running event
	class ClockEvent extends RunningEvent {
		long time = -1;
		boolean armed;

		protected void perform() {
			setModified();
			armed = false;
			time = fSimulator.getTime();
			// update clock and continue
			clockValue = ~clockValue & 0x01;
		}

		public void setArmed() {
			armed = true;
		}

		public boolean isArmed() {
			return armed;
		}

		public boolean isOn() {
			return time == fSimulator.getTime();
		}

		public boolean firstTime() {
			return time == -1;
		}
	};

	/**
	 * Arma o evento do relogio interno para daqui a meio periodo.
	 * 
	 */
	protected void startClock() {
		// The event fires after half a period and toggles clockValue, so a full cycle takes
		// internalPeriod. For example, 20 gives a toggle every 10.
		clockEvent.setArmed();
		onTime(clockEvent, internalPeriod / 2);
	}

	/**
	 * 
	 * Indica se o clock mudou de estado.
	 * 
	 */
	public boolean hasClockChanged() {
		try {
			// The FR bit of RCN selects the CLOCK port instead of the internal event.
			if ((auxreg[RCN] & FR) == FR) {
				if (clock1.isChanged()) {
					clockValue = clock1.getSignalValue();
					return true;
				} else {
					return false;
				}
			} else { // relogio interno
				if (clockActive && clockEvent.isOn()) {
					return true;
				} else {
					return false;
				}
			}
		} catch (SException ex) {
			System.out.println("pepe : " + ex.toString());
		}
		return false;
	}

	/**
	 * Re arma o clock do modulo quando a situacao o justifica.
	 * 
	 */
	public void restartClock() {
		// With the internal clock, the event is re-armed after each toggle while the clock runs or
		// code is being written. It is also re-armed while the clock is at 1, so a stopped clock
		// still returns to 0.
		if ((auxreg[RCN] & FR) != FR // interno
				&& clockEvent.isOn()
				&& (clockActive || clockValue == 1 || writingCode)) {
			startClock();
		}
	}

	/**
	 * Controlo do estado do clock
	 * 
	 */
	public void setClockState(boolean state) {
		if ((auxreg[RCN] & FR) == FR) {
			return;
		}
		if (state && !clockActive && clockEvent != null
				&& !clockEvent.isArmed() && !fModified) {
			startClock();
		}
		clockActive = state;
	}

	/**
	 * Deixa em funcionamento o clock interno do modulo.
	 * 
	 */
	public void setStartClock() {
		if ((auxreg[RCN] & FR) == FR) {
			return;
		}
		if (!clockActive && clockEvent != null && !clockEvent.isArmed()
				&& !fModified) {
			startClock();
		}
	}

	protected void resetCpu() {
		nWr.setStrongAwarness(true);
		d[0].setActive(true);
		d[1].setActive(true);
		a.setActive(true);
		a.setModeActive();
		ba.setModeActive();
		hasBus = true;
		state = RESET;
		// Clearing the pending bus flags keeps a stale RD or WR from firing on the next falling
		// edge. Auxiliary registers and pending exceptions are not cleared here.
		putDataOnBusState = false;
		activateReadState = false;
		deactivateWriteState = false;
		for (int i = 0; i < NREGS; i++) {
			reg[i] = 0;
		}
		ssp = 0;
		pc = 0;
		eis = 0;
		usp = 0;
		if (cache != null)
			cache.reset();
	}

	/**
	 * Reestabelece o processador.
	 */
	public void reset() {
		super.reset();
		resetCpu();
		// The old clock event is disabled so it cannot toggle after being replaced. Blocks of code
		// not yet written are dropped.
		if (clockEvent != null)
			clockEvent.disable();
		clockEvent = new ClockEvent();
		// The update this asks for starts the new clock, also when only the CPU is reset.
		setModified();
		clockValue = 0;
		blockIdx = 0;
		blocksToWrite = new Vector();

		// if the gui is active, reset all the controls
		if (getGUI() != null) {
			((Gui) getGUI()).reset();
		}

	}

	public IParser getParser() {
		return new pepas();
	}

	// metodos de acesso a este tipo de informação
	public int getIP() {
		return pc;
	}

	public int getEIS() {
		return eis;
	}

	public int getPointer() {
		return getIP();
	}

	/**
	 * The SP register (12) is not kept in reg[]. NP chooses between ssp and usp, and getREG/setREG
	 * go through here.
	 */
	public int getSP() {
		return (reg[RE] & fNP) == 0 ? ssp : usp;
	}

	public int getSSP() {
		return ssp;
	}

	public int getUSP() {
		return usp;
	}

	public int getREG(int r) {
		if (r >= NREGS) {
			return 0;
		} else {
			if (r == SP)
				return getSP();
			else
				return reg[r];
		}
	}

	public int getAuxReg(int r) {
		if (r >= NAREGS) {
			return 0;
		} else {
			return auxreg[r];
		}
	}

	public void setIP(int address) {
		pc = address & MAXADDRESS;
	}

	public void setSP(int address) {
		if ((reg[RE] & fNP) == 0) {
			ssp = address & MAXADDRESS;
		} else {
			usp = address & MAXADDRESS;
		}
	}

	public void incSP() {
		if ((reg[RE] & fNP) == 0) {
			ssp = (ssp + 2) & MAXADDRESS;
		} else {
			usp = (usp + 2) & MAXADDRESS;
		}
	}

	public void decSP() {
		if ((reg[RE] & fNP) == 0) {
			ssp = (ssp - 2) & MAXADDRESS;
		} else {
			usp = (usp - 2) & MAXADDRESS;
		}
	}

	public void setSSP(int address) {
		ssp = address & MAXADDRESS;
	}

	public void setUSP(int address) {
		usp = address & MAXADDRESS;
	}

	/**
	 * Values are masked to 16 bits. Out-of-range register numbers are ignored.
	 */
	public void setREG(int r, int data) {
		if (r >= 0 && r < NREGS) {
			if (r == SP) {
				setSP(data);
			} else {
				reg[r] = data & MAXDATA;
			}
		}
	}

	/**
	 * With this method the present cpu grants that if the operation is
	 * prohibited by physical or logical privilegies no action is taken but a
	 * exception flag is set
	 * 
	 * @param r
	 *            register number to set
	 * @param data
	 *            value to set in register
	 * @return -1 if the current mode prohibits this otherwise 0
	 */
	public int intSetReg(int r, int data) {
		// In user mode a write to RE (13) is refused, raises fSISTEMA and returns -1. Callers test
		// this before finishing loads.
		if ((((reg[RE] & fNP) != 0) && r == 13)) {
			exceptions = (exceptions | fSISTEMA);
			return -1;
		} else {
			setREG(r, data);
			return 0;
		}
	}

	public void setAuxReg(int r, int data) {
		if (r >= 0 && r < NAREGS) {
			auxreg[r] = data & MAXDATA;
		}
	}

	/**
	 * With this method the present cpu grants that if the operation is
	 * prohibited by physical or logical privilegies no action is taken but a
	 * exception flag is set
	 * 
	 * @param r
	 *            auxiliary register number (moveAUX) in the range of
	 *            instruction
	 * @param data
	 *            data do put in that source aux register
	 * @return -1 if the current mode prohibits this otherwise 0
	 */
	public int intSetAuxReg(int r, int data) {
		// In user mode every auxiliary register write is refused.
		if (((reg[RE] & fNP) != 0)) {
			exceptions = (exceptions | fSISTEMA);
			return -1;
		} else {
			setAuxReg(r, data);
			return 0;
		}
	}

	public int getFlags() {
		return reg[RE];
	}

	public void setFlags(int data) {
		reg[RE] = data & MAXDATA;
	}

	public void setFlag(int mask) {
		reg[RE] |= (mask & MAXDATA);
	}

	public void resetFlag(int mask) {
		reg[RE] &= (~(mask & MAXDATA));
	}

	public boolean isFetching() {
		return state == PUTADDRESS;
	}

	/**
	 * Breakpoint -1 matches any instruction. A match counts only on a rising edge at the start of
	 * a fetch.
	 */
	public boolean isOn(int breakpoint) {
		if (((state == PUTADDRESS)) && (breakpoint == -1 || (pc == breakpoint))
				&& hasClockChanged() && (clockValue == 1)) {
			return true;
		} else {
			return false;
		}
	}

	public SInPort getClock() {
		return clock1;
	}

	public int getStartAddress() {
		return 0;
	}

	public int getIntBase() {
		return 0;
	}

	public boolean hasDebgInterface() {
		return true;
	}

	protected class memBlock {
		public int address;// inicio do bloco no mapa
		public int[] mem;
		public int wordsWritten;

		public memBlock(int addr, int[] mem) {
			address = addr;
			this.mem = mem;

			wordsWritten = 0;
		}

		public boolean written() {
			return wordsWritten >= mem.length;
		}

		/**
		 * Words are 2 bytes apart. For example, address 0x100 puts the third word at 0x104.
		 */
		public int nextAdd() {
			return address + 2 * wordsWritten;
		}

		public int nextData() {
			return mem[wordsWritten];
		}

		public void inc() {
			wordsWritten++;
		}
	}

	protected boolean writingCode = false;
	protected Vector blocksToWrite;
	protected int blockIdx;

	/**
	 * Add a block of code to the list of blocks do write
	 */
	public void writeThisCode(int[] buffer, int address) {
		writingCode = true;
		blocksToWrite.add(new memBlock(address, buffer));
		state = PUTADDRESS;
	}

	public void writingCode(boolean value) {
		writingCode = value;
	}

	public boolean isWritingCode() {
		return writingCode;
	}

	protected int nDataBits;
	protected int nAddressBits;
	protected int MAXADDRESS;
	protected int MAXDATA;

	public int getAddressBits() {
		return nAddressBits;
	}

	public int getDataBits() {
		return nDataBits;
	}

	/**
	 * A falling RESET takes priority over everything else and also drives RD and WR back to 1. The
	 * first call only starts the internal clock, once even if the module is woken again before the
	 * first edge, and drives RD to its idle 1 (WR is first driven by a write).
	 */
	public void update() {
		try {
			if (nReset.isChanged() && nReset.getSignalValue() == 0) {
				resetCpu();
				nRd.forceDelayedSignalValue(1, delay_Tr);
				nWr.forceDelayedSignalValue(1, delay_Tw);
				return;
			} else if (clockEvent.firstTime()) {
				// first time
				if (!clockEvent.isArmed()) {
					startClock();
					nRd.forceDelayedSignalValue(1, delay_Tr);
				}
				return;
			}

			if (hasClockChanged()) {
				restartClock();
				if (nReset.getSignalValue() != 0) {

					// The state machine advances on the rising edge. The falling edge only
					// completes the RD/WR and data changes requested on the rising edge.
					if (clockValue == 1) {
						// rising edge
						if (writingCode) {
							state = writeCode(state);
						} else {
							state = processState(state);
						}
					} else {
						// falling edge
						processClockDown();
					}
				}
			}
		} catch (SException ex) {
			System.out.println("pepe : " + ex.toString());
		}
	}

	protected boolean putDataOnBusState = false;
	protected boolean activateReadState = false;
	protected boolean deactivateWriteState = false;

	/**
	 * At most one pending bus action is done per falling edge, in this order. Any other flag waits
	 * for a later falling edge.
	 */
	protected void processClockDown() throws SException {
		if (putDataOnBusState) {
			// cpu-put data on bus
			nWr.forceDelayedSignalValue(0, delay_Tw);
			d[1].forceDelayedSignalValue(dataToPutOnBus & 0xFF, delay_Twd);
			d[0].forceDelayedSignalValue((dataToPutOnBus >> 8) & 0xFF,
					delay_Twd);
			putDataOnBusState = false;
		} else if (activateReadState) {
			nRd.forceDelayedSignalValue(0, delay_Tr);
			activateReadState = false;
		} else if (deactivateWriteState) {
			nWr.forceDelayedSignalValue(1, delay_Tw);
			deactivateWriteState = false;
		}
	}

	protected void putAddressOnBus(int address) throws SException {
		ba.setDelayedSignalValue(0, delay_Ta);
		a.forceDelayedSignalValue(address, delay_Ta);
		activateReadState = true;
	}

	protected void putDataOnBus(int address, int data) throws SException {
		address &= 0xFFFF;
		ba.setDelayedSignalValue(0, delay_Ta);
		a.forceDelayedSignalValue(address, delay_Ta);
		putDataOnBusState = true;
		dataToPutOnBus = data & 0xFFFF;
	}

	protected int getDataFromBus() throws SException {
		if (d[0].isOutput() || d[1].isOutput()) {
			System.out.println("Oops!!");
		}
		// DATA_P is the high byte and DATA_I the low byte. Reading also raises RD, which ends the
		// read cycle.
		int data = (d[1].getSignalValue())
				| ((d[0].getSignalValue()) << 8);
		nRd.forceDelayedSignalValue(1, delay_Tr);
		return data;
	}

	protected void putByteAddressOnBus(int address) throws SException {
		ba.setDelayedSignalValue(1, delay_Ta);
		a.forceDelayedSignalValue(address, delay_Ta);
		activateReadState = true;
	}

	protected void putByteOnBus(int address, int data) throws SException {
		ba.setDelayedSignalValue(1, delay_Ta);
		a.forceDelayedSignalValue(address, delay_Ta);
		putDataOnBusState = true;
		// Byte writes place the byte on DATA_P (high) for even addresses and on DATA_I (low) for
		// odd ones. READEVENBYTE and READODDBYTE read the same halves.
		dataToPutOnBus = (address & 1) == 0 ? (data << 8) : data;
	}

	/**
	 * Escreve na memoria, uma palavra de cada vez, os blocos de codigo
	 * pendentes.
	 * 
	 * @return state in which we must leave then we must call this method again
	 */
	protected int writeCode(int state) throws SException {
		// Loads pending code blocks one word per two rising edges. When all are written, state
		// goes to RESET so execution starts at 0.
		if (blockIdx >= blocksToWrite.size()) {
			writingCode = false;
			return RESET;
		}
		// A finished block only advances the index, with no bus activity in that cycle.
		if (((memBlock) blocksToWrite.elementAt(blockIdx)).written()) {
			blockIdx++;
			return state;
		}
		switch (state) {
		case PUTADDRESS:// write data on next address
			// A read cycle under way ends first: the memory stores a word only with RD at 1.
			activateReadState = false;
			nRd.forceDelayedSignalValue(1, delay_Tr);
			putDataOnBus(
					((memBlock) blocksToWrite.elementAt(blockIdx)).nextAdd(),
					((memBlock) blocksToWrite.elementAt(blockIdx)).nextData());
			return REMOVEDATA;
		case REMOVEDATA:// Invalidate address&data
			if (wait.getSignalValue() == 1)
				return state;
			deactivateWriteState = true;

			((memBlock) blocksToWrite.elementAt(blockIdx)).inc();
			break;
		default:
			break;
		}
		return PUTADDRESS;
	}

	protected int processState(int state) throws SException {
		switch (state) {

		case RESET:
			// RESET falls through into PUTADDRESS, so execution restarts at address 0.
			pc = 0;
			// segue para a leitura da proxima instrucao
		case PUTADDRESS:
			// An odd PC raises fI_DESALINHADO before any bus cycle, with eis and pc unchanged.
			if ((pc & 0x01) != 0) {
				exceptions = (exceptions | fI_DESALINHADO);
				return CHKEXCEPTIONS;
			}
			// eis keeps the address of the instruction being executed. pc already points past it,
			// so relative jumps count from the next instruction.
			eis = pc;
			pc = (pc + 2) & 0xFFFF;
			// On a cache hit the instruction executes in this same cycle, skipping FETCH and
			// DECODE.
			if (cache != null && cache.contains(eis)) {
				InstructionRegister = cache.get(eis);
				int ans = execute(InstructionRegister);
				return ans;
			} else {
				putAddressOnBus(eis);
				return FETCH;
			}

		// The handler address is read from the table at BTE + 2*n. For example, BTE = 0x1000 and
		// fDIV0 (bit 5) read address 0x100A.
		case JUMPTOEXCEPTION:// read handler address from memory
			putAddressOnBus(reg[BTE] + (exceptionHandled << 1));
			return JUMPTODATAONBUS;
		case CHKEXCEPTIONS:// check for exceptions and update state
			// Entering an exception: the old RE is saved in temp, then IE, IE0-IE3, DE and NP are
			// cleared. NP must be cleared before setSP/getSP so that PC is pushed on the system
			// stack (ssp), not the user stack.
			if (enabled(exceptions)) {
				temp = reg[RE];
				reg[RE] &= MASK_IE_NP;
				setSP((getSP() - 2));
				putDataOnBus(getSP(), pc);
				return WRITEEXCEPTION;
			} else {
				// Bus requests are honoured only here, between instructions and when no exception
				// is pending. While BRQ holds the bus, the state stays CHKEXCEPTIONS, so nothing
				// is fetched. Address and BA go tristate and data goes input until BRQ returns to
				// 0.
				if (hasBus) {
					if (brq.getSignalValue() == 1) {
						hasBus = false;
						bgt.setDelayedSignalValue(1, delay_Ta);
						a.setModeTristate(2);
						ba.setModeTristate(2);
						d[0].setModeInput(2);
						d[1].setModeInput(2);
						return state;
					}
				} else if (brq.getSignalValue() == 0) {
					hasBus = true;
					bgt.setDelayedSignalValue(0, delay_Ta);
					a.setModeActive();
					ba.setModeActive();
					return state;
				}
				return PUTADDRESS;
			}
		case JUMPTODATAONBUS:
			if (wait.getSignalValue() == 1)
				return state;
			// put data on program counter
			setIP(getDataFromBus());
			return PUTADDRESS;
		case FETCH: // read instruction
			if (wait.getSignalValue() == 1)
				return state;
			InstructionRegister = getDataFromBus();
			if (cache != null) {
				cache.set(eis, InstructionRegister);
			}
			return DECODE;

		case DECODE: {
			int ans = execute(InstructionRegister);
			return ans;
		}

		case READDATAFROMMEM: // Put data from bus in register and continue
			if (wait.getSignalValue() == 1)
				return state;
			// registerToWrite -1 means the word read goes to PC. RET and RTE use this.
			if (registerToWrite == -1) {
				pc = getDataFromBus();
			} else {
				intSetReg(registerToWrite, getDataFromBus());
				// While a POPM is in progress (regToPush 0..11), the next register is popped
				// instead of checking exceptions.
				if (regToPush >= 0 && regToPush < 12) {
					return POPNEXTREG;
				}
			}
			return CHKEXCEPTIONS;
		case WRITEDATAONMEM: // remove data from bus and put next...
			if (wait.getSignalValue() == 1)
				return state;
			deactivateWriteState = true;
			// PUSHM goes on while regToPush is 1..11. Starting from 0, this pushes R0 through R11,
			// leaving R11 at the lowest address.
			if (regToPush > 0 && regToPush < 12)
				return PUSHNEXTREG;
			else
				return CHKEXCEPTIONS;
		case READODDBYTE:
			if (wait.getSignalValue() == 1)
				return state;
			if (intSetReg(registerToWrite, getDataFromBus() & 0xFF) == 0
					&& extendSign) {
				setREG(registerToWrite, extendsConst(getREG(registerToWrite), S8));
				extendSign = false;
			}
			return CHKEXCEPTIONS;
		case READEVENBYTE:
			if (wait.getSignalValue() == 1)
				return state;
			if (intSetReg(registerToWrite, getDataFromBus() >> 8) == 0
					&& extendSign) {
				setREG(registerToWrite, extendsConst(getREG(registerToWrite), S8));
				extendSign = false;
			}
			return CHKEXCEPTIONS;
		case SWAPDATAWITHMEM:// put data from bus in memory in destination and
								// write B in bus memory
			if (wait.getSignalValue() == 1)
				return state;
			// Exchange with memory: the word read goes into the register. The register's old value
			// (dataToPutOnBus, set by LDO+) is then written to the same address, which is still on
			// the bus. If the register write is refused, nothing is written.
			if (intSetReg(registerToWrite, getDataFromBus()) != 0) {
				return CHKEXCEPTIONS;
			}
			reg[TEMP] = getREG(registerToWrite);
			putDataOnBusState = true;
			return WRITEDATAONMEM;

		// Exception entry runs in this order: PC is written here, then WRITESECOND pushes the old
		// RE (temp), then JUMPTOEXCEPTION reads the handler address. Afterwards SP points at the
		// saved RE and SP+2 holds the saved PC.
		case WRITEEXCEPTION:
			if (wait.getSignalValue() == 1)
				return state;
			deactivateWriteState = true;
			return WRITESECOND;

		case WRITESECOND:
			decSP();
			putDataOnBus(getSP(), temp);
			return WRITESECONDONMEM;
		case WRITESECONDONMEM:// old status register is on the stack
			if (wait.getSignalValue() == 1)
				return state;
			deactivateWriteState = true;
			return JUMPTOEXCEPTION;

		// RTE pops in the reverse order of entry: the old RE first, into TEMP, then the old PC.
		case READEXCEPTION:
			if (wait.getSignalValue() == 1)
				return state;
			// old status register -> TEMP
			reg[TEMP] = getDataFromBus();
			return READSECOND;
		case READSECOND:
			// read old PC from stack
			putAddressOnBus(getSP());
			incSP();
			// RE is restored only after SP was incremented, so both RTE pops used the stack
			// selected by the handler's RE. If the restored RE has NP set, later stack use goes to
			// USP.
			if (intSetReg(RE, reg[TEMP]) != 0) {
				return CHKEXCEPTIONS;
			}
			registerToWrite = -1;
			return READDATAFROMMEM;

		case READPC:
			if (wait.getSignalValue() == 1)
				return state;
			// MP -> PC
			pc = getDataFromBus();
			// TEMP (old reg.estado) -> reg. estado (reg[RE])
			if (intSetReg(RE, reg[TEMP]) != 0) {
				return CHKEXCEPTIONS;
			}

			return JUMPTOEXCEPTION;

		case PUSHNEXTREG:// push next reg
			decSP();
			if ((getSP() & 0x01) != 0) {
				exceptions = (exceptions | fD_DESALINHADO);
				return CHKEXCEPTIONS;

			}
			putDataOnBus(getSP(), reg[regToPush++]);
			return WRITEDATAONMEM;
		case POPNEXTREG:// get next reg
			if ((getSP() & 0x01) != 0) {
				exceptions = (exceptions | fD_DESALINHADO);
				return CHKEXCEPTIONS;

			}
			registerToWrite = regToPush--;
			putAddressOnBus(getSP());
			incSP();
			return READDATAFROMMEM;

		default:
			fSimulator.dbgMsg("CPU: Unknown state " + state);
			return -1;
		}
	}

	/**
	 * Method used to find if an exception is to be handled or not and also to
	 * identify wich one has the highest priority Some exceptions have enable
	 * flags in the reg[RE] others do not.
	 * 
	 * @param exceptions
	 *            exceptions flag register
	 * @return true if an exception is to be handled (its number is left in
	 *         exceptionHandled)
	 */

	protected boolean enabled(int exceptions) throws SException {
		// Filter with IE and NP
		if ((reg[RE] & fIE) == 0) {
			// With IE clear, all four interrupt requests are hidden. Only the local copy is
			// filtered, so the requests stay pending in the field and are seen once IE is set.
			exceptions = (exceptions & ~(fINT0 | fINT1 | fINT2 | fINT3));
		} else {
			// fIE3 & fIE2 & fIE1 & fINT0
			exceptions = (exceptions & ((reg[RE] >> 9) | 0xFFFFFFF0));
		}

		// In the else branch, RE >> 9 moves IE0-IE3 (bits 9-12) down onto INT0-INT3 (bits 0-3),
		// and the 0xFFFFFFF0 lets every other exception through. For example, RE = 0x0500 (IE and
		// IE1) keeps only INT1.
		if ((exceptions & 0x000FFFFF) != 0) {
			int mask = 1;
			exceptionHandled = 0;

			// The lowest set bit wins, so a lower exception number has higher priority (INT0
			// first, bit 19 last). The loop ends because the 20-bit test above found a set bit.
			// exceptionHandled ends as that bit's index.
			while ((exceptions & mask) == 0) {
				mask = mask << 1;
				exceptionHandled++;
			}
			if ((exceptionHandled < 4) && !isFlanc(exceptionHandled)) {
				// level interrupt: only handled while active
				if (!isActive(exceptionHandled)) {
					// The bit is known to be set, so the XOR clears it. A level interrupt whose
					// line is no longer active is dropped and nothing else is handled on this
					// pass.
					this.exceptions ^= mask;
					return false;
				} else
					return true;

			} else {
				// Edge interrupts and all other exceptions are consumed as soon as they are
				// chosen.
				this.exceptions ^= mask;

				return true;
			}
		}

		// no exceptions found
		return false;
	}

	/**
	 * Execute instruction
	 * 
	 * @param opcode
	 *            opcode and operands
	 * @return next state
	 */
	protected int execute(int opcode) throws SException {
		switch (Instruction.codop1(opcode)) {
		case 0:
			return codef(opcode);
		case 1:
			return condf(opcode);
		case 2:
		case 3:
		case 4:
			return jmpcallf(opcode);
		case 5:
			return aritopf(opcode);
		case 6:
			return bitopf(opcode);
		case 7:
			return ldof(opcode);
		case 8:
			return ldrf(opcode);
		case 9:
			return stof(opcode);
		case 10:
			return strf(opcode);
		case 11:
			return xferf(opcode);
		case 12:
		case 13:
			return movif(opcode);
		default:
			exceptions = (exceptions | fCOD_INV);
			return CHKEXCEPTIONS;
		}
	}

	/**
	 * Flags are not updated when the destination is RE, so RE ends up holding exactly the result.
	 * Cases 6 and 7 only set flags. A zero divisor raises fDIV0 and leaves the register unchanged.
	 */
	protected int aritopf(int opcode) {
		int x, y;
		switch (Instruction.codop2(opcode)) {
		case 0:
			intSetReg(Instruction.oper1(opcode),
					sum(getREG(Instruction.oper1(opcode)), getREG(Instruction
							.oper2(opcode)), 0, Instruction.oper1(opcode) != RE));
			break;
		case 1:
			intSetReg(Instruction.oper1(opcode), sum(
					getREG(Instruction.oper1(opcode)), extendsConst(Instruction
							.oper2(opcode), S4), 0, Instruction.oper1(opcode) != RE));
			break;
		case 2:
			intSetReg(Instruction.oper1(opcode),
					sum(getREG(Instruction.oper1(opcode)), getREG(Instruction
							.oper2(opcode)), (reg[RE] & fC) == 0 ? 0 : 1,
							Instruction.oper1(opcode) != RE));
			break;
		case 3:
			intSetReg(Instruction.oper1(opcode),
					sub(getREG(Instruction.oper1(opcode)), getREG(Instruction
							.oper2(opcode)), 0, Instruction.oper1(opcode) != RE));
			break;
		case 4:
			intSetReg(Instruction.oper1(opcode), sub(getREG(Instruction.oper1(opcode)),
					extendsConst(Instruction.oper2(opcode), S4), 0,
					Instruction.oper1(opcode) != RE));
			break;
		case 5:
			intSetReg(Instruction.oper1(opcode), sub(
					getREG(Instruction.oper1(opcode)), getREG(Instruction
							.oper2(opcode)), (reg[RE] & fC) == 0 ? 0 : 1,
							Instruction.oper1(opcode) != RE));
			break;
		case 6:
			sub(getREG(Instruction.oper1(opcode)), getREG(Instruction
					.oper2(opcode)), 0, true);
			break;
		case 7:
			sub(getREG(Instruction.oper1(opcode)), extendsConst(Instruction
					.oper2(opcode), S4), 0, true);
			break;
		case 0x08:
			// Flags come from the 32-bit signed product; only its low 16 bits are stored.
			x = mul(signed(getREG(Instruction.oper1(opcode))), signed(getREG(Instruction
					.oper2(opcode))));
			intSetReg(Instruction.oper1(opcode), x & (0xFFFF));
			break;
		case 0x09:
			if (getREG(Instruction.oper2(opcode)) == 0) {
				exceptions = (exceptions | fDIV0);
				break;
			} else {
				// Register values are 0..0xFFFF, so division and remainder are unsigned.
				x = div(getREG(Instruction.oper1(opcode)), getREG(Instruction
						.oper2(opcode)));
			}
			intSetReg(Instruction.oper1(opcode), x);
			break;
		case 0x0A:
			if (getREG(Instruction.oper2(opcode)) == 0) {

				exceptions = (exceptions | fDIV0);
				break;
			} else {
				intSetReg(Instruction.oper1(opcode), remain(
						getREG(Instruction.oper1(opcode)), getREG(Instruction
								.oper2(opcode))));
			}
			break;

		case (0x0B):
			intSetReg(Instruction.oper1(opcode),
					sub(0, getREG(Instruction.oper1(opcode)), 0, Instruction
							.oper1(opcode) != RE));
			break;
		case (0x0C):
			// Arithmetic right shift copies bit 15 in. C gets the last bit shifted out: 0x8003 >>
			// 1 gives 0xC001 with C = 1. A count of 0 leaves C unchanged.
			y = getREG(Instruction.oper1(opcode));
			intSetReg(Instruction.oper1(opcode), (logicalFlags((signed(getREG(Instruction
					.oper1(opcode))) >> Instruction.oper2(opcode) & 0xFFFF))));
			if (Instruction.oper2(opcode) > 0) {
				if ((y & (1 << (Instruction.oper2(opcode) - 1))) != 0)
					reg[RE] |= fC;
				else
					reg[RE] &= ~fC;
			}
			break;
		case (0x0D):
			// C is the last bit shifted past bit 15. V is set when the bits shifted out are not
			// all copies of the new bit 15. For example, 0x4000 << 1 gives 0x8000 with V = 1.
			x = getREG(Instruction.oper1(opcode)) << Instruction.oper2(opcode);
			y = (1 << Instruction.oper2(opcode)) - 1;
			intSetReg(Instruction.oper1(opcode), logicalFlags(x & 0xFFFF));
			if (Instruction.oper2(opcode) > 0) {
				if ((x & 0x10000) != 0)
					reg[RE] |= fC;
				else
					reg[RE] &= ~fC;
			}
			if ((x & 0x8000) != 0) {
				if (((x >> 16) & y) == y) {
					reg[RE] &= ~fV;
				} else {
					reg[RE] |= fV;
				}
			} else {
				if ((x >> 16) == 0) {
					reg[RE] &= ~fV;
				} else {
					reg[RE] |= fV;
				}
			}
			break;
		default:
			exceptions = (exceptions | fCOD_INV);
		}

		return CHKEXCEPTIONS;
	}

	protected int logicalFlags(int x) {
		if (x == 0) {
			reg[RE] |= fZ;
			reg[RE] &= ~fN;
		} else {
			reg[RE] &= ~fZ;
		}
		if ((x & 0x8000) > 0) {
			reg[RE] |= fN;
		} else {
			reg[RE] &= ~fN;
		}
		return x;
	}

	/**
	 * C is bit 16 of the raw result. V is set when both operands share bit 15 and the result
	 * differs. For example, 0x7FFF + 1 sets V and N, and 0xFFFF + 1 sets C and Z.
	 */
	protected void aritmeticFlags(int x, int y, int z) {
		if ((z & 0x10000) > 0) {
			reg[RE] |= fC;
		} else {
			reg[RE] &= ~fC;
		}
		if ((((x & y & ~z) | (~x & ~y & z)) & 0x8000) > 0) {
			reg[RE] |= fV;
		} else {
			reg[RE] &= ~fV;
		}
	}

	protected int sum(int x, int y, int c, boolean updateFlags) {
		int z = x + y + c;

		if (updateFlags) {
			aritmeticFlags(x, y, z);

			return logicalFlags(z & 0xFFFF);
		} else {
			return z & 0xFFFF;
		}
	}

	protected int mul(int x, int y) {
		int z = x * y;
		aritmeticFlags(x, y, z);
		logicalFlags(z & 0xFFFF);
		return z;
	}

	protected int div(int x, int y) {
		int z = x / y;
		aritmeticFlags(x, y, z);
		return logicalFlags(z & 0xFFFF);
	}

	protected int remain(int x, int y) {
		int z = x % y;
		return logicalFlags(z & 0xFFFF);
	}

	protected int sub(int x, int y, int c, boolean updateFlags) {
		int z = x - y - c;
		if (updateFlags) {

			// C here is the borrow: 5 - 3 gives C = 0, and 0 - 1 gives 0xFFFF with C = 1. V is set
			// when the operands' signs differ and the result's sign differs from x, for example
			// 0x8000 - 1.
			if (((~x & y | (~x | y) & z) & 0x8000) > 0) {
				reg[RE] |= fC;
			} else {
				reg[RE] &= ~fC;
			}
			if (((x & ~y & ~z | ~x & y & z) & 0x8000) > 0) {
				reg[RE] |= fV;
			} else {
				reg[RE] &= ~fV;
			}
			return logicalFlags(z & 0xFFFF);
		} else {
			return z & 0xFFFF;
		}
	}

	/**
	 * Extends a field to 16 bits, not to a negative int. S4: 0x9 gives 0xFFF9. S8: 0x80 gives
	 * 0xFF80. S12: 0x800 gives 0xF800. F8 always fills the high byte. UN and unknown kinds return
	 * K as is.
	 */
	protected int extendsConst(int K, int cte) {
		switch (cte) {
		case S8:

			if ((K & 0x80) != 0)
				return 0xFF00 | K;
			else
				return K;
		case F8:
			return 0xFF00 | K;
		case S4:
			if ((K & 0x08) != 0)
				return 0xFFF0 | K;
			else
				return K;
		case S12:
			if ((K & 0x800) != 0)
				return 0xF000 | K;
			else
				return K;
		}
		return K;
	}

	protected int lowByte(int dado) {
		return dado & 0xFF;
	}

	/**
	 * Extends 16 bits to 32, so 0x8000 becomes -32768. MUL needs this for a correct 32-bit
	 * product.
	 */
	protected int signed(int s) {
		if ((s & 0x8000) != 0) {
			return (0xFFFF0000 | s);
		} else {
			return s;
		}

	}

	protected int highByte(int dado) {
		return (dado >> 8) & 0xFF;
	}

	/**
	 * Logical operations set Z and N only. With RE as destination the flags are skipped, so RE
	 * keeps the result.
	 */
	protected int bitopf(int opcode) {
		long l;

		switch (Instruction.codop2(opcode)) {
		case 0:
			intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper1(opcode))
					& getREG(Instruction.oper2(opcode)));
			if (Instruction.oper1(opcode) != RE)
				logicalFlags(getREG(Instruction.oper1(opcode)));
			break;
		case 1:
			intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper1(opcode))
					| getREG(Instruction.oper2(opcode)));
			if (Instruction.oper1(opcode) != RE)
				logicalFlags(getREG(Instruction.oper1(opcode)));
			break;
		case 2:
			intSetReg(Instruction.oper1(opcode), ~getREG(Instruction.oper1(opcode)) & 0xFFFF);
			if (Instruction.oper1(opcode) != RE)
				logicalFlags(getREG(Instruction.oper1(opcode)));
			break;
		case 3:
			intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper1(opcode))
					^ getREG(Instruction.oper2(opcode)));
			if (Instruction.oper1(opcode) != RE)
				logicalFlags(getREG(Instruction.oper1(opcode)));
			break;
		case 4:
			logicalFlags(getREG(Instruction.oper1(opcode))
					& getREG(Instruction.oper2(opcode)));
			break;
		case 5:
			logicalFlags(getREG(Instruction.oper1(opcode)) & (1 << Instruction.oper2(opcode)));
			break;
		case 6:
			intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper1(opcode))
					| (1 << Instruction.oper2(opcode)));
			if (Instruction.oper1(opcode) != RE)
				logicalFlags(getREG(Instruction.oper1(opcode)));
			break;
		case 7:
			intSetReg(Instruction.oper1(opcode), (getREG(Instruction.oper1(opcode)) & ~(1 << Instruction
					.oper2(opcode))) & 0xFFFF);
			if (Instruction.oper1(opcode) != RE)
				logicalFlags(getREG(Instruction.oper1(opcode)));
			break;
		case 8:
			intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper1(opcode))
					^ (1 << Instruction.oper2(opcode)));
			if (Instruction.oper1(opcode) != RE)
				logicalFlags(getREG(Instruction.oper1(opcode)));
			break;
		case 9:
			// Logical right shift done in the high half, so bit 15 of l is the last bit shifted
			// out. For example, 3 >> 1 gives 1 with C = 1.
			l = getREG(Instruction.oper1(opcode));
			l = (l << 16) >> Instruction.oper2(opcode);
			intSetReg(Instruction.oper1(opcode), (int) (l >> 16));
			if (Instruction.oper1(opcode) != RE) {
				logicalFlags(getREG(Instruction.oper1(opcode)));
				if (Instruction.oper2(opcode) > 0)
					if ((l & 0x8000L) != 0)
						reg[RE] |= fC;
					else
						reg[RE] &= ~fC;
			}
			break;
		case 12:
			// The value is placed twice side by side, so shifting right rotates. C is the bit that
			// wrapped into bit 15: 0x0001 rotated gives 0x8000 with C = 1.
			l = (((long) getREG(Instruction.oper1(opcode))) << 16)
					| getREG(Instruction.oper1(opcode));
			l = l >> Instruction.oper2(opcode);
			intSetReg(Instruction.oper1(opcode), (int) (l & 0xFFFFL));
			if (Instruction.oper1(opcode) != RE) {
				logicalFlags(getREG(Instruction.oper1(opcode)));
				if (Instruction.oper2(opcode) > 0)
					if ((l & 0x8000L) != 0)
						reg[RE] |= fC;
					else
						reg[RE] &= ~fC;
			}
			break;
		case 0x0A:
			// Shift Left
			l = (((long) getREG(Instruction.oper1(opcode))) << (long) (Instruction
					.oper2(opcode)));
			intSetReg(Instruction.oper1(opcode), (int) (l & 0x0FFFFL));
			if (Instruction.oper1(opcode) != RE) {
				logicalFlags(getREG(Instruction.oper1(opcode)));
				if (Instruction.oper2(opcode) > 0)
					if ((l & 0x10000L) != 0)
						reg[RE] |= fC;
					else
						reg[RE] &= ~fC;
			}
			break;
		case 0x0D:
			// Rot. Left
			l = ((long) getREG(Instruction.oper1(opcode))) << 16;
			l = l | getREG(Instruction.oper1(opcode));
			l = l >> (16 - Instruction.oper2(opcode));
			intSetReg(Instruction.oper1(opcode), (int) (l & 0x0FFFFL));
			if (Instruction.oper1(opcode) != RE) {
				logicalFlags(getREG(Instruction.oper1(opcode)));
				if (Instruction.oper2(opcode) > 0)
					if ((l & 0x01L) != 0)
						reg[RE] |= fC;
					else
						reg[RE] &= ~fC;
			}
			break;
		case 0x0E:
			// Rot. Right through carry
			l = ((long) getREG(Instruction.oper1(opcode))) << 17;
			l = l | getREG(Instruction.oper1(opcode));
			if ((reg[RE] & fC) != 0)
				l = l | 0x10000;
			l = l >> Instruction.oper2(opcode);
			intSetReg(Instruction.oper1(opcode), (int) (l & 0x0FFFFL));
			if (Instruction.oper1(opcode) != RE) {
				logicalFlags(getREG(Instruction.oper1(opcode)));
				if (Instruction.oper2(opcode) > 0)
					if ((l & 0x10000L) != 0)
						reg[RE] |= fC;
					else
						reg[RE] &= ~fC;
			}
			break;
		case 0x0F:
			// Rot. Left through carry
			l = (((long) getREG(Instruction.oper1(opcode))) << 16);
			l = l | (((long) getREG(Instruction.oper1(opcode))) >> 1);
			if ((reg[RE] & fC) != 0)
				l = l | 0x8000;
			l = l << Instruction.oper2(opcode);
			intSetReg(Instruction.oper1(opcode), (int) ((l >> 16) & 0x0FFFFL));
			if (Instruction.oper1(opcode) != RE) {
				logicalFlags(getREG(Instruction.oper1(opcode)));
				if (Instruction.oper2(opcode) > 0)
					if ((l & 0x100000000L) != 0)
						reg[RE] |= fC;
					else
						reg[RE] &= ~fC;
			}
			break;
		default:
			exceptions = (exceptions | fCOD_INV);
		}
		return CHKEXCEPTIONS;
	}

	/**
	 * The destination register is in the codop2 field. An odd address raises fD_DESALINHADO with
	 * no bus cycle.
	 */
	protected int ldof(int opcode) throws SException {
		int address = (getREG(Instruction.oper1(opcode)) + (extendsConst(
				Instruction.oper2(opcode), S4) << 1)) & 0xFFFF;
		if ((address & 0x01) != 0) {
			exceptions = (exceptions | fD_DESALINHADO);
			return CHKEXCEPTIONS;

		}
		registerToWrite = Instruction.codop2(opcode);
		putAddressOnBus(address);
		return READDATAFROMMEM;

	}

	protected int ldrf(int opcode) throws SException {
		int address = getREG(Instruction.oper1(opcode)) + getREG(Instruction.oper2(opcode));
		if ((address & 0x01) != 0) {
			exceptions = (exceptions | fD_DESALINHADO);
			return CHKEXCEPTIONS;
		}
		registerToWrite = Instruction.codop2(opcode);
		putAddressOnBus(address);
		return READDATAFROMMEM;
	}

	protected int stof(int opcode) throws SException {
		int address = getREG(Instruction.oper1(opcode)) + (extendsConst(Instruction.oper2(opcode), S4) << 1);
		if ((address & 0x01) != 0) {
			exceptions = (exceptions | fD_DESALINHADO);
		} else {
			putDataOnBus(address, getREG(Instruction.codop2(opcode)));
			return WRITEDATAONMEM;
		}
		return CHKEXCEPTIONS;
	}

	protected int strf(int opcode) throws SException {
		int address = getREG(Instruction.oper1(opcode)) + getREG(Instruction.oper2(opcode));
		if ((address & 0x01) != 0) {
			exceptions = (exceptions | fD_DESALINHADO);
			return CHKEXCEPTIONS;
		}
		putDataOnBus(address, getREG(Instruction.codop2(opcode)));
		return WRITEDATAONMEM;
	}

	protected int xferf(int opcode) throws SException {
		switch (Instruction.codop2(opcode)) {
		case 0:// LDOB
			registerToWrite = Instruction.oper1(opcode);
			putByteAddressOnBus(getREG(Instruction.oper2(opcode)));
			extendSign = false;
			return ((getREG(Instruction.oper2(opcode)) & 0x01) != 0) ? (READODDBYTE)
					: (READEVENBYTE);
		case 1:// STOB
			putByteOnBus(getREG(Instruction.oper1(opcode)), getREG(Instruction.oper2(opcode)));
			return WRITEDATAONMEM;
		case 2:// LDOSB
			registerToWrite = Instruction.oper1(opcode);
			putByteAddressOnBus(getREG(Instruction.oper2(opcode)));
			extendSign = true;
			return ((getREG(Instruction.oper2(opcode)) & 0x01) != 0) ? (READODDBYTE)
					: (READEVENBYTE);

		case 3:// MOV
			intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper2(opcode)));
			return CHKEXCEPTIONS;
		case 4:// MOVAUX
			
			// A write to RCN with any level bit set (0xAA covers bits 1, 3, 5 and 7) marks level
			// interrupts that are already asserted as pending. The port handler only runs when a
			// line changes, so it would never see them.
			if (intSetAuxReg(Instruction.oper1(opcode),
					getREG(Instruction.oper2(opcode))) < 0) {
				return CHKEXCEPTIONS;
			}

			// interrupcoes por nivel ja activas ficam pendentes
			if ((Instruction.oper1(opcode)) == RCN && (auxreg[RCN] & 0xAA) != 0) {
				for (int i = 0; i < 4; i++)
					if (((auxreg[RCN] & (2 << (2 * i))) != 0) && isActive(i))

					{
						exceptions = exceptions | (1 << i);

					}
			}
			return CHKEXCEPTIONS;
		case 5:
			intSetReg(Instruction.oper1(opcode), getAuxReg(Instruction.oper2(opcode)));
			return CHKEXCEPTIONS;
		case 6:// MOV_SP -> RX
			intSetReg(Instruction.oper1(opcode), usp);
			return CHKEXCEPTIONS;
		case 7:// MOV_RX -> SP
			usp = getREG(Instruction.oper2(opcode));
			return CHKEXCEPTIONS;
		case 8:// SWAP
			// R15 (TEMP) is used as scratch, so SWAP overwrites it.
			reg[TEMP] = getREG(Instruction.oper1(opcode));
			intSetReg(Instruction.oper1(opcode), getREG(Instruction.oper2(opcode)));
			intSetReg(Instruction.oper2(opcode), getREG(TEMP));
			return CHKEXCEPTIONS;
		case 9:// LDO+
			if ((getREG(Instruction.oper2(opcode)) & 1) != 0) {
				exceptions = (exceptions | fD_DESALINHADO);

				return CHKEXCEPTIONS;
			} else {
				// The old value is saved before the read so SWAPDATAWITHMEM can write it back.
				dataToPutOnBus = getREG(Instruction.oper1(opcode));
				registerToWrite = Instruction.oper1(opcode);
				putAddressOnBus(getREG(Instruction.oper2(opcode)));
			}
			return SWAPDATAWITHMEM;
		// PUSH decrements first, so SP points at the last word pushed. POP reads first, then
		// increments.
		case 0xA:
			// PUSH Rx
			decSP();
			if ((getSP() & 0x01) != 0) {
				exceptions = (exceptions | fD_DESALINHADO);

				return CHKEXCEPTIONS;
			}
			putDataOnBus(getSP(), getREG(Instruction.oper1(opcode)));
			return WRITEDATAONMEM;

		case 0xB:
			// POP Rx
			if ((getSP() & 0x01) != 0) {
				exceptions = (exceptions | fD_DESALINHADO);

				return CHKEXCEPTIONS;
			} else {
				registerToWrite = Instruction.oper1(opcode);
				putAddressOnBus(getSP());
				incSP();
			}
			return READDATAFROMMEM;
		case 0xC:// PUSHM
			decSP();
			if ((getSP() & 0x01) != 0) {
				exceptions = (exceptions | fD_DESALINHADO);

				return CHKEXCEPTIONS;
			} else {
				regToPush = 0;
				putDataOnBus(getSP(), getREG(regToPush++));
			}
			return WRITEDATAONMEM;
		case 0xD:// POPM
			if ((getSP() & 0x01) != 0) {
				exceptions = (exceptions | fD_DESALINHADO); 
				return CHKEXCEPTIONS;
			} else {
				// POPM reads in reverse of PUSHM: R11 first, then R10 down to R0. POPNEXTREG
				// leaves regToPush at -1 after R0, which stops the loop.
				registerToWrite = 11;
				regToPush = registerToWrite - 1;
				putAddressOnBus(getSP());
				incSP();
			}
			return READDATAFROMMEM;
		default:
			exceptions |= fCOD_INV;
			return CHKEXCEPTIONS;
		}
	}

	protected int movif(int opcode) {
		switch (Instruction.codop1(opcode)) {
		case 12:// MOVI
			// MOVI sign-extends the 8-bit constant. MOVSA replaces only the high byte and keeps
			// the low byte.
			intSetReg(Instruction.codop2(opcode), extendsConst(Instruction.oper(opcode), S8));
			return CHKEXCEPTIONS;

		case 13:// MOVSA
			intSetReg(
					Instruction.codop2(opcode),
					(Instruction.oper(opcode) << 8)
							| (getREG(Instruction.codop2(opcode)) & 0x00FF));
			return CHKEXCEPTIONS;
		default:

			exceptions = (exceptions | fCOD_INV);
			return CHKEXCEPTIONS;
		}
	}

	/**
	 * The 8-bit offset counts words and is added to the next instruction's address. An offset of
	 * 0xFF jumps back to the jump itself.
	 */
	protected int condf(int opcode) {
		int afN, afV, afZ;
		switch (Instruction.codop2(opcode)) {

		case 0:
			if ((reg[RE] & fZ) != 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;
		case 1:
			if ((reg[RE] & fZ) == 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;
		case 2:
			if ((reg[RE] & fN) != 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;
		case 3:
			if ((reg[RE] & fN) == 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;
		case 4:
			if ((reg[RE] & fZ) == 0 && (reg[RE] & fN) == 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;
		case 5:
			if ((reg[RE] & fZ) != 0 || (reg[RE] & fN) != 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;
		case 6: // JC
			if ((reg[RE] & fC) != 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;

		case 7: // JNC
			if ((reg[RE] & fC) == 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;

		case 8: // JV
			if ((reg[RE] & fV) != 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;

		case 9: // JNV
			if ((reg[RE] & fV) == 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;

		case 0x0A:
			if ((reg[RE] & fA) != 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;

		case 0x0B:
			if ((reg[RE] & fA) == 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;
		// Cases 0x0C-0x0F use N xor V, the signed comparison after a compare: less than, less or
		// equal, greater, greater or equal.
		case 0x0C:
			afN = (reg[RE] & fN) != 0 ? 1 : 0;

			afV = (reg[RE] & fV) != 0 ? 1 : 0;
			if ((afN ^ afV) != 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;
		case 0x0D:

			afN = (reg[RE] & fN) != 0 ? 1 : 0;
			afV = (reg[RE] & fV) != 0 ? 1 : 0;
			afZ = (reg[RE] & fZ) != 0 ? 1 : 0;
			if (((afN ^ afV) | afZ) != 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;
		case 0x0E:
			afN = (reg[RE] & fN) != 0 ? 1 : 0;
			afV = (reg[RE] & fV) != 0 ? 1 : 0;
			afZ = (reg[RE] & fZ) != 0 ? 1 : 0;
			if (((afN ^ afV) | afZ) == 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;
		case 0x0F:
			afN = (reg[RE] & fN) != 0 ? 1 : 0;
			afV = (reg[RE] & fV) != 0 ? 1 : 0;
			if ((afN ^ afV) == 0) {
				pc = (pc + ((extendsConst(Instruction.oper( opcode), S8)) << 1)) & 0xFFFF;
			}
			return CHKEXCEPTIONS;

		default:
			exceptions = (exceptions | fCOD_INV);
			return CHKEXCEPTIONS;
		}
	}

	/**
	 * The 12-bit offset counts words, giving -4096..+4094 bytes from the next instruction. CALL
	 * pushes the return address; the link form saves it in RL with no memory access.
	 */
	protected int jmpcallf(int opcode) throws SException {
		switch (Instruction.codop1(opcode)) {

		case 2:
			pc = (pc + ((extendsConst(Instruction.longOper( opcode), S12)) << 1)) & 0xFFFF;
			return CHKEXCEPTIONS;

		case 3:
			temp = pc;
			pc = (pc + ((extendsConst(Instruction.longOper( opcode), S12)) << 1)) & 0xFFFF;
			decSP();
			putDataOnBus(getSP(), temp);
			return WRITEDATAONMEM;

		case 4:
			reg[RL] = pc;
			pc = (pc + ((extendsConst(Instruction.longOper( opcode), S12)) << 1)) & 0xFFFF;
			return CHKEXCEPTIONS;
		default:
			exceptions = (exceptions | fCOD_INV);
		}
		return CHKEXCEPTIONS;
	}

	protected int codef(int opcode) throws SException {

		switch (Instruction.codop2(opcode)) {

		case 0: // nop
			return CHKEXCEPTIONS;

		// In user mode, INT numbers below 0x20 raise fSISTEMA. RE is cleared before decSP so the
		// push uses the system stack. After that the normal exception entry runs with n as the
		// table index.
		case 1://int
			if (((reg[RE] & fNP) != 0) && Instruction.oper( opcode) < 0x20) {
				exceptions = exceptions | fSISTEMA;

				return CHKEXCEPTIONS;
			}
			temp = reg[RE];
			reg[TEMP] = temp;
			reg[RE] = 0;
			decSP();
			// note, put old PC on stack
			putDataOnBus(getSP(), pc);
			exceptionHandled = Instruction.oper( opcode);
			return WRITEEXCEPTION;

		case 2:// call

			temp = pc;
			pc = getREG(Instruction.oper2(opcode));
			decSP();
			putDataOnBus(getSP(), temp);
			return WRITEDATAONMEM;


		case 3:// RCALL
			reg[RL] = pc;
			pc = getREG(Instruction.oper2(opcode));
			return CHKEXCEPTIONS;

		// RET pops the word at SP straight into PC.
		case 4:// ret
			registerToWrite = -1;
			putAddressOnBus(getSP());
			incSP();
			return READDATAFROMMEM;

		case 5:// RR
			pc = reg[RL];
			return CHKEXCEPTIONS;

		case 6:// RTE
			putAddressOnBus(getSP());
			incSP();
			return READEXCEPTION;

		case 7:// Jump Long
			pc = getREG(Instruction.oper2(opcode));
			return CHKEXCEPTIONS;
		default:
			exceptions = exceptions | fCOD_INV;
		}
		return CHKEXCEPTIONS;
	}

	public void updateConfig() {
		config = Integer.toHexString(cacheSize) + "@" + internalPeriod + "+" + delay_Tw + "+"
				+ delay_Twd + "+" + delay_Tr + "+" + delay_Ta;

	}

	public void setPeriod(int newperiod) {
		internalPeriod = newperiod;
	}

	public void setCacheSize(int _cachesize) {
		if (_cachesize == cacheSize)
			return;

		if (_cachesize == 0) {
			cache = null;
		} else {
			cache = new Cache(_cachesize, -1);
		}
		cacheSize = _cachesize;

	}

	public void setTw(int Tw) {
		delay_Tw = Tw;
	}

	public void setTwd(int Twd) {
		delay_Twd = Twd;
	}

	public void setTr(int Tr) {
		delay_Tr = Tr;
	}

	public void setTa(int Ta) {
		delay_Ta = Ta;
	}

	public int getPeriod() {
		return internalPeriod;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public int getTw() {
		return delay_Tw;
	}

	public int getTwd() {
		return delay_Twd;
	}

	public int getTr() {
		return delay_Tr;
	}

	public int getTa() {
		return delay_Ta;
	}

}
