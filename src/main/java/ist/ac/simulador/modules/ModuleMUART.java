package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiClockProperties;
import ist.ac.simulador.confguis.GuiMUARTProperties;
import ist.ac.simulador.guis.GuiMUART;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SEnEdgeTriggerPort;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInOutPort;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.SPullUpEnPort;
import ist.ac.simulador.nucleo.SSignalConflictException;

public class ModuleMUART extends SModule{
	
	/**
	 * Register indices into auxreg, and also the A0-3 values that select them; addresses above 3
	 * are ignored.
	 */
	public static final int RCU 	= 0; // RCU -> 4bits
	public static final int REP 	= 1;
	public static final int RDU1 	= 2; // ID -> 00
	public static final int RDU2 	= 3; // ID -> 01
	
	/**
	 * Status and enable bits of REP. The UART 2 bits are the UART 1 bits shifted left by 4, which
	 * is how Uart builds them from rep_pos.
	 */
	public static final int ERX1 	= 1;
	public static final int ETX1 	= 2;
	public static final int IRX1 	= 4;
	public static final int SRX1 	= 8;
	public static final int ERX2 	= 16;
	public static final int ETX2 	= 32;
	public static final int IRX2 	= 64;
	public static final int SRX2 	= 128;
	
	protected int[] auxreg; //auxiliary registers: RCU, REP, RDU1, RDU2
	
	protected SInOutPort 			data;
	protected SInPort 				address;	
	protected SOutPort[] interrupt;
	protected SOutPort 				tx1;
	protected SInPort 				rx1;
	protected SOutPort  			tx2;
	protected SInPort  				rx2;
	protected SEnEdgeTriggerPort 	clock1;
	protected SPullUpEnPort  		rdPort;
	protected SPullUpEnPort  		wrPort;
	protected SPullUpEnPort  		csPort;
	protected ClockEvent 			clockEvent;
	protected int 					clockValue;
	boolean 						clockActive;
	protected Uart 					uart1;
	protected Uart 					uart2;
	protected int halfPeriod;
	private boolean firstTime;

	
	public ModuleMUART(String name, String config){
		// if name is empty the name of module is set by default of the format of the specific module
		super((name.equals("") ? "MUART" : name), config);
		clockActive = true;
		GuiMUART gui = new GuiMUART();
		try{
			gui.setBaseElement(this);
			setGUI(gui);
		} catch(Exception e){}
		GuiMUARTProperties configGui = new GuiMUARTProperties();
		configGui.setElement(this);
		setConfigGui(configGui);
	}
	
	public void reset(){
		super.reset();
		firstTime = true;
		if( clockEvent != null)
			clockEvent.disable();
		clockEvent  = new ClockEvent();
		clockValue = 0;
		// auxreg must be recreated before the Uart objects, because their constructors set the
		// transmit-empty bit in REP.
		auxreg = new int[4];
		uart1 = new Uart(0, tx1, rx1);
		uart2 = new Uart(1, tx2, rx2);
		// A positive delay selects the internal clock, which toggles every delay/2 ticks: delay 10
		// toggles every 5, for a period of 10. Otherwise halfPeriod -1 means the Clock port drives
		// the UARTs.
		if (delay > 0)
			halfPeriod = delay/2;
		else
			halfPeriod = -1;
	}
	
	public void setPorts() throws SException{
		addPort(data 		= new SInOutPort("Data",8), SPort.Side.LEFT);
		addPort(address 	= new SInPort("A0-3",4));
		addPort(tx1 		= new SOutPort("TX1", 1));
		addPort(rx1 		= new SInPort("RX1", 1), SPort.Side.RIGHT);
		addPort(tx2 		= new SOutPort("TX2", 1));
		addPort(rx2 		= new SInPort("RX2", 1), SPort.Side.RIGHT);
		addPort(clock1 		= new SEnEdgeTriggerPort("Clock", 1), SPort.Side.LEFT);
		addPort(rdPort 		= new SPullUpEnPort("RD", 1), SPort.Format.CIRCLE);
		addPort(wrPort 		= new SPullUpEnPort("WR", 1), SPort.Format.CIRCLE);
		addPort(csPort 		= new SPullUpEnPort("CS", 1), SPort.Format.CIRCLE);
		interrupt = new SOutPort[2];
		addPort(interrupt[0] = new SOutPort("INT0", 1), SPort.Side.LEFT);
		addPort(interrupt[1] = new SOutPort("INT1", 1), SPort.Side.LEFT);
		// reset runs last because the Uart objects capture the tx/rx ports and the interrupt array
		// created above.
		reset();
	}
	
	/**
	 * Internal clock. Each firing flips clockValue and records the time, so isOn is true only in
	 * the simulation step of that flip.
	 */
	class ClockEvent extends RunningEvent{
		long time = -1;
		boolean armed;
		
		protected void perform(){
			ModuleMUART.this.setModified();
			armed = false;
			time = ModuleMUART.this.fSimulator.getTime();
			clockValue = ~clockValue & 1;
		}
		
		public void setArmed(){ 
			armed = true; 
		}

		public boolean isArmed(){ 
			return armed; 
		}

		public boolean isOn(){ 
			return time == ModuleMUART.this.fSimulator.getTime();
		}

		public boolean firstTime(){ 
			return time == -1;
		}
	}
	
	protected void startClock(){
		if (halfPeriod > 0){
			clockEvent.setArmed();
			onTime(clockEvent, halfPeriod);
		}
	}
	
	public boolean firstClock(){
		if (halfPeriod > 0)
			return clockEvent.firstTime();
		else 
			return clock1.lastTimeChanged()==-1;
	}
	
	/**
	 * True when the clock changed in this step. When external, that is an edge on the Clock port.
	 * When internal, it is a firing of clockEvent while clockActive.
	 */
	public boolean hasClockChanged(){
		try {
			if (halfPeriod < 0){
				if (clock1.isChanged()){
					clockValue = clock1.getSignalValue();
					return true;
				}
				return false;
			}
			if (!clockActive || !clockEvent.isOn())
				return false;
			return true;
		} catch (SException ex){ System.out.println("pepe : " + ex.toString()); return false; }
	}
	
	/**
	 * Re-arms after each flip. While inactive it re-arms only after a flip to 1, so the clock
	 * stops once it falls back to 0.
	 */
	public void restartClock(){
		if (halfPeriod > 0 && clockEvent.isOn())
			if (clockActive || this.clockValue == 1)
				startClock();
	}
	
	public void setClockState(boolean active){
		if (halfPeriod < 0)
			return;
		// Starts only when nothing is armed and the module was not already modified this step, so
		// at most one toggle is scheduled.
		if (active && !clockActive && clockEvent != null && !clockEvent.isArmed() && !fModified)
			startClock();
		clockActive = active;
	}
	
	public void setStartClock(){
		if (halfPeriod < 0)
			return;
		if (!clockActive && clockEvent != null && !clockEvent.isArmed() && !fModified)
			startClock();
	}
	
	public void update(){
		try {
			if (firstTime){
				firstTime = false;
				// The first update drives both TX lines to the idle 1 level and starts the
				// internal clock.
				tx1.setDelayedSignalValue(1,0); //stop
				tx2.setDelayedSignalValue(1,0); //stop
				startClock();
			}else if (hasClockChanged()){
				restartClock();
				// The UARTs advance only on steps where the clock is 1 after a change, which is
				// once per clock cycle.
				if (clockValue == 1){
					uart1.update();
					uart2.update();
				}
			}
			update_reg();
		} catch (SException ex){ System.out.println ("pepe : " + ex.toString());	}
	}
	
	/**
	 * CS, RD and WR are active low. A write is taken when WR changes while CS is low and RD and WR
	 * are both high, which is the rising end of the WR pulse. No write is taken at time 0.
	 */
	protected void update_reg(){
		try {
			if( csPort.getSignalValue() == 1 || (rdPort.getSignalValue() == 1 && 
					wrPort.getSignalValue() == 1)){
				if( csPort.getSignalValue() == 0 && wrPort.isChanged() && !data.isOutput() && fSimulator.getTime() != 0)
					writeData(address.getSignalValue(), data.getSignalValue());
				if( data.isOutput() )
					data.setModeInput(2);
				setEnable(false);
			}else{
				setEnable(true); 
				if( rdPort.getSignalValue() == 0){ 
					data.setModeOutput();
					// The read happens only on the RD change, so the side effects of readData
					// (consuming a byte, dropping the interrupt) occur once per pulse.
					if(rdPort.isChanged())
						data.setDelayedSignalValue(readData(address.getSignalValue()), 2);
				}else{ 						
					if( data.isOutput() )
						data.setModeInput(2);
				}
			}
		} catch (SException ex) { System.out.println("ModuleMUART: "+ ex.toString()); }
	}
	
	/**
	 * Addresses 0 and 1 overwrite RCU and REP whole, status bits included. Writing 2 or 3 drops
	 * that UART's interrupt and queues a byte for sending.
	 */
	public void writeData(int address, int data){ 
		if( address > 3 || data > 255)
			return;
		try	{
			auxreg[address] = data;
			if( address == 2 ){
				interrupt[0].setDelayedSignalValue(0, 2);
				uart1.writeByte(data);
			}
			if( address == 3 ){
				interrupt[1].setDelayedSignalValue(0, 2);
				uart2.writeByte(data);
			}
		} catch (SException ex){ System.out.println("ModuleMUART: "+ ex.toString());	}
	}
	
	/**
	 * Reading a data register consumes the received byte. With none pending it returns 0 and
	 * stores that 0.
	 */
	public int readData(int address){
		if( address > 3 )
			return 0;
		try {
			if( address == 2 ) {
				interrupt[0].setDelayedSignalValue(0, 2);
				auxreg[address] = uart1.readByte();
			}
			if( address == 3 ){ 
				interrupt[1].setDelayedSignalValue(0, 2);
				auxreg[address] = uart2.readByte();
			}
		} catch (SException ex){ System.out.println("ModuleMUART: " + ex.toString()); }
		return auxreg[address];
	}

	public int readReg(int add){
		return auxreg[add];
	}
	
	/**
	 * config becomes "<word size>@<period>", e.g. "8@10" with halfPeriod 5.
	 */
	public void setPeriod(int period){
		delay = period;
		config = new String(Integer.toString(getWordSize()) + "@" + Integer.toString(delay));
		halfPeriod = delay/2;
		((GuiClockProperties)getConfigGui()).updatePeriod();
	}

	public int getPeriod(){ 
		return delay;
	}
	
	public String getState( int uartn ){
		if(uartn  == 0)
			return uart1.getState();
		return uart2.getState();
	}

	/**
	 * Only the switch to external has an effect; passing true leaves the clock as it is.
	 */
	public void setClockType( boolean internal ){
		if( !internal ){
			halfPeriod = -1; //ClockType EXTERNAL
			config = new String(Integer.toString(getWordSize()) + "@" + Integer.toString(-1));//ClockFreqExt
		}
	}

	public boolean getClockType(){
		return halfPeriod > 0;
	}
	
	/**
	 * Indexed by the Uart state constants, so the order must match them.
	 */
	static final String[] rxStrings = {
		"WAIT_STOP_BIT_1", 		//RX_WAIT_STOP_BIT_1	0
		"WAIT_STOP_BIT_2", 		//RX_WAIT_STOP_BIT_2	1
		"WAIT_START_BIT",		//RX_WAIT_START_BIT		2
		"WAIT_BIT"				//RX_WAIT_NEXT_BIT		3
	};
	static final String[] txStrings = {
		"SEND_STOP_BIT_1",		//TX_SEND_STOP_BIT_1	0
		"SEND_STOP_BIT_2", 		//TX_SEND_STOP_BIT_2 	1 
		"SEND_START_BIT",  		//TX_SEND_START_BIT  	2
		"SEND_BIT",    			//TX_SEND_BIT  			3
		"BYTE_SENT",			//TX_BYTE_SENT			4
		"REPOUSO",				//TX_REPOUSO			5	
	};
	
	class Uart
	{
		static final int WAIT_FOR_STOP_BIT_1	= 0;
		static final int WAIT_FOR_STOP_BIT_2	= 1;
		static final int WAIT_FOR_START_BIT	= 2;
		static final int WAIT_FOR_NEXT_BIT	= 3;
		static final int SEND_STOP_BIT_1	= 0;
		static final int SEND_STOP_BIT_2	= 1;
		static final int SEND_START_BIT	= 2;
		static final int SEND_NEXT_BIT		= 3;
		static final int BYTE_SENT			= 4;
		static final int REPOUSO			= 5;
	
		int next_rx_state = WAIT_FOR_START_BIT;
		int next_tx_state = REPOUSO;
		int tx_state = REPOUSO;
		int rx_state = WAIT_FOR_START_BIT;
		int rcu_pos, rep_pos, data_reg, tx_fim,	rx_chegou;
		SOutPort tx;
		SInPort rx;
		
		int count_clocks = 0,bits_received = 0,bits_sent = 0;
		int byte_to_read, byte_to_write;
		SOutPort inte;
		
		public Uart( int conf, SOutPort tx, SInPort rx )
		{
			// RCU and REP each hold one nibble per UART: bits 0-3 for UART 1 and bits 4-7 for UART
			// 2. data_reg is 2 or 3.
			rcu_pos = conf*4; 
			rep_pos = conf*4;
			data_reg = 2+conf;
			this.tx = tx;
			this.rx = rx;
			// The transmitter starts empty so the first write is accepted.
			auxreg[REP] |= ETX1<<rep_pos;
			inte = interrupt[conf];
		}
		
		public void reset()
		{
			count_clocks = 0;
			rx_state = WAIT_FOR_START_BIT;
			next_rx_state = WAIT_FOR_START_BIT;
			tx_state = REPOUSO;
			next_tx_state = REPOUSO;
			bits_received = 0;
			bits_sent = 0;
			auxreg[REP] |= ETX1<<rep_pos;
		}
		
		public int readByte() throws SSignalConflictException 
		{
			// Without a received byte this returns 0 and leaves the receiver state unchanged.
			if( (auxreg[REP] & ERX1<<rep_pos) == 0 )	//escusado mas nunca se sabe
				return 0;
			// Clears SRX and ERX and rearms for a start bit; IRX stays set.
			auxreg[REP] &= ~((ERX1 | SRX1)<<rep_pos);
			next_rx_state = WAIT_FOR_START_BIT;
			bits_received = 0;
			inte.setDelayedSignalValue(0,2);
			return byte_to_read;
		}
		
		public void writeByte( int byte_to_write ) throws SSignalConflictException
		{
			// Ignored while a transmission is still running (ETX clear). The byte actually sent is
			// reread from the data register at the start bit.
			if( (auxreg[REP] & ETX1<<rep_pos) == 0 )
				return;
			next_tx_state = SEND_START_BIT;
			bits_sent = 0;
			this.byte_to_write = byte_to_write;
			auxreg[REP] &= ~(ETX1<<rep_pos);
			inte.setDelayedSignalValue(0,2);
		}
		
		public String getState(){
			String rxStateStr = rxStrings[rx_state];
			if( rx_state == WAIT_FOR_NEXT_BIT )
				rxStateStr += ":" + bits_received;
			String txStateStr = txStrings[tx_state];
			if( tx_state == SEND_NEXT_BIT )
				txStateStr += ":" + bits_sent;
			return "RX:" + rxStateStr + " TX:" + txStateStr;
		}
		
		public void update() throws SException
		{  
			// Start-bit detection runs on every clock tick, not the divided one. It restarts the
			// bit counter so the first data bit is sampled one bit period later. SRX is set when a
			// new frame starts while the previous byte is still unread. The transmitter does not
			// advance on this tick.
			if( next_rx_state == WAIT_FOR_START_BIT && rx.getSignalValue() == 0 ){ //hack
				if( (auxreg[REP]>>rep_pos & ERX1) != 0)
					auxreg[REP] |= SRX1<<rep_pos;
				rx_state = next_rx_state;
				next_rx_state = WAIT_FOR_NEXT_BIT;
				bits_received = 0;
				byte_to_read = 0;
				count_clocks = 0;
				return;			
			}
			count_clocks++;
			count_clocks %= 16;
			// Bit period in clock ticks, taken from this UART's RCU nibble. Because count_clocks
			// wraps at 16, a nibble of 0 gives 16 ticks. A nibble of 4 makes an 11-bit frame take
			// 44 ticks.
			int stopCond = ( auxreg[RCU] >> rcu_pos) & 0xF;
			if( count_clocks != stopCond )
				return;
			count_clocks = 0;
			switch( next_rx_state )	{
				case WAIT_FOR_STOP_BIT_1:
					rx_state = next_rx_state;
					// A low first stop bit is a framing error: IRX is set, the byte is discarded
					// and no interrupt is raised.
					if ( rx.getSignalValue() != 1 ){
						auxreg[REP] |= IRX1 << rep_pos;
						next_rx_state = WAIT_FOR_START_BIT;
					}else
						next_rx_state = WAIT_FOR_STOP_BIT_2;
					break;
				case WAIT_FOR_STOP_BIT_2:
					// On the second stop bit, a framing error sets IRX; otherwise the byte goes to
					// the data register and ERX is set. The interrupt is raised in both cases.
					if ( rx.getSignalValue() != 1 ){
						auxreg[REP] |= IRX1 << rep_pos;	//hack interrupcao do erro de trama
					}else{
						auxreg[data_reg] = byte_to_read;
						auxreg[REP] |= ERX1 << rep_pos;
					}
					inte.setDelayedSignalValue(1,2);
					rx_state = next_rx_state;
					next_rx_state = WAIT_FOR_START_BIT;
				break;
				case WAIT_FOR_START_BIT:			
					rx_state = next_rx_state;
					break;
				case WAIT_FOR_NEXT_BIT:
					int bit_recv = rx.getSignalValue();
					// Bits arrive least significant first.
					byte_to_read |= bit_recv << bits_received;
					bits_received++;
					rx_state = next_rx_state;
					if ( bits_received == 8 )
					next_rx_state = WAIT_FOR_STOP_BIT_1;
				 	break;
			 }
			 // Transmit frame: start bit 0, then 8 data bits least significant first, then two
			 // stop bits of 1, each driven on TX with a delay of 3.
			 switch( next_tx_state ){
		 		case SEND_STOP_BIT_1:
					tx.setDelayedSignalValue(1,3);
					tx_state = next_tx_state;
					next_tx_state = SEND_STOP_BIT_2;
					break;
				case SEND_STOP_BIT_2:
					tx.setDelayedSignalValue(1,3);
					tx_state = next_tx_state;
					next_tx_state = REPOUSO;
					break;
				case SEND_START_BIT:
					bits_sent = 0;
					byte_to_write = auxreg[data_reg] & 0xFF;
					tx.setDelayedSignalValue(0,3);
					tx_state = next_tx_state;
					next_tx_state = SEND_NEXT_BIT;
					break;
				case SEND_NEXT_BIT:
					tx.setDelayedSignalValue(byte_to_write >> bits_sent & 1,3);
					tx_state = next_tx_state;
					bits_sent++;
					if( bits_sent == 8 )
						next_tx_state = SEND_STOP_BIT_1;
					break;
				case REPOUSO:
					if( tx_state != REPOUSO ){ 
///para evitar problemas de sync entre os tx e rx o tx so fica sensivel ao fim de
///uma tranferencia apos o proximo flanco de clock ( ultimo stop bit)
						auxreg[REP] |= ETX1 << rep_pos;
						inte.setDelayedSignalValue(1,2);
					}
					tx_state = next_tx_state;
					break;
			}
		 }
	}
}
