package ist.ac.simulador.modules.MicroPepe;

import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInOutPort;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.STristateOutPort;
import ist.ac.simulador.nucleo.Simulator;

/**
 * Memory Interface Plugin Class <br>
 * Implements a synchronous interface to the asynchronous mem that has <br>
 * a wait signal. It also calculates the entry signals for the mem interface<br>
 * * D_MEM_ESPERA - Mem in-use signal<br>
 * * I_MEM_ESPERA - Mem prog in-use signal<br>
 * * MEM_ENTR - data read from the mem<br>
 */
public class PepeMemInterf{
  // input IValue connections: 
  protected IValue d_acesso, d_mem_ba, d_mem_le, d_mem_escr, d_mem_barr_end, d_mem_saida;
  /**
   * Instruction side is read-only, so it has no byte, write or data inputs.
   */
  protected IValue i_mem_le, i_mem_barr_end, i_acesso;
  // output IValue connection
  protected IValue i_mem_espera, mem_entr, d_mem_espera;
  
  // Pointers to the output ports
  protected STristateOutPort pAddress, pByteAdd, pRead, pWrite;
  // Pointers to the I/O ports
  protected SInOutPort pDataLow, pDataHigh;
  // Input ports
  protected SInPort pBrq, pWait;
  // Output port
  protected SOutPort pBgrt;

  
  // Internal states of the memory interface 
  // Auxiliary vars to store output values to be read at the 
  // second clock fase
  int v_i_mem_espera, v_d_mem_espera, v_mem_entr, address, i_address, d_address,byteAdd, d_byteAdd,
      data,d_data,d_le;
  // true - the values were updated for this clock cycle
  boolean calculated;
  // state of the interface: 1 -> rest, 2 -> reading, 3 -> writing, 4 -> fetch, 5 -> DMA
  int state;
  // constants for identifing the diferent states of the interface
  protected static final int REST=1, READING=2, WRITING=3, FETCH=4, DMA_SEQUENCE=5;
  // After calculate phase 1, set this vars properly
  // It indicates the internal values to write on interface
  protected boolean v_put_address, v_activate_read, v_deactivate_read, v_activate_write, v_deactivate_write;
  // true - activate bus
  protected boolean v_activate_bus, v_deactivate_bus;

  // Delays of the memory interface
  public int delay_Ta=4, delay_Tr=3, delay_Tw=3, delay_Twd=3, delay_Tgr=3, delay_Td=3;

  // Instance to the simulator
  protected Simulator fsim;
  
  /**
   * Constructor da interface
   *
   */  
  public PepeMemInterf(){
    i_mem_espera = new I_MEM_ESPERA();
    mem_entr = new MEM_ENTR();
    d_mem_espera = new D_MEM_ESPERA();
    reset();
  }
  
  public void reset(){
    v_i_mem_espera=0;
    v_d_mem_espera=0;
    v_mem_entr=0;
    byteAdd=0; data=0;
    calculated = false;
    state = REST;
    v_put_address=false;
    v_activate_read=false;
    v_deactivate_read=false;
    v_activate_write=false;
    v_deactivate_write=false;
    v_activate_bus = false;
    v_deactivate_bus = false;
  }

  /** 
   * Sets this plugin values
   * 
   * @param fsim Simulator instance
   */
  public void setValues(Simulator fsim, 
          IValue i_mem_le, IValue i_mem_barr_end, IValue i_acesso,
          IValue d_acesso, IValue d_mem_ba, IValue d_mem_le, IValue d_mem_escr,
          IValue d_mem_barr_end, IValue d_mem_saida,
          STristateOutPort pAddress, SInOutPort pDataLow, SInOutPort pDataHigh,
          STristateOutPort pByteAdd, STristateOutPort pRead, STristateOutPort pWrite,
          SInPort pWait, SOutPort pBgrt,  SInPort pBrq){
    this.fsim = fsim;
    this.i_mem_le = i_mem_le;
    this.i_mem_barr_end = i_mem_barr_end;
    this.i_acesso = i_acesso;
    this.d_acesso = d_acesso;
    this.d_mem_ba = d_mem_ba;
    this.d_mem_le = d_mem_le;
    this.d_mem_escr = d_mem_escr;
    this.d_mem_barr_end = d_mem_barr_end; 
    this.d_mem_saida = d_mem_saida;
    this.pAddress = pAddress;
    this.pDataLow = pDataLow;
    this.pDataHigh = pDataHigh;
    this.pByteAdd = pByteAdd;
    this.pRead = pRead;
    this.pWrite = pWrite;
    this.pWait = pWait;
    this.pBgrt = pBgrt;
    this.pBrq = pBrq;
  }
  
  /**
   * 
   * Returns the value to assign for I_MEM_ESPERA
   */
  public IValue getI_MEM_ESPERA() {
    return i_mem_espera;
  }
  
  /**
   * Inner class with the IValue for the I_MEM_ESPERA
   */
  protected class I_MEM_ESPERA implements IValue{
    
    public I_MEM_ESPERA() {
    }
    
    /**
     * 
     * Calculates the value of the I_MEM_ESPERA
     */
    public int get() {
      if(!calculated) {
        calculate();
      }
      return v_i_mem_espera;
    }
  }
  
  public IValue getD_MEM_ESPERA() {
    return d_mem_espera;
  }
  
  /**
   * Inner class with the IValue for the D_MEM_ESPERA
   */
  protected class D_MEM_ESPERA implements IValue{
    
    public D_MEM_ESPERA() {
    }
    
    /**
     * 
     * Calculates the value of the D_MEM_ESPERA
     */
    public int get() {
      if(!calculated) {
        calculate();
      }
      return v_d_mem_espera;
    }
  }
  
  /**
   * 
   * Returns the value to assign for MEM_ENTR
   */
  public IValue getMEM_ENTR() {
    return mem_entr;
  }
  
  /**
   * Inner class with the IValue for the MEM_ENTR
   */
  protected class MEM_ENTR implements IValue{
    
    public MEM_ENTR() {
    }
    
    /**
     * 
     * Calculates the value of the MEM_ENTR
     */
    public int get() {
      if(!calculated) {
        calculate();
      }
      return v_mem_entr;
    }
  }
  
  /**
   * Calculates the values of the interface, if not yet done
   * for this clock cycle.
   * 
   */
  public void write(){
    // write() and the three getters share calculated, so the state machine advances once per clock
    // cycle. update() clears the flag.
    if (calculated) return;
    calculate();
  }
  
  /**
   * First clock phase update of the memory interface.
   * Drives the address, read and bus control lines.
   * 
   */
  public void update(){
    try {
      // putting the address and byte address on the bus
      if(v_put_address) {
        // The v_* flags are one-shot: each is cleared once its transition is scheduled, so it is
        // driven once.
        pByteAdd.setDelayedSignalValue(byteAdd, delay_Ta);
        pAddress.forceDelayedSignalValue(address, delay_Ta);
        v_put_address = false;
      }
      // reseting the read lines
      if(v_deactivate_read) {
        // Read and write strobes are active low: 1 releases, 0 asserts.
        pRead.forceDelayedSignalValue(1, delay_Tr);
        v_deactivate_read = false;
      }
      // deactive bus
      if(v_deactivate_bus) {
        // Releases the bus to the DMA controller: outputs go to tristate mode 2 and BGRT is driven
        // to 1. The activate block below reverses both.
        pAddress.setModeTristate(2);
        pByteAdd.setModeTristate(2);
        pRead.setModeTristate(2);
        pWrite.setModeTristate(2);
        pBgrt.forceDelayedSignalValue(1, delay_Tgr);
        v_deactivate_bus = false;
      }
      // activate bus
      if(v_activate_bus) {
        pAddress.setModeActive();
        pByteAdd.setModeActive();
        pRead.setModeActive();
        pWrite.setModeActive();
        pBgrt.forceDelayedSignalValue(0, delay_Tgr);
        v_activate_bus = false;
      }
      // Allows the next calculate() in the following cycle.
      calculated = false;
    } catch (SException ex) {
        fsim.dbgErrorMsg("MemInterface:Fase1:"+ ex.toString());
    }
  }
  
  /**
   * Second phase of the memory interface.
   * Starts or ends read and write operations and puts the data on the bus.
   * 
   */
  public void update_second_clk_fase(){
    try {
      // initiate the read operation
      if(v_activate_read) {
        pRead.forceDelayedSignalValue(0, delay_Tr);
        v_activate_read = false;
      }
      // initiate the write operation
      if(v_activate_write) {
        pWrite.forceDelayedSignalValue(0, delay_Tw);
        // putting the data in the data bus
        pDataHigh.forceDelayedSignalValue(data & 0xff, delay_Twd);
        pDataLow.forceDelayedSignalValue((data >> 8) & 0xff, delay_Twd);
        v_activate_write = false;
      }
      // reset the write lines
      if(v_deactivate_write) {
        pWrite.forceDelayedSignalValue(1, delay_Tw);
        v_deactivate_write = false;
      }
    }catch(SException ex) {
      fsim.dbgErrorMsg("MemInterface:Fase2:"+ ex.toString());
    }
  }

  /**
   * Calculation of the signals/ values
   * 
   */
  protected void calculate() {
    // Set before reading inputs so a getter reached during this call does not run calculate()
    // again. It also stays set if an SException is caught.
    calculated = true;
    try {
      // setting the data memory read requests
      if(v_d_mem_espera == 0) {
        // A new request is captured only when none of that kind is pending. Its address and data
        // are held until the access ends, whatever the inputs do meanwhile.
        if((v_d_mem_espera = d_acesso.get()) != 0) {
          d_byteAdd = d_mem_ba.get();
          d_address = d_mem_barr_end.get();
          d_le = d_mem_le.get();
          if(d_le == 0) {
            d_data = d_mem_saida.get();
          }
        }
      }
      // setting the instruction memory read request
      if(v_i_mem_espera == 0) {  
        if((v_i_mem_espera = i_acesso.get()) != 0) {
          i_address = i_mem_barr_end.get();
        }
      }
      // Calcular o endereco e dados a colocar no barramento consoante
      // o estado do barramento
      switch(state) {
        case REST:
          // Data access has priority over fetch, and fetch over DMA. The bus is granted only when
          // both are idle.
          if(v_d_mem_espera != 0) { // access to data memory
            byteAdd = d_byteAdd;
            address = d_address;
            v_put_address = true;
            if(d_le != 0) { // read request
              state = READING;
              v_activate_read = true;
            } else { // write request
              state = WRITING;
              data = d_data;
              v_activate_write = true;
            }
          } else 
          if(v_i_mem_espera != 0) { // instruction fetch
            // A fetch always reads with byte address 0.
            byteAdd = 0;
            address = i_address;
            v_put_address = true;
            v_activate_read = true;
            state = FETCH;
          } else
          if(pBrq.getSignalValue() == 1){ // requested transfered to DMA controller
            state = DMA_SEQUENCE;
            v_deactivate_bus = true;
          }
          break;
        // Waiting for memory response      
        case READING:
          // wait signal from memory
          if(pWait.getSignalValue() != 1) {
            if(pDataHigh.isOutput() || pDataLow.isOutput()) {
              System.out.println("Oops!!");
            }
            v_mem_entr = pDataHigh.getSignalValue() |
                         (pDataLow.getSignalValue() << 8);
            // Clearing the wait flag lets the waiting stage proceed and a new data request be
            // captured next cycle.
            v_d_mem_espera = 0;
            v_deactivate_read = true;
            state = REST;
          }
          break;
        case WRITING:
          // wait signal from memory
          if(pWait.getSignalValue() != 1) {
            v_d_mem_espera = 0;
            v_deactivate_write = true;
            state = REST;
          }
          break;
        case FETCH:
          // wait signal from memory
          if(pWait.getSignalValue() != 1) {
            if(pDataHigh.isOutput() || pDataLow.isOutput()) {
              System.out.println("Oops!!");
            }
            v_mem_entr = pDataHigh.getSignalValue() |
                         (pDataLow.getSignalValue() << 8);
            v_i_mem_espera = 0;
            v_deactivate_read = true;
            state = REST;
          }
          break;
        case DMA_SEQUENCE:
          // wait for brq = 0
          if(pBrq.getSignalValue() == 0) {
            state = REST;
            v_activate_bus = true;
          }
        default: break;
      }
      calculated = true;  
    }catch(SException ex) {
      fsim.dbgErrorMsg("MemInterface:Calculate:"+ ex.toString());
    }
  }
}
