package ist.ac.simulador.modules.MicroPepe;

import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SSignalConflictException;

/**
 * This the implementation of the block that resolves the priority <br>
 * of the execution exceptions. <br>
 * This block also hold the NSI's and excepcoes internas.<br>
 * * NSI0 - interrupcao 0<br>
 * * NSI1 - interrupcao 1<br>
 * * NSI2 - interrupcao 2<br>
 * * NSI3 - interrupcao 3<br>
 * ** Codops no registo de instrucao<br>
 * * DIV0 - Divisao por 0<br>
 * * COD_INV - Codigo de instrucao invalido<br>
 * ** Data memory acesses<br>
 * * DESALINHADO - Endereco desalinhado<br>
 * * FALTA_PAG - Falta de pagina<br>
 * * PROT - Protecao<br>
 * * SO_LEITURA - Memoria so de leitura<br>
 * * SISTEMA - Acesso a porto desconhecido ou a instrucao de sistema em modo utilizador<br>
 * ** Instruction memory acesses<br>
 * * DESALINHADO - Endereco desalinhado<br>
 * * FALTA_PAG - Falta de pagina<br>
 * * PROT - Protecao<br>
 * ** Dados em falta<br>
 * * D_FALHA<br>
 * * I_FALHA<br>
 * 
 */
public class PepeExceptions {
  // Exceptions categories
  public static final int INT0 = 0, INT1 = 1, INT2 = 2, INT3 = 3;
  /**
   * Exception numbers 0..18 index excType and latches; the interrupts INT0..INT3 take numbers
   * 0..3.
   */
  public static final int EXCESSO = 4, DIV0 = 5, COD_INV = 6,
                          D_DESALINHADO = 7, I_DESALINHADO = 8, 
                          D_FALTA_PAG = 9, I_FALTA_PAG = 10, 
                          D_PROT = 11, I_PROT = 12,
                          SO_LEITURA = 13, SISTEMA = 14,
                          D_FALHA = 15, I_FALHA = 16,
                          D_TLB_FALHA = 17, I_TLB_FALHA = 18;
  
  /**
   * How UE_EXC reports each kind: EXC_APOS gives int_ok, EXC_IMED gives 1, EXC_ENCAD gives 0 (and
   * UE_EXC_B gives 1 when pipelined).
   */
  public static final int EXC_APOS = 1, EXC_IMED = 2, EXC_ENCAD = 3;
  
  // priorities of the available exceptions
  protected static final int priorities[][] = {
                              {EXCESSO, DIV0, COD_INV, 
                               D_DESALINHADO, D_FALTA_PAG, D_PROT, SO_LEITURA, SISTEMA, D_FALHA,  D_TLB_FALHA },
                              {INT0, INT1, INT2, INT3},
                              {I_DESALINHADO, I_FALTA_PAG, I_PROT, I_FALHA, I_TLB_FALHA} };

  // Type of the exceptions
  public static final int excType[] = {
                              EXC_APOS, EXC_APOS, EXC_APOS, EXC_APOS, EXC_IMED, EXC_IMED,
                              EXC_IMED, EXC_IMED, EXC_ENCAD, EXC_IMED, EXC_ENCAD, EXC_IMED,
                              EXC_ENCAD, EXC_IMED, EXC_IMED, EXC_ENCAD, EXC_IMED, EXC_ENCAD,
                              EXC_IMED };
  
  // Pending exceptions, one bit mask per priority level
  protected int []exceptions;

  // Latchs dos dispositivos que podem gerar excepcoes
  protected Latch[] latches;
  
  // Interrupt input ports
  protected SInPort[]interrupts;

  // UE_EXC_NUM
  protected IValue ue_exc_num = new UE_EXC_NUM(); 
  // UE_EXC
  protected IValue ue_exc = new UE_EXC();
  // UE_EXC_B
  protected IValue ue_exc_b = new UE_EXC_B();  
  
  // Interrupts flags
  protected IValue saida_re;
  
  // Sinal UI_NSI
  protected IValue int_ok;
  
  // IValues de entrada
  protected IValues control;
  protected IConfiguration config;
  
  // Exception to be executed
  protected int exception;
  
  // The first part of an exception was executed
  protected boolean excepdone;
  // The values of this obj. were updated for the current clock cycle 
  protected boolean calculated;
  // An exception was served in the previous cycle: with pipeline ROP now holds the first micro of
  // m_EX1 behind a cleared RSA, which looks like an instruction boundary to int_ok
  protected boolean entrada;
  
  /**
   * Constructor of this obj.
   *
   */  
  public PepeExceptions(){
    // The latches are made once: the blocks that set them keep them across a reset.
    latches = new Latch[32];
    reset();
  }
  
  public void reset(){
    // exceptions is indexed by priorities row (0..2) and holds one bit per column of that row, so
    // row 0 uses bits 0..9. latches is indexed by exception number.
    exceptions = new int[16];
    exception = 0;
    calculated = false;
    entrada = false;
  }
  
  /** 
   * Sets the inputs values of the bloco.
   * 
   * @param saida_re flags
   * @param int_ok
   * @param control IValues
   * @param config Obj   
   * @param int0
   * @param int1
   * @param int2
   * @param int3
   */
  public void setValues(IValue saida_re,
          IValue int_ok,
          IValues control, 
          IConfiguration config,
          SInPort int0, SInPort int1, SInPort int2, SInPort int3){
    this.saida_re = saida_re;
    this.int_ok = int_ok;
    this.control = control;
    this.config = config;
    interrupts = new SInPort[4];
    interrupts[0] = int0; interrupts[1] = int1;
    interrupts[2] = int2; interrupts[3] = int3;
  }
  
  /**
   * 
   * Returns the latch pertaining to the given exception. If necessary
   * it creates it.
   * 
   * @param exception
   * @return Latch
   */
  public ILatch get(int exception) {
    // Latches are created on first use. Row i becomes the pending-mask index and column j the bit,
    // so an entry's place in priorities fixes both. A number absent from priorities yields null.
    if(latches[exception] == null) {
      for(int i=0;i<priorities.length;i++) {
        for(int j=0;j<priorities[i].length;j++){
          if(priorities[i][j] == exception) {
            return latches[exception] = new Latch(i,j);
          }
        }
      }
    }
    return latches[exception];
  }
  
  /**
   * 
   * Returns the value to assign for UE_EXC_NUM
   */
  public IValue getUE_EXC_NUM() {
	  return ue_exc_num;
  }
  
  /**
   * 
   * Returns the value to assign for UE_EXC
   */
  public IValue getUE_EXC() {
	  return ue_exc;
  }
  
  /**
   * 
   * Returns the value to assign for UE_EXC_B
   */
  public IValue getUE_EXC_B() {
	  return ue_exc_b;
  }
  
  /**
   * One of bank's registers that set the IT's interruption level
   */  
  protected static int[][]intlevels= {
                              PepeRegisterBank.RCN_NSI0, PepeRegisterBank.RCN_NSI1, 
                              PepeRegisterBank.RCN_NSI2, PepeRegisterBank.RCN_NSI3 };
  
  /**
   * Checks if an IT is level triggered.
   * 
   * @param intNumber IT to be verified
   * @return true - if IT is level triggered, false in caso contrario
   */
  protected boolean isLevel(int intNumber) {
    // Bit 1 of the NSI register selects level triggering. Other interrupts keep the pending bit
    // set through their latch until it is reset.
    return (config.getCfReg(intlevels[intNumber]) & 0x2) != 0;
  }
  
  /**
   * Verifica se a IT esta activa.
   * Este metodo so e chamado se for IT de nivel.
   * 
   * @param intNumber do IT a verificar
   * @return true se IT esta activo
   */
  protected boolean isActive(int intNumber) {
    int value = 0;
    // On a signal conflict value stays 0.
    try {
      value = interrupts[intNumber].getSignalValue();
    }catch(SSignalConflictException e){
      // Ignore value as it passed to zero
    }
    // Bit 0 holds the inactive level, so the line is active when it differs. E.g. bit 0 = 1 and
    // input 0 gives active.
    return (value != (config.getCfReg(intlevels[intNumber]) & 0x1));
  }
  
  /**
   * Determines which exception has more priority for the current clock cycle.
   * 
   * @return exception number
   */
  protected int calc_exception() {
    // internal exceptions
    if(exceptions[0] != 0) {
      // Bits are tested from 0 upward, so earlier entries of priorities[0] win. Internal
      // exceptions also win over interrupts and instruction-memory exceptions.
      for(int i=0;i<priorities[0].length;i++){
        if((exceptions[0] & 1 << i) != 0){
          return priorities[0][i];
        }
      }
    }
    // IT
    int re;
    // Bit 8 of saida_re gates all interrupts. When clear, level bits are not refreshed and no
    // interrupt is returned, but row 2 is still checked.
    if(((re=saida_re.get()) & 0x100) != 0) {
      for(int i=0;i<4;i++){
        if(isLevel(i)) {
          if(isActive(i)) {
            exceptions[1] |= (1<<i);
          }else{
            exceptions[1] &= ~(1<<i);
          }
        }
      }
      // interrupt enable bits start at bit 9
      re = exceptions[1] & (re >> 9);
      if(re != 0) {
        for(int i=0;i<4;i++){
          if((re & (1 << i)) != 0){
            return priorities[1][i];
          }
        }
      }
    }
    if(exceptions[2] != 0) {
      for(int i=0;i<priorities[2].length;i++){
        if((exceptions[2] & (1 << i)) != 0){
          return priorities[2][i];
        }
      }
    }
    // -1 means nothing pending; the UE_* getters turn it into 0.
    return -1;
  }
  
  /**
   * Stores the exception number for later use
   * 
   */
  public void write(){
    // Runs once per cycle, whichever getter or caller comes first; update() clears the flag.
    if(calculated) {
      return;
    }
    calculated = true;  
    // Chosen again each cycle, so an interrupt masked by RE meanwhile is no longer taken.
    exception = calc_exception();
    // Control bit 25 marks the exception as served this cycle; update() acts on it.
    excepdone = control.get(PepeMicroCode.EXC_FEITA) != 0;
  }
  
  /**
   * Resets the latch associated on exception processing.
   * 
   */
  public void update() {
    // Ends the cycle: the next read recomputes, and the served exception's pending bit is cleared
    // only if bit 25 was seen.
    calculated = false;
    if(excepdone && exception >= 0 && latches[exception] != null) {
      latches[exception].reset();
    }
    entrada = excepdone;
  }
  
  public class UE_EXC_NUM implements IValue {
      /**
       * 
       * Calculates the value of the UE_EXC_NUM
       */
      public int get() {
    	if(!calculated) {
   	      write(); // to force it to be performed at the second clock cycle
    	}
        // With nothing pending the number reads 0.
        if(exception < 0){
            return 0;
          }else{
              return exception;
          }
      }
  }
  
  public class UE_EXC implements IValue {
      /**
       * 
       * Calculates the value of the IValue associated with the UE_EXC
       */
      public int get() {
    	if(!calculated) {
      	  write(); // to force it to be performed at the second clock cycle
    	}
        // While m_EX1 is issued the exception is being entered, so it asks for no second entry.
        if(exception < 0 || excepdone){
            return 0;
          } else{
              // excType has one entry per exception number 0..18.
              switch(excType[exception]){ // type of the exception
                // type APOS
                case EXC_APOS:
                  return entrada ? 0 : int_ok.get();
                // type IMED
                case EXC_IMED:
                  return 1;
                // type ENCAD
                case EXC_ENCAD:
                default:
                  return 0;
              } 
        }
      }
  }
  
  public class UE_EXC_B implements IValue {
      /**
       * 
       * Calculates the value of the IValue associated with the UE_EXC_B
       */
      public int get() {
    	if(!calculated) {
          write(); // to force it to be performed at the second clock cycle
    	}
        if(exception < 0){
            return 0;
        }else{
          // Set only for EXC_ENCAD exceptions with the pipeline enabled.
          if(config.pipeline()){
            if(excType[exception] == EXC_ENCAD){
              return 1;
            }
          }
          return 0;
        }
      }
  }
  
  /**
   * Latch. Implements resetable-latch with priority support
   */
  public class Latch implements ILatch, IValue {
    // priority of the exception
    int priority;
    // bit of the exception
    int bit_exception;
    /**
    * Constructor do latch
    * 
    * @param priority
    * @param n_exception
    */
    public Latch(int priority, int n_exception) {
      this.priority = priority;
      // A mask, not an index: column 3 gives 0x8.
      bit_exception = 1 << n_exception;
    }
    
    /**
     * Adds exception to the pending list.
     *
     */
    public void set() {
      // Works on the enclosing exceptions field. After PepeExceptions.reset() a latch obtained
      // earlier still sets bits in the new array.
      exceptions[priority] |= bit_exception;
    }
    
    /**
     * Removes exception from the pending list.
     */
    public void reset() {
      exceptions[priority] &= ~bit_exception;
    }
  
    /**
     * Method get do IValue
     * 
     * @see IValue#get()
     */
    public int get() {
      return (exceptions[priority] & bit_exception) != 0 ? 1 : 0;
    }
     
  }  
}
