/*
 * Simulates a microprogrammed PEPE processor as a simulator module. setPorts creates the reset,
 * interrupt, clock, bus and bus-request ports, then buildArch creates the datapath blocks and
 * wires them through chains of pipeline registers. The simulator calls update(); on each clock
 * toggle, the high phase either runs processStateFase1 or, while code blocks are queued by
 * writeThisCode, runs one bus step of writeCode. The low phase runs processStateFase2, which
 * records the breakpoint condition read by isOn. The clock is the CLOCK port when the FR bit of
 * auxRegs[0] is set, otherwise the internal ClockEvent timer. The debug accessors read and write
 * mpRB.reg directly.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.assembler.IParser;
import ist.ac.simulador.assembler.pepe.pepas;
import ist.ac.simulador.confguis.GuiHexaDisplayProperties;
import ist.ac.simulador.guis.MicroPepe.GuiMicroPepe;
import ist.ac.simulador.modules.MicroPepe.ILatch;
import ist.ac.simulador.modules.MicroPepe.IValue;
import ist.ac.simulador.modules.MicroPepe.PepeAlu;
import ist.ac.simulador.modules.MicroPepe.PepeBusca;
import ist.ac.simulador.modules.MicroPepe.PepeCodeCache;
import ist.ac.simulador.modules.MicroPepe.PepeControlo;
import ist.ac.simulador.modules.MicroPepe.PepeDataCache;
import ist.ac.simulador.modules.MicroPepe.PepeExceptions;
import ist.ac.simulador.modules.MicroPepe.PepeMappingMem;
import ist.ac.simulador.modules.MicroPepe.PepeMemInterf;
import ist.ac.simulador.modules.MicroPepe.PepeMicroCode;
import ist.ac.simulador.modules.MicroPepe.PepeMicroPipelineRegister;
import ist.ac.simulador.modules.MicroPepe.PepeMicroPipelineRegisterCtrl;
import ist.ac.simulador.modules.MicroPepe.PepePipelineRegister;
import ist.ac.simulador.modules.MicroPepe.PepeRegisterBank;
import ist.ac.simulador.modules.MicroPepe.PepeWriteResult;
import ist.ac.simulador.nucleo.IPortRun;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInOutPort;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SParserException;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.SSignalConflictException;
import ist.ac.simulador.nucleo.STristateOutPort;

import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.StringTokenizer;
import java.util.Vector;

/** Module that simulates the microprogrammed PEPE processor. */
public class ModuleMicroPepe extends SModule implements IPepe
{ protected boolean writingCode = false;
  /**
   * Queue of memBlock objects added by writeThisCode and consumed in order by writeCode, with
   * blockIdx indexing the block being written; init() replaces both, so a reset drops any pending
   * blocks.
   */
  protected Vector blocksToWrite;
  protected int blockIdx;

  /**
   * One block of code to write: a start address, its 16-bit words, and a count of words already
   * written; an empty word array counts as written at once, so writeCode just skips it.
   */
  protected class memBlock
  { public int address;
    public int []mem;
    public int wordsWritten;

    public memBlock(int address,int []mem)
    { this.address = address;
      this.mem = mem;
      wordsWritten = 0;
    }

    public boolean written()
    { return wordsWritten >= mem.length;
    }

    /**
     * Each word covers two byte addresses, so a block at 0x200 with 3 words already written gives
     * 0x200 + 3*2 = 0x206.
     */
    public int nextAdd()
    { return address+wordsWritten*2;
    }
    public int nextData()
    { return mem[wordsWritten];
    }
    public void inc()
    { wordsWritten++;
    }
  }


  /** Local Constants. */
  public static final int FR = 0x100;

  /** Gate demension. */
  protected int nDataBits, nAddressBits;
  /**
   * Masks set in setPorts to 0xFFFF for 16 bits; the setters AND their arguments with them.
   */
  protected int MAXADDRESS, MAXDATA;

  /** Ports of the cpu. */
  protected SInPort nReset;
  /**
   * Each INTn port gets an interruptControl listener whose index matches the slot of its latch in
   * interrs.
   */
  protected SInPort int0, int1, int2, int3;
  protected SOutPort inta;
  protected SInPort clock1;
  /**
   * The data bus is two 8-bit ports: d[0] (DATA_P) carries the high byte and d[1] (DATA_I) the low
   * byte, as putDataOnBus shows.
   */
  protected SInOutPort []d;
  protected STristateOutPort a, ba, nRd, nWr;
  protected SInPort wait;
  protected SOutPort bgt;
  protected SInPort brq;

  /** estados do System */
  // **************************************************************************
  protected final int PUTADDRESS = 1;
  protected final int PUTDATA = 2;
  protected final int REMOVEDATA = 3;
  /**
   * Shared by writeThisCode, which sets it back to PUTADDRESS, and writeCode, which advances it.
   */
  int state = PUTADDRESS;

  /**
   * Objectos das Interrupções para poderem vir activar os respectivos
   * sinais.
   */
  protected ILatch []interrs;

  /** Listener dos sinais do CPU */
  protected class interruptControl implements IPortRun
  { int intNumber;
    public interruptControl(int i)
    { intNumber = i;
    }

    /**
     * Called with each new value of the INTn port; a value at the active level chosen by isActive
     * sets the latch, any other value leaves it unchanged.
     */
    public void run(int value)
    { if (isActive(intNumber, value))
      { interrs[intNumber].set();
      }
    }
  }

  /**
   * Listener on the WR port: WR at 1 puts both data halves in input mode and any other value puts
   * them in output mode, so the module drives the data bus only while WR is 0, which is the level
   * putDataOnBus uses for a write.
   */
  protected class dataBusControl implements IPortRun
  { public void run(int value)
    { if (value == 1)
      { d[0].setModeInput(2);
        d[1].setModeInput(2);
      }
      else
      { d[0].setModeOutput();
        d[1].setModeOutput();
      }
    }
  }

  /**
   * RESET adapter given to mpCtl, so the control unit reads the RESET port through the IValue
   * interface.
   */
  protected IValue resetObj;

  protected class RESET implements IValue
  { public RESET()
    { }

    /**
     * A read that throws SException, such as a signal conflict, reports the reset line as 0.
     */
    public int get()
    { try
      { return nReset.getSignalValue();
      }
      catch (SException e)
      { return 0;
      }
    }
  }

  /** Object methods. */
  public ModuleMicroPepe(String name, String icon)
  { super("MicroPepe"+name, icon);

    // The super call prefixes "MicroPepe"; a name that already has it is set as given, so
    // "MicroPepe1" stays "MicroPepe1" and not "MicroPepeMicroPepe1".
    if (name.startsWith("MicroPepe"))
    { setName(name);
    }

    // definir a dupla interface de um MicroPepe
    GuiMicroPepe gui = new GuiMicroPepe();
    // init() uses the bus ports and mpExp, so setPorts and buildArch must already have run at this
    // point.
    init();

    // A failure while attaching the GUI is ignored; the module is still built, without that GUI.
    try
    { gui.setBaseElement(this);
      setGUI(gui);
    }
    catch (Exception e)
    {
    }

    GuiHexaDisplayProperties configGui = new GuiHexaDisplayProperties();
    configGui.setElement(this);
    setConfigGui(configGui);
  }

  /** Parse the name of the block. */
  protected void parseName(String name)
  { try
    { StringTokenizer tokens = new StringTokenizer(name, "@");

      // The format is ModulePepe's: "<cache size in hex>@<period>+<Tw>+<Twd>+<Tr>+<Ta>".
      if (!tokens.hasMoreTokens())
      { throw new Exception("The cache size " + getName() + "is missing.");
      }
      // the cache size is only validated, its value is not used
      Integer.parseInt(tokens.nextToken(), 16);

      if (!tokens.hasMoreTokens())
      { throw new Exception("Invalid configuration of delays in " + getName()+
                            ".");
      }
      // Only the second "@" token is split on "+"; for "0@20+1+2+1+1" this gives internalPeriod
      // 10, Tw 1, Twd 2, Tr 1 and Ta 1, and any tokens after the fifth are ignored.
      tokens = new StringTokenizer(tokens.nextToken(), "+");

      if (!tokens.hasMoreTokens())
      { throw new Exception("The internal period of "+getName()+"is missing.");
      }
      // ClockEvent toggles the clock once per internalPeriod, so a full clock cycle is two
      // periods; a configured period of 20 gives 10.
      internalPeriod = (new Integer(tokens.nextToken())).intValue()/2;

      if (!tokens.hasMoreTokens())
      { throw new Exception("The time to write signal in "+getName()+
                            "is missing.");
      }
      delay_Tw = (new Integer(tokens.nextToken())).intValue();

      if (!tokens.hasMoreTokens())
      { throw new Exception("The time to write data in "+getName()+
                            "is missing.");
      }
      delay_Twd = (new Integer(tokens.nextToken())).intValue();

      if (!tokens.hasMoreTokens())
      { throw new Exception("The time to read signal in "+getName()+
                            "is missing.");
      }
      delay_Tr = (new Integer(tokens.nextToken())).intValue();

      if (!tokens.hasMoreTokens())
      { throw new Exception("The time to address signal in "+getName()+
                            "is missing.");
      }
      delay_Ta = (new Integer(tokens.nextToken())).intValue();
    }
    catch (Exception e)
    { System.err.println("Error loading the Pepe: "+e.toString()+
                         " Loading default Pepe - No cache, Internal clock "+
                         "10, Tw=1, Twd=2, Tr=1, Ta=1.");
      // Any failure, such as a missing token or a non-numeric value, replaces all five values,
      // including those parsed before the failure; delay_Tgr and delay_Td are never set here.
      delay_Tw = 1;
      delay_Twd = 2;
      delay_Tr = 1;
      delay_Ta = 1;
      internalPeriod = 10;
    }
  }


  /** Create the ports and the blocks of the cpu. */
  public void setPorts() throws SException
  {  // Gate Dimensions
    nDataBits = 16;
    nAddressBits = 16;

    // With 16 bits both masks are (1<<16)-1 = 0xFFFF.
    MAXADDRESS = (1<<nAddressBits)-1;
    MAXDATA = (1<<nDataBits)-1;

    // Ports
    addPort(nReset = new SInPort("RESET", 1), SPort.Format.CIRCLE);

    // The listener index passed here must match the interrs slot, because interruptControl.run
    // sets interrs[intNumber].
    addPort(int0 = new SInPort("INT0", 1, new interruptControl(0)));
    addPort(int1 = new SInPort("INT1", 1, new interruptControl(1)));
    addPort(int2 = new SInPort("INT2", 1, new interruptControl(2)));
    addPort(int3 = new SInPort("INT3", 1, new interruptControl(3)));

    addPort(inta = new SOutPort("INTA", 1));

    addPort(clock1 = new SInPort("CLOCK", 1));

    d = new SInOutPort[2];

    // The high byte goes on DATA_P and the low byte on DATA_I.
    addPort(d[0] = new SInOutPort("DATA_P", 8));
    addPort(d[1] = new SInOutPort("DATA_I", 8));

    addPort(a = new STristateOutPort("A15-A0", nAddressBits));

    addPort(ba = new STristateOutPort("BA", 1));

    addPort(nRd = new STristateOutPort("RD", 1), SPort.Format.CIRCLE);
    // WR gets dataBusControl, so every change of WR also switches the direction of both data
    // ports.
    addPort(nWr = new STristateOutPort("WR", 1, new dataBusControl()),
            SPort.Format.CIRCLE);


    addPort(wait = new SInPort("WAIT", 1));

    addPort(bgt = new SOutPort("BGT", 1));
    addPort(brq = new SInPort("BRQ", 1));

    // Cria todos os objectos
    buildArch();
  }

  /**
   * Verifica se uma das interrupções está activa
   * @param intNumber Número da interrupção
   * @param va Valor do sinal.
   */
  protected boolean isActive(int intNumber, int va)
  { boolean activ = (mpRB.auxRegs[0] & (0x1 << (2*intNumber))) == 0;

    // Bit 2*intNumber of auxRegs[0] picks the active level: clear means active at 1, set means
    // active at 0. For INT2 it tests bit 4 (0x10), so with auxRegs[0] = 0x10 the interrupt is
    // active when the signal is 0.
    return va == (activ? 1 : 0);
  }

  // **************************************************************************
  public PepeAlu mpAlu;
  public PepeControlo mpCtl;
  public PepeExceptions mpExp;
  public PepeRegisterBank mpRB;
  public PepeBusca mpBusca;
  public PepeCodeCache mpCC;
  public PepeDataCache mpDC;
  public PepeMemInterf mpMI;
  public PepeWriteResult mpWR;

  /**
   * Registers after fetch, latching the instruction (RI), its PC_RI value and the valid signal
   * from mpCtl.
   */
  public PepePipelineRegister rmi_ri;
  public PepePipelineRegister rmi_add;
  public PepeMicroPipelineRegister rmi_valid;

  /**
   * Registers after register read, latching the two register bank buses, SAIDA_RE, IND_C_BO and
   * the values passed on from rmi_add and rmi_valid.
   */
  public PepeMicroPipelineRegister rop_barr_a;
  public PepeMicroPipelineRegister rop_barr_b;
  public PepeMicroPipelineRegister rop_ind_c;
  public PepeMicroPipelineRegister rop_add;
  public PepeMicroPipelineRegister rop_c_re;
  public PepeMicroPipelineRegister rop_valid;

  /**
   * Registers after the ALU, latching the ALU output and ENTR_RE and passing on the values from
   * the rop_ stage.
   */
  public PepeMicroPipelineRegister rsa_saida_alu;
  public PepeMicroPipelineRegister rsa_flags;
  public PepeMicroPipelineRegister rsa_ind_c;
  public PepeMicroPipelineRegister rsa_add;
  public PepeMicroPipelineRegister rsa_valid;

  /**
   * Carry the microprogram counter from mpCtl along the ROP and RSA stages with the instruction.
   */
  public PepeMicroPipelineRegister rop_mpc;
  public PepeMicroPipelineRegister rsa_mpc;

  /**
   * Control signal registers: rop_control latches mpCtl and rsa_control latches rop_control, so
   * the write stage and data cache see the control word of their own instruction.
   */
  public PepeMicroPipelineRegisterCtrl rop_control;
  public PepeMicroPipelineRegisterCtrl rsa_control;

  /* inicializando os objectos */
  protected void buildArch()
  { resetObj = new RESET();

    mpAlu = new PepeAlu();
    mpCtl = new PepeControlo();
    mpExp = new PepeExceptions();
    mpRB = new PepeRegisterBank(this);
    mpBusca = new PepeBusca();
    mpDC = new PepeDataCache();
    mpCC = new PepeCodeCache();
    mpMI = new PepeMemInterf();
    mpWR = new PepeWriteResult();

    // Pipeline Registers - Control Signals
    rmi_add = new PepePipelineRegister(mpBusca.getPC_RI(), mpRB.getSALTO(),
                                       mpCtl.getEspera(), mpCtl, mpRB);
    // Every register of a stage shares the same pair of control inputs: the rmi_ pair is SALTO and
    // getEspera, the rop_ pair is getLimpaROP and D_ESPERA, and the rsa_ pair is getLimpaRSA and
    // D_ESPERA.
    rmi_ri = new PepePipelineRegister(mpBusca.getRI(), mpRB.getSALTO(),
                                      mpCtl.getEspera(), mpCtl, mpRB);
    rmi_valid = new PepeMicroPipelineRegister(mpCtl.getValidInstr(),
                                       mpCtl.getLimpaROP(),
                                       mpDC.getD_ESPERA(), mpRB);

    rop_barr_a = new PepeMicroPipelineRegister(mpRB.getBARR_A(),
                                       mpCtl.getLimpaROP(),
                                       mpDC.getD_ESPERA(), mpRB);
    rop_barr_b = new PepeMicroPipelineRegister(mpRB.getBARR_B(),
                                       mpCtl.getLimpaROP(),
                                       mpDC.getD_ESPERA(), mpRB);
    rop_c_re = new PepeMicroPipelineRegister(mpRB.getSAIDA_RE(),
                                       mpCtl.getLimpaROP(),
                                       mpDC.getD_ESPERA(), mpRB);
    rop_ind_c = new PepeMicroPipelineRegister(mpRB.getIND_C_BO(),
                                       mpCtl.getLimpaROP(),
                                       mpDC.getD_ESPERA(), mpRB);
    // PC_RI is chained rmi_add to rop_add to rsa_add, so getEIS can read an instruction's address
    // from rsa_add when that instruction reaches the result stage.
    rop_add = new PepeMicroPipelineRegister(rmi_add,
                                       mpCtl.getLimpaROP(),
                                       mpDC.getD_ESPERA(), mpRB);
    rop_mpc = new PepeMicroPipelineRegister(mpCtl.getMPCVal(),
                                       mpCtl.getLimpaROP(),
                                       mpDC.getD_ESPERA(), mpRB);
    rop_valid = new PepeMicroPipelineRegister(rmi_valid,
                                       mpCtl.getLimpaROP(),
                                       mpDC.getD_ESPERA(), mpRB);

    // Pipeline Registers - Data Signals
    rsa_saida_alu = new PepeMicroPipelineRegister(mpAlu.getSAIDA_ALU(),
                                       mpCtl.getLimpaRSA(),
                                       mpDC.getD_ESPERA(), mpRB);
    // ENTR_RE from the ALU is latched here and read back by mpCtl and mpRB.
    rsa_flags = new PepeMicroPipelineRegister(mpAlu.getENTR_RE(),
                                       mpCtl.getLimpaRSA(),
                                       mpDC.getD_ESPERA(), mpRB);
    rsa_ind_c = new PepeMicroPipelineRegister(rop_ind_c,
                                       mpCtl.getLimpaRSA(),
                                       mpDC.getD_ESPERA(), mpRB);
    rsa_add = new PepeMicroPipelineRegister(rop_add,
                                       mpCtl.getLimpaRSA(),
                                       mpDC.getD_ESPERA(), mpRB);
    rsa_mpc = new PepeMicroPipelineRegister(rop_mpc,
                                       mpCtl.getLimpaRSA(),
                                       mpDC.getD_ESPERA(), mpRB);
    rsa_valid = new PepeMicroPipelineRegister(rop_valid,
                                       mpCtl.getLimpaRSA(),
                                       mpDC.getD_ESPERA(), mpRB);

    rop_control = new PepeMicroPipelineRegisterCtrl(mpCtl,
                                       mpCtl.getLimpaROP(),
                                       mpDC.getD_ESPERA(), mpRB);
    rsa_control = new PepeMicroPipelineRegisterCtrl(rop_control,
                                       mpCtl.getLimpaRSA(),
                                       mpDC.getD_ESPERA(), mpRB);

    // Slot n holds the latch for port INTn; init() fills the slots again after each reset.
    interrs = new ILatch[4];
    interrs[0] = mpExp.get(PepeExceptions.INT0);
    interrs[1] = mpExp.get(PepeExceptions.INT1);
    interrs[2] = mpExp.get(PepeExceptions.INT2);
    interrs[3] = mpExp.get(PepeExceptions.INT3);

    // definir a dependencias entre os objectos
    mpAlu.setValues(rop_barr_a, rop_barr_b, rop_c_re,
                    mpExp.get(PepeExceptions.EXCESSO),
                    mpExp.get(PepeExceptions.DIV0), rop_control,
                    mpRB );
    mpCtl.setValues(mpRB.getSALTO(), mpExp.getUE_EXC(), mpBusca.getI_OK_M(),
                    mpRB.getSAIDA_RE(), rsa_flags,
                    mpBusca.getRI(), mpDC.getD_ESPERA(), rsa_add,
                    mpBusca.getPC_RI(), resetObj, mpRB);
    // EXC_FIM is seen when m_EX1 is issued: the entry clears ROP and RSA, so it never reaches RSA.
    mpExp.setValues(mpRB.getSAIDA_RE(), mpWR.getINT_OK(), mpCtl,
                    mpRB, int0, int1, int2, int3);
    mpRB.setValues(rmi_ri, rsa_flags, mpWR.getBARR_C(), rsa_ind_c,
                   rmi_add, mpExp.getUE_EXC_NUM(), mpCtl, rsa_control);
    mpBusca.setValues(mpCC.getI_SAIDA(), mpCC.getI_OK(),
                      mpWR.getBARR_C(), mpRB.getSALTO(),
                      mpExp.getUE_EXC_B(), mpExp.getUE_EXC_NUM(),
                      mpDC.getD_ESPERA(), mpCtl.getMAP(),
                      mpCtl, mpCtl, mpRB);
    mpWR.setValues(rsa_saida_alu, mpDC.getD_SAIDA(), rsa_add, rop_add,
                   rsa_control, mpRB );

    mpDC.setValues(rsa_control, mpWR.getREM(), rsa_saida_alu,
                   mpMI.getD_MEM_ESPERA(),
                   mpMI.getMEM_ENTR(),
                   mpExp.get(PepeExceptions.SO_LEITURA),
                   mpExp.get(PepeExceptions.D_TLB_FALHA),
                   mpExp.get(PepeExceptions.D_FALHA),
                   mpExp.get(PepeExceptions.D_FALTA_PAG),
                   mpExp.get(PepeExceptions.D_PROT),
                   mpExp.get(PepeExceptions.D_DESALINHADO),
                   mpRB, mpRB);
    mpCC.setValues(mpBusca.getPC(), mpMI.getI_MEM_ESPERA(),
                   mpMI.getMEM_ENTR(),
                   mpExp.get(PepeExceptions.I_TLB_FALHA),
                   mpExp.get(PepeExceptions.I_FALHA),
                   mpExp.get(PepeExceptions.I_FALTA_PAG),
                   mpExp.get(PepeExceptions.I_PROT),
                   mpRB, mpRB);

    // The memory interface receives the simulator and every external bus port; writeCode drives
    // the same A, BA, data, RD and WR ports directly while code is being written.
    mpMI.setValues(getSimulator(), mpCC.getI_MEM_LE(),
                   mpCC.getI_MEM_BARR_END(),
                   mpCC.getI_ACESSO(),
                   mpDC.getD_ACESSO(), mpDC.getD_MEM_BA(), mpDC.getD_MEM_LE(),
                   mpDC.getD_MEM_ESCR(), mpDC.getD_MEM_BARR_END(),
                   mpDC.getD_MEM_SAIDA(),
                   a,d[0],d[1],ba, nRd, nWr, wait,bgt,brq);


    // Delays are copied as plain ints, so a later change to this module's delay fields reaches
    // mpMI only when buildArch runs again.
    mpMI.delay_Ta = delay_Ta;
    mpMI.delay_Tr = delay_Tr;
    mpMI.delay_Tw = delay_Tw;
    mpMI.delay_Twd = delay_Twd;
    mpMI.delay_Tgr = delay_Tgr;
    mpMI.delay_Td = delay_Td;

    // The caches are reset only after they are fully wired.
    mpDC.reset();
    mpCC.reset();
  }

  /**
   * Puts the bus ports in their initial state, empties the code-write queue and rereads the four
   * interrupt latches from mpExp; it needs the ports and mpExp to exist.
   */
  protected void init()
  { resetCpu();

    blockIdx = 0;
    blocksToWrite = new Vector();

    interrs[0] = mpExp.get(PepeExceptions.INT0);
    interrs[1] = mpExp.get(PepeExceptions.INT1);
    interrs[2] = mpExp.get(PepeExceptions.INT2);
    interrs[3] = mpExp.get(PepeExceptions.INT3);
  }

  /** Reset the processor. */
  public void reset()
  { super.reset();

    // Reset all the components
    mpAlu.reset();
    mpCtl.reset();
    mpExp.reset();
    mpRB.reset();
    mpBusca.reset();
    mpDC.reset();
    mpCC.reset();
    mpMI.reset();
    mpWR.reset();

    // All 18 pipeline and control registers are reset, as are the nine blocks above.
    rmi_add.reset();
    rmi_ri.reset();
    rmi_valid.reset();

    rop_barr_a.reset();
    rop_barr_b.reset();
    rop_c_re.reset();
    rop_ind_c.reset();
    rop_add.reset();
    rop_mpc.reset();
    rop_valid.reset();

    rsa_saida_alu.reset();
    rsa_flags.reset();
    rsa_ind_c.reset();
    rsa_add.reset();

    rop_control.reset();
    rsa_control.reset();
    rsa_mpc.reset();
    rsa_valid.reset();

    // init() empties the write queue but leaves writingCode as it was; the next writeCode call
    // finds no block and clears the flag.
    init();

    // Reloads microcode, mapping ROM and label memory; a failure is ignored, so the reset
    // completes with whatever was loaded.
    try
    { load();
    }
    catch (Exception ex)
    { }

    // Reset the GUI
    if (getGUI() != null)
    { ((Gui)getGUI()).reset();
    }

    if (clockEvent != null)
    { clockEvent.disable();
    }
    // The old event is disabled and replaced so that it cannot toggle the new clock; firstTime()
    // then makes the update this asks for restart the timer, also when only the CPU is reset.
    clockEvent = new ClockEvent();
    // Marks the module for an update so firstTime() restarts the timer; clockValue 0 makes the
    // first toggle give 1, a phase-1 step.
    setModified();
    clockValue = 0;
  }

  /**
   * Resets the data cache, code cache and memory interface, skipping any block not yet built;
   * setAuxReg calls it for indices 1 to 4.
   */
  protected void resetMemory()
  { if (mpDC != null)
    { mpDC.reset();
    }
    if (mpCC != null)
    { mpCC.reset();
    }
    if (mpMI != null)
    { mpMI.reset();
    }
  }

  /** Puts the bus ports of the cpu in their initial state. */
  protected void resetCpu()
  { nWr.setStrongAwarness(true);

    // Releasing data, address, RD and WR means the module drives none of them until a write or a
    // processor phase drives them again.
    d[0].setActive(false);
    d[1].setActive(false);
    a.setActive(false);

    a.setModeActive();
    ba.setModeActive();

    nRd.setActive(false);
    nRd.setModeActive();

    nWr.setActive(false);
    nWr.setModeActive();
  }


  /** Returns the parser. */
  public IParser getParser()
  { return new pepas();
  }

  /** Returns the Instruction Pointer of the processor. */
  public int getIP()
  { return mpBusca.getPC().get();
  }
  /** Endereço da instrução na fase de resultado: o PC_RI que a acompanha
      é o seu endereço mais 2, com e sem pipeline. */
  public int getEIS()
  { return (rsa_add.get()-2) & MAXADDRESS;
  }
  /** Dado que eis so faz senssentido ser utilizado quando o pipe linesta a
      ser utilizado a pepeInt getPointer é igual a getEIS com o pipeline e
      igual a ip quando nao tem pipeline*/
  public int getPointer()
  { return (mpRB.pipeline())?getEIS():getIP();
  }
  /** Returns the Stack Pointer of the processor. */
  public int getSP()
  { // bit 0x4000 of the flags register (13) selects which stack pointer is used
    // Flags bit 0x4000 clear selects register 12 (supervisor stack pointer), set selects register
    // 16 (user stack pointer).
    return mpRB.reg[((mpRB.reg[13]&0x4000)==0)?
                    12:
                    16];
  }
  /** Returns the Supervisor Stack Pointer of the processor. */
  public int getSSP()
  { return mpRB.reg[12];
  }
  /** Returns the User Stack Pointer of the processor. */
  public int getUSP()
  { return mpRB.reg[16];
  }
  /** Returns a register of the processor. */
  public int getREG(int i)
  { return (i >= 17)? 0: mpRB.reg[i];
  }

  /** Set the Instruction Pointer of the processor. */
  public void setIP(int address)
  { mpBusca.setPC(address & MAXADDRESS);
  }
  /** Set the Stack Pointer of the processor. */
  public void setSP(int data)
  { if ((mpRB.reg[13]&0x4000) == 0)
    { setSSP(data);
    }
    else
    { setUSP(data);
    }
  }
  /** Set the Supervisor Stack Pointer. */
  public void setSSP(int data)
  { mpRB.reg[12] = data & MAXADDRESS;
  }
  /** Set the User Stack Pointer. */
  public void setUSP(int data)
  { mpRB.reg[16] = data & MAXADDRESS;
  }
  /** Set one of the 17 registers of the processor. */
  public void setREG(int i, int value)
  { if ((i >= 0) && (i < 17))
    { mpRB.reg[i] = value & MAXDATA;
    }
  }

  /** Returns the flags register. */
  public int getFlags()
  { return mpRB.reg[13];
  }
  /** Set the flags register. */
  public void setFlags(int value)
  { mpRB.reg[13] = value & MAXDATA;
  }
  /** Set one of the flags register. */
  public void setFlag(int value)
  { mpRB.reg[13] |= value & MAXDATA;
  }
  /** resets one of the flags register. */
  public void resetFlag(int value)
  { mpRB.reg[13] &= ~(value & MAXDATA);
  }

  /** Returns the state of the instruction port. */
  public boolean isFetching()
  { return true;
  }

  /** Sees if the break point is on. */
  public boolean isOn(int pc)
  { try
    { mpCtl.get(27);
      // pc == -1 matches any address; otherwise the address must equal getEIS. A true result
      // clears breakPointPlace, so each breakpoint condition set by processStateFase2 is reported
      // once. For pc 0x100 with rsa_add 0x102, getEIS is 0x100 and the break fires if the flag is
      // set. A signal conflict while reading returns false.
      int ip = getEIS();

      clock1.getSignalValue();
      hasClockChanged();


      // Process the breakpoint
      if ((pc != -1 && ip != pc) || !breakPointPlace)
      { return false;
      }

      breakPointPlace = false;
      return true;
    }
    catch (SSignalConflictException e)
    { return false;
    }
  }

  /** Get the pepe clock. */
  public SInPort getClock()
  { return clock1;
  }

  /** Get the mpc value. */
  public int getMPC()
  { return mpCtl.getMPC();
  }
  /** Get the address of the first location of the EPROM. */
  public int getStartAddress()
  { return 0;
  }
  /** Get the base address of the interruption vector. */
  public int getIntBase()
  { return 0;
  }
  /** Sees if the processor has a debug interface. */
  public boolean hasDebgInterface()
  { return true;
  }

  /**
   * Recebe um vector de inteiros e o endereço de início onde deseja armazenar
   * o código.
   * Activa também o bit de Escrita de Código (writingCode).
   * Escrita é feita em ciclos de relogio cpu
   */
  public void writeThisCode(int []code, int add)
  { writingCode = true;
    // Each call appends a block; blocks are written in call order. Resetting state means a call
    // during a write restarts the current word from its address step.
    blocksToWrite.add(new memBlock(add, code));
    state = PUTADDRESS;
  }

  /**
   * Permite manipular o estado de escrita de código em memória.
   */
  public void writingCode(boolean state)
  { writingCode = state;
  }

  public boolean isWritingCode()
  { return writingCode;
  }

  public int getAddressBits()
  { return nAddressBits;
  }

  public int getDataBits()
  { return nDataBits;
  }

  public PepeMicroCode getMicrocode()
  { return mpCtl.mcode;
  }

  public PepeMappingMem getMappingRom()
  { return mpCtl.mmem;
  }

  public int getAuxReg(int i)
  { return mpRB.auxRegs[i];
  }

  public int getLabelMem(int add)
  { return mpCtl.getLabelMem(add);
  }

  public void setAuxReg(int i, int add)
  { mpRB.auxRegs[i] = add;
    // Index 0 holds the FR and interrupt-level bits and takes effect without a reset; indices 1 to
    // 4 reset the caches and memory interface.
    if (i > 0 && i < 5)
    { resetMemory();
    }
  }
  
  public int setLabelMem(int add, int data)
  {  return mpCtl.setLabelMem(add, data);
  }
  
  protected void loadPrivateProperties(StreamTokenizer in) throws Exception 
  { mpCtl.microcodeFilename_np = null;
    mpCtl.microcodeFilename_p = null;
    mpCtl.mappingRomFilename_np = null;
    mpCtl.mappingRomFilename_p = null;
    mpCtl.labelmemFilename_np = null;
    mpCtl.labelmemFilename_p = null;
    
    // Each key is optional: when getName throws SParserException the token is pushed back for the
    // next key, which is tried in this fixed order.
    try
    { mpCtl.microcodeFilename_np = getName(in, "MICROCODE");
    }      
    catch (SParserException e)
    { in.pushBack();
    }
    try
    { mpCtl.mappingRomFilename_np = getName(in, "MAPROM");
    }      
    catch (SParserException e)
    { in.pushBack();
    }
    try
    { mpCtl.labelmemFilename_np = getName(in, "LABELMEM");
    }      
    catch (SParserException e)
    { in.pushBack();
    }
    try
    { mpCtl.microcodeFilename_p = getName(in, "MICROCODE_PIPELINE");
    }      
    catch (SParserException e)
    { in.pushBack();
    }
    try
    { mpCtl.mappingRomFilename_p = getName(in, "MAPROM_PIPELINE");
    }      
    catch (SParserException e)
    { in.pushBack();
    }
    try
    { mpCtl.labelmemFilename_p = getName(in, "LABELMEM_PIPELINE");
    }      
    catch (SParserException e)
    { in.pushBack();
    }
  }

  /**
   * Writes only non-null names, under the same keys loadPrivateProperties reads.
   */
  protected void savePrivateProperties(PrintWriter w) 
  { if (mpCtl.microcodeFilename_np != null)
    { w.println(" MICROCODE= \"" + 
        normalizeFilename(mpCtl.microcodeFilename_np)+"\"");
    }
    if (mpCtl.mappingRomFilename_np != null)
    { w.println(" MAPROM= \"" + 
      normalizeFilename(mpCtl.mappingRomFilename_np)+"\"");
    }
    if (mpCtl.labelmemFilename_np != null)
    { w.println(" LABELMEM= \"" + 
      normalizeFilename(mpCtl.labelmemFilename_np)+"\"");
    }
    if (mpCtl.microcodeFilename_p != null)
    { w.println(" MICROCODE_PIPELINE= \"" + 
        normalizeFilename(mpCtl.microcodeFilename_p)+"\"");
    }
    if (mpCtl.mappingRomFilename_p != null)
    { w.println(" MAPROM_PIPELINE= \"" + 
      normalizeFilename(mpCtl.mappingRomFilename_p)+"\"");
    }
    if (mpCtl.labelmemFilename_p != null)
    { w.println(" LABELMEM_PIPELINE= \"" + 
      normalizeFilename(mpCtl.labelmemFilename_p)+"\"");
    }
  }
  
  public void setMicroFileName(String name)
  { mpCtl.setMicroFileName(name);
  }

  public void setMappingFileName(String name)
  { mpCtl.setMappingFileName(name);
  }
    
  public void setLabelFileName(String name)
  { mpCtl.setLabelFileName(name);
  }
  
  public void loadMicro() throws Exception
  { mpCtl.loadMicro();
  }
  
  public void loadMap() throws Exception
  { mpCtl.loadMap();
  }
  
  public void loadLabel() throws Exception
  { mpCtl.loadLabel();
  }
  
  /**
   * Loads in the order microcode, mapping ROM, label memory; an exception in one skips those after
   * it.
   */
  public void load() throws Exception
  { loadMicro();
    loadMap();
    loadLabel();
  }

  public void saveMicro() throws Exception
  { mpCtl.saveMicro();
  }
      
  public void saveMap() throws Exception
  { mpCtl.saveMap();
  }
      
  public void saveLabel() throws Exception
  { mpCtl.saveLabel();
  }
      
  /**
   * Same order as load; an exception stops the remaining saves.
   */
  public void save() throws Exception
  { saveMicro();
    saveMap();
    saveLabel();
  }
  
  //***************************************************

  protected void writeCode() throws SException
  { if (blockIdx >= blocksToWrite.size())
    { writingCode = false;
      state = PUTADDRESS;
      return;
    }
    // A finished block only advances blockIdx, so moving to the next block costs one clock phase.
    if (((memBlock)blocksToWrite.elementAt(blockIdx)).written())
    { blockIdx++;
      return;
    }

    // One step per phase-1 call; a word takes three calls, more while WAIT stays 1. A 2-word block
    // at 0x200: address 0x200, data, remove; address 0x202, data, remove; then blockIdx advances,
    // and the next call clears writingCode.
    switch(state)
    { case PUTADDRESS:
        // A read cycle under way ends first: the memory stores a word only with RD at 1.
        nRd.forceDelayedSignalValue(1, delay_Tr);
        putWriteAddressOnBus(((memBlock)blocksToWrite.elementAt(blockIdx)).
                             nextAdd());
        state = PUTDATA;
        break;

      case PUTDATA:
        putDataOnBus(((memBlock)blocksToWrite.elementAt(blockIdx)).
                     nextData());
        state = REMOVEDATA;
        break;

      case REMOVEDATA:
        // WAIT at 1 keeps the data and WR driven and the state unchanged, so this step repeats on
        // the next call.
        if (wait.getSignalValue() == 1)
        { // ainda não acabou de escrever
          return;
        }
        // Raising WR ends the write; through dataBusControl it also turns the data ports back to
        // input.
        nWr.forceDelayedSignalValue(1, delay_Tw);
        ((memBlock)blocksToWrite.elementAt(blockIdx)).inc();
        state = PUTADDRESS;
        break;

      // An unexpected state restarts the word from its address step.
      default:
        state = PUTADDRESS;
        break;
    }
  }

  /** Coloca o endereco de escrita no barramento de enderecamento */
  protected void putWriteAddressOnBus(int ad)throws SException
  { ba.setDelayedSignalValue(0, delay_Ta);
    // BA is driven to 0 and the address is forced, both after delay_Ta.
    a.forceDelayedSignalValue(ad, delay_Ta);
  }

  /** Coloca o dado no barramento de dados e activa sinal de escrita */
  protected void putDataOnBus(int dt)throws SException
  { nWr.forceDelayedSignalValue(0, delay_Tw);
    // WR and both bytes share delay_Tw; 0xABCD puts 0xCD on d[1] and 0xAB on d[0].
    d[1].forceDelayedSignalValue(dt & 0xFF, delay_Tw);
    d[0].forceDelayedSignalValue((dt >> 8) & 0xFF, delay_Tw);
  }


  // controlo do relogio interno
  // **************************************************************************
  class ClockEvent extends RunningEvent
  { long time = -1;
    boolean armed;

    /**
     * Runs when the scheduled time arrives: marks the module for update, clears armed, records the
     * time and toggles clockValue between 0 and 1.
     */
    protected void perform()
    { setModified();
      armed = false;
      time = fSimulator.getTime();
      clockValue = (~clockValue)&1;
    }

    public void setArmed()
    { armed = true;
    }

    public boolean isArmed()
    { return armed;
    }

    /**
     * True only while the simulation time equals the time of the last toggle, so hasClockChanged
     * reports each internal toggle in that instant only.
     */
    public boolean isOn()
    { return time == fSimulator.getTime();
    }

    /**
     * time stays -1 until the first perform, so update uses this to detect the first call after a
     * reset.
     */
    public boolean firstTime()
    { return time == -1;
    }
  }

  // Clock Event
  protected ClockEvent clockEvent;
  /**
   * Current clock level, 0 or 1, toggled by ClockEvent or copied from the CLOCK port when FR is
   * set.
   */
  protected int clockValue;
  /**
   * Half of the configured clock period, the delay between two toggles.
   */
  protected int internalPeriod;

  // Variaveis temporais
  int delay_Ta = 4,
      delay_Tr = 3,
      delay_Tw = 3,
      delay_Twd = 3,
      delay_Tgr = 3,
      delay_Td = 3;

  /**
   * Whether the internal timer keeps rescheduling itself; set by setClockState.
   */
  boolean clockActive = true;

  /**
   * Set in processStateFase2 and consumed by isOn.
   */
  protected boolean breakPointPlace = false;
  protected boolean _breakPointPlace = false;

  /**
   * Arms the event and schedules it internalPeriod ahead; armed stays true until it fires.
   */
  protected void startClock()
  { clockEvent.setArmed();
    onTime(clockEvent, internalPeriod);
  }

  /**
   * With FR set, reports a change on the CLOCK port and copies its level into clockValue;
   * otherwise reports true only in the instant the internal event toggled. An exception is printed
   * and reported as no change.
   */
  public boolean hasClockChanged()
  { try
    { if ((mpRB.auxRegs[0] & FR) == FR)
      { if (clock1.isChanged())
        { clockValue = clock1.getSignalValue();
          return true;
        }
        return false;
      }

      if (clockEvent.isOn() == false) // não foi accionado o evento clock
      { return false;
      }

      return true;
    }
    catch (SException ex)
    { System.out.println("pepe : " + ex.toString());
      return false;
    }
  }

  /**
   * Reschedules only for the internal clock and only in the instant it toggled. It keeps running
   * while clockActive or writingCode, and when clockValue is 1, so a stopped clock still makes its
   * falling toggle back to 0 before it halts.
   */
  public void restartClock()
  { if ((mpRB.auxRegs[0] & FR) != FR &&
        clockEvent.isOn() && (clockActive || clockValue == 1 || writingCode))
    { startClock();
    }
  }

  // activa ou desactiva o relogio interno
  public void setClockState(boolean state)
  { if ((mpRB.auxRegs[0] & FR) == FR)
    { return;
    }

    // Starts the timer only on a change from inactive to active, with no event pending and the
    // module not already marked modified; turning it off just lets restartClock stop rescheduling.
    if (state && !clockActive && clockEvent != null && !clockEvent.isArmed() &&
        !fModified)
    { startClock();
    }
    clockActive = state;
  }

  public void setStartClock()
  { if ((mpRB.auxRegs[0] & FR) == FR)
    { return;
    }

    // Starts a stopped clock without setting clockActive: from 0 it toggles to 1 (phase 1),
    // restartClock schedules once more because clockValue is 1, it toggles to 0 (phase 2), then
    // stops, giving one single cycle.
    if (!clockActive && clockEvent != null && !clockEvent.isArmed() &&
        !fModified)
    { startClock();
    }
  }

  // simulacao da cpu
  // **************************************************************************
  /** Main kernel simulation. Reads the ports and set the internal states. */
  public void update()
  { try
    { if ((nReset.isChanged() == true) && (nReset.getSignalValue() == 0))
      { resetCpu();
        // A change of RESET to 0 releases the bus and drives RD and WR to 1, and skips this
        // update; while RESET stays 0 no phase runs.
        nRd.forceDelayedSignalValue(1, delay_Tw);
        nWr.forceDelayedSignalValue(1, delay_Tw);
        return;
      }

      // The first update after a reset only starts the internal timer and drives RD to its
      // inactive level, as ModulePepe does, so the memory takes the code written before a run;
      // no processor phase runs until the clock toggles.
      if (clockEvent.firstTime())
      { startClock();
        nRd.forceDelayedSignalValue(1, delay_Tr);
        return;
      }

      // Estamos a executar
      if (nReset.getSignalValue() != 0 && hasClockChanged())
      { restartClock();

        // The high phase runs phase 1 or one code-write step; the low phase runs phase 2 only when
        // not writing, so the processor is halted while code is written.
        if (clockValue == 1)
        { if (writingCode == false)
          { processStateFase1();
          }
          else
          { writeCode();
          }
        }
        else
        { if (writingCode == false)
          { processStateFase2();
          }
        }
      }
    }
    catch (SException ex)
    { System.out.println("MicroPepe : " + ex.toString());
    }
  }

  // Funcao do MicroPepe
  protected void processStateFase1()
  { // atencao a ordem das chamadas é importante caso contrario alguns
    // registos nao sao devidamente actualizados

    // De escrita
    mpMI.write();
    // Two passes over the same blocks: write() on the memory interface, caches, fetch, the three
    // stages of pipeline registers with the register bank, control and ALU, then write-back,
    // exceptions and data cache; then update() on all of them in the same order.
    mpCC.write();

    // De Leitura
    mpBusca.write();

    // Registos Pipeline
    rmi_ri.write();
    rmi_add.write();
    rmi_valid.write();

    // Banco Registos
    mpRB.write();
    mpCtl.write();

    rop_barr_a.write();
    rop_barr_b.write();
    rop_c_re.write();
    rop_ind_c.write();
    rop_add.write();
    rop_control.write();
    rop_mpc.write();
    rop_valid.write();

    // Other
    mpAlu.write();
    rsa_saida_alu.write();
    rsa_ind_c.write();
    rsa_add.write();
    rsa_control.write();
    rsa_mpc.write();
    rsa_flags.write();
    rsa_valid.write();

    mpWR.write();
    mpExp.write();
    mpDC.write();


    // De escrita
    mpMI.update();
    mpCC.update();
    mpBusca.update();

    // Registos Pipeline
    rmi_ri.update();
    rmi_add.update();
    rmi_valid.update();

    // Banco Registos
    mpRB.update();
    mpCtl.update();
    rop_barr_a.update();
    rop_barr_b.update();
    rop_c_re.update();
    rop_ind_c.update();
    rop_add.update();
    rop_control.update();
    rop_mpc.update();
    rop_valid.update();

    // Other
    mpAlu.update();
    rsa_saida_alu.update();
    rsa_ind_c.update();
    rsa_add.update();
    rsa_control.update();
    rsa_mpc.update();
    rsa_flags.update();
    rsa_valid.update();

    mpWR.update();
    mpExp.update();
    mpDC.update();
  }


  /**
   * Runs on the falling phase. With the pipeline on, a breakpoint is due when the valid bit has
   * reached RSA; without it, when signal 27 of mpCtl and I_OK_M are both 1. The memory interface
   * then gets its second-phase call.
   */
  protected void processStateFase2()
  { if (mpRB.pipeline())
    { breakPointPlace = (rsa_valid.get() == 1);
    }
    else
    { breakPointPlace = mpCtl.get(27) == 1
      && mpBusca.getI_OK_M().get() == 1;
    }

    mpMI.update_second_clk_fase();
  }
}
