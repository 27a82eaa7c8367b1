/*
 * Simulates a microprogrammed control unit that picks the next microprogram address every clock
 * cycle. write() computes that address from the current microinstruction's fields and the input
 * signals, and update() commits it, so write must run before update in each cycle. Inner IValue
 * objects expose control outputs computed on demand from the same microinstruction and from the
 * inputs given to setValues, which must be called before any of them is read. Microcode, mapping
 * ROM and a four-entry label memory are kept for non-pipelined and pipelined modes, and load/save
 * switch the configuration to each mode in turn before restoring it.
 */
package ist.ac.simulador.modules.MicroPepe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class PepeControlo implements IRegister, IValues, ILabelMem{
    /**
     * Label names turned into microcode addresses by mcode.getAdd4Field in mux_sel.
     */
    protected static final String NOP="m_NOP";
    protected static final String EXC1="m_EX1";
    protected static final String BSC1="m_BSC1";
    
    /**
     * Threshold for the jump-condition field (28): in pipeline mode any condition code above wROP
     * stalls the control for a three-state sequence.
     */
    protected static final int wROP=0x1;
    protected static final int wRSA=0x2;
    protected static final int wCLEAN=0x3;
    
    protected IValue salta_pc; 
    protected IValue saida_re; 
    protected IValue entr_re; 
    protected IValue ir; 
    protected IValue reset;
    protected IValue d_espera;
    protected IValue i_ok_m; 
    protected IValue exc; 
    protected IValue pc_rsa; 
    protected IValue pc_ri;
    
    /**
     * Output signals handed out by the getters below; each recomputes its value on every get()
     * from the current mpc and inputs.
     */
    protected IValue mpc_;
    protected IValue map;
    protected IValue pc_rmi;
    protected IValue limparsa;
    protected IValue limparop;
    protected IValue espera;
    protected IValue validInstr;
    protected IValue salta_v;
    
    protected IConfiguration config;
    
    public PepeMicroCode mcode;
    public PepeMappingMem mmem;
    
    /**
     * Rows are indexed by config.pipeType() and init gives each row four entries; labelcomment
     * runs parallel, holding any text that followed the label on its line.
     */
    public int labelmem[][];
    public String labelcomment[][];
    
    public boolean isONClockBreak;
    
    protected int pipeRegs[][][];
    
    /**
     * mpc addresses the microinstruction now executing; mpc_in is the next address prepared by
     * write() and copied into mpc by update().
     */
    protected int mpc=0;
    protected int mpc_in=0;
    
    /**
     * Pipeline stall counter cycling 0, 1, 2; _state is the next value, committed by update()
     * together with mpc.
     */
    protected int state;
    protected int _state;
    
    /**
     * Makes write() idempotent within a cycle; update() clears it.
     */
    protected boolean calculated=false;
    
    protected int currPipeReg;
    protected int nextPipeReg;
    
    /**
     * Per-mode file names; the load methods fall back to bundled resources when a name is null or
     * its file cannot be read.
     */
    public String microcodeFilename_np=null;
    public String mappingRomFilename_np=null;
    public String labelmemFilename_np=null;
    
    public String microcodeFilename_p=null;
    public String mappingRomFilename_p=null;
    public String labelmemFilename_p=null;
    
    public PepeControlo(){
        mcode=new PepeMicroCode();
        mmem=new PepeMappingMem();
        pc_rmi=new PC_RMI();
        limparsa=new LIMPARSA();
        limparop=new LIMPAROP();
        espera=new ESPERA();
        mpc_=new MPC();
        map=new MAP();
        validInstr=new VALIDINSTR();
        salta_v=new SALTA();
        // Builds the label tables, counters and stall state through init().
        init();
    }
    
    public void reset(){
        init();
        mcode.reset();
        mmem.reset();
    }
    
    /**
     * Replaces the label tables with zeroed arrays, so reset() also discards loaded labels.
     */
    protected void init(){
        mpc_in=0;
        mpc=0;
        labelmem=new int[2][4];
        labelcomment=new String[2][4];
        pipeRegs=new int[2][PepeMicroCode.getNFamilies()][32];
        currPipeReg=0;
        nextPipeReg=1;
        isONClockBreak=false;
        _state=state=0;
    }
    
    /**
     * Must be called before write(), get() or any output signal is used, since they all
     * dereference these inputs and config; it also passes config on to the microcode and mapping
     * memories.
     */
    public void setValues(IValue salta_pc, IValue exc, IValue i_ok_m, IValue saida_re, IValue entr_re, IValue ir, IValue d_espera, IValue pc_rsa, IValue pc_ri, IValue reset, IConfiguration config){
        this.salta_pc=salta_pc;
        this.exc=exc;
        this.i_ok_m=i_ok_m;
        this.saida_re=saida_re;
        this.entr_re=entr_re;
        this.ir=ir;
        this.reset=reset;
        this.pc_rsa=pc_rsa;
        this.pc_ri=pc_ri;
        this.d_espera=d_espera;
        this.config=config;
        
        mcode.setValues(config);
        mmem.setValues(config);
    }
    
    public void write(){
        if (calculated)
            return;
        calculated=true;
        // A zero reset input forces the next address to 0.
        if (reset.get()==0)
            mpc_in=0;
        else {
            if(config.pipeline()){
                // In pipeline mode the counter advances when a condition code above wROP appears
                // or a sequence is already running; e.g. condition 2 at state 0 gives states 1 and
                // 2 and then back to 0.
                if (get(28)>wROP||state>0)
                    _state=(state+1)%3;
            }
            // While stalled or while d_espera is set, mpc_in keeps its old value, which equals mpc
            // after update, so the microprogram holds its address.
            if (!cWait() && d_espera.get()==0)
                mpc_in=mux_sel();
        }
    }
    
    /**
     * Stalls in state 1 and in state 0 when a stalling condition starts, so in the example the
     * jump resolves in state 2, the third cycle.
     */
    protected boolean cWait(){
        return config.pipeline() && (state==wROP||(state==0&&get(28)>wROP));
    }
    
    /**
     * True in states 1 and 2, which asserts LIMPAROP during the stall sequence.
     */
    protected boolean clean(){
        return config.pipeline() && state!=0;
    }
    
    public void update(){
        calculated=false;
        // Read before mpc is replaced, so the flag reflects field 27 of the microinstruction just
        // executed.
        isONClockBreak=get(27)==1;
        mpc=mpc_in;
        state=_state;
    }
    
    // idx holds the field family in its upper bits and the field in its low 4 bits
    public int get(int idx){
        // E.g. idx 28 (0x1C) reads family 1, field 12 and idx 29 (0x1D) reads family 1, field 13;
        // negative values become 0.
        int value=mcode.getIntValue(mpc,idx>>4,idx&0xF);
        if (value<0)
            return 0;
        return value;
    }
    
    public int getMPC(){
        return mpc;
    }
    
    public IValue getMPCVal(){
        return mpc_;
    }
    
    protected class MPC implements IValue{
        public MPC() {
        }
        
        public int get(){
            return mpc;
        }
    }
    
    public IValue getPC_RMI(){
        return pc_rmi;
    }
    
    // pc_rmi = exc ? pc_rsa : pc_ri;
    protected class PC_RMI implements IValue{
        public PC_RMI() {
        }
        
        public int get(){
            return (exc.get()==0?pc_ri.get():pc_rsa.get());
        }
    }
    
    public IValue getMAP(){
        return map;
    }
    
    // map = !cwait && salta() ? get(ESADD) : 0;
    protected class MAP implements IValue{
        public MAP() {
        }
        
        /**
         * Yields 0 while stalled, when no jump is taken or on exception entry (the instruction stays
         * in RI and RMI for m_EX1 to stack its address), otherwise field 27.
         */
        public int get(){
            boolean waiting;
            int salta_val;
            // Short-circuit evaluation means salta() is not consulted while stalled.
            return 
                ( ( ( waiting=cWait())||0==(salta_val=salta())||excecao() ) ? 
                      0
                    : PepeControlo.this.get(PepeMicroCode.MAP))
               ;
        }
    }
    
    /**
     * mcode.load is called with non-pipeline mode selected first and pipeline mode second;
     * saveConfig and reloadConfig restore the user's mode afterwards. Any failure, including a
     * null file name, falls back to the bundled resource.
     */
    public void loadMicro() throws Exception{
        File f;
        if (mcode!=null){
            this.config.saveConfig();
            this.config.resetPipeline();
            try{ 
                f = new File(microcodeFilename_np);
                mcode.load(new BufferedReader(new FileReader(f)));
            } catch (Exception e) { 
                InputStream inps=this.getClass().getResourceAsStream("/data/pepe-normal.mic");
                if (inps!=null){
                    mcode.load(new BufferedReader(new InputStreamReader(inps)));
                }
            }
            this.config.setPipeline();
            try{ 
                f = new File(microcodeFilename_p);
                mcode.load(new BufferedReader(new FileReader(f)));
            } catch (Exception e) { 
                InputStream inps=this.getClass().getResourceAsStream("/data/pepe-pipeline.mic");
                if (inps!=null){
                    mcode.load(new BufferedReader(new InputStreamReader(inps)));
                }
            }
            this.config.reloadConfig();
        }
    }
    
    /**
     * The mapping ROM is loaded with mcode passed in, which is why load() loads the microcode
     * before the map.
     */
    public void loadMap() throws Exception{
        File f;
        if(mmem!=null){
            this.config.saveConfig();
            this.config.resetPipeline();
            try{ 
                f = new File(mappingRomFilename_np);
                mmem.load(mcode,new BufferedReader(new FileReader(f)));
            } catch (Exception e) { 
                InputStream inps=this.getClass().getResourceAsStream("/data/pepe-normal.map");
                if (inps!=null){
                    mmem.load(mcode, new BufferedReader(new InputStreamReader(inps)));
                }
            }
            this.config.setPipeline();
            try{ 
                f = new File(mappingRomFilename_p);
                mmem.load(mcode,new BufferedReader(new FileReader(f)));
            } catch (Exception e) { 
                InputStream inps=this.getClass().getResourceAsStream("/data/pepe-pipeline.map");
                if (inps!=null){
                    mmem.load(mcode, new BufferedReader(new InputStreamReader(inps)));
                }
            }
            this.config.reloadConfig();
        }
    }
    
    /**
     * Reads at most as many lines as the current mode's row holds, stopping early at end of input
     * and leaving later entries unchanged. A line is cut at its first space or tab, e.g.
     * "m_X\tfetch" stores address of m_X and comment "\tfetch", separator included; when both
     * exist the earlier one wins if the space is not at position 0.
     */
    protected void loadLabelMem(BufferedReader br) throws Exception{
        String aux;
        int address,idxspace,idxtab;
        for (address=0; address<labelmem[this.config.pipeType()].length; address++){
            aux=br.readLine();
            if (aux==null){
                break;
            }
            idxspace=aux.indexOf(' ');
            idxtab=aux.indexOf('\t');
            if (idxspace!=-1||idxtab!=-1){
                if (idxtab==-1||(idxspace>0&&idxspace<idxtab)) 
                    idxtab=idxspace;
                labelcomment[this.config.pipeType()][address]=aux.substring(idxtab);
                aux=aux.substring(0,idxtab);
            }
            // Needs the microcode loaded already, since the label is resolved through mcode.
            labelmem[this.config.pipeType()][address]=mcode.getAdd4Field(aux);
        }
    }
    
    public void loadLabel() throws Exception{
        File f;
        if(labelmem!=null){
            this.config.saveConfig();
            this.config.resetPipeline();
            try{ 
                f = new File(labelmemFilename_np);
                loadLabelMem(new BufferedReader(new FileReader(f)));
            } catch (Exception e) { 
                InputStream inps=this.getClass().getResourceAsStream("/images/pepe_nopipeline.lbl");
                if (inps!=null){
                    loadLabelMem(new BufferedReader(new InputStreamReader(inps)));
                }
            }
            this.config.setPipeline();
            try{ 
                f = new File(labelmemFilename_p);
                loadLabelMem(new BufferedReader(new FileReader(f)));
            } catch (Exception e) { 
                InputStream inps=this.getClass().getResourceAsStream("/images/pepe_pipeline.lbl");
                if (inps!=null){
                    loadLabelMem(new BufferedReader(new InputStreamReader(inps)));
                }
            }
            this.config.reloadConfig();
        }
    }
    
    public void load() throws Exception{
        loadMicro();
        loadMap();
    }
    
    /**
     * Unlike loading, a mode whose file name is null is skipped rather than replaced by a default.
     */
    public void saveMicro() throws Exception{
        if (mcode!=null){
            this.config.saveConfig();
            if (microcodeFilename_np!=null){
                this.config.resetPipeline();
                mcode.save(new File(microcodeFilename_np));
            }
            if (microcodeFilename_p!=null){
                this.config.setPipeline();
                mcode.save(new File(microcodeFilename_p));
            }
            this.config.reloadConfig();
        }
    }
    
    public void saveMap() throws Exception{
        if (mmem!=null){
            this.config.saveConfig();
            
            if (mappingRomFilename_np!=null){
                this.config.resetPipeline();
                mmem.save(new File(mappingRomFilename_np));
            }
            if (mappingRomFilename_p!=null){
                this.config.setPipeline();
                mmem.save(new File(mappingRomFilename_p));
            }
            this.config.reloadConfig();
        }
    }
    
    /**
     * Writes one line per entry: the address in hex, followed by a space and the stored comment
     * when there is one.
     */
    protected void saveLabelMem(File f) throws Exception{
        PrintWriter out=new PrintWriter(new FileOutputStream(f));
        for (int address=0; address<labelmem[this.config.pipeType()].length; address++){
            out.print(Integer.toHexString(labelmem[this.config.pipeType()][address]));
            if (labelcomment[this.config.pipeType()][address]!=null){
                out.println(" "+labelcomment[this.config.pipeType()][address]);
            } else {
                out.println();
            }
        }
        out.close();
    }
    
    public void saveLabel() throws Exception{
        this.config.saveConfig();
        if (labelmemFilename_np!=null){
            this.config.resetPipeline();
            saveLabelMem(new File(labelmemFilename_np));
        }
        if (labelmemFilename_p!=null){
            this.config.setPipeline();
            saveLabelMem(new File(labelmemFilename_p));
        }
        this.config.reloadConfig();
    }
    
    /**
     * Both accessors work on the row of the mode currently selected in config.
     */
    public int getLabelMem(int i){
        return labelmem[this.config.pipeType()][i];
    }
    
    public int setLabelMem(int i,int value){
        labelmem[this.config.pipeType()][i]=value;
        return value;
    }
    
    public IValue getValidInstr(){
        return validInstr;
    }
    
    protected class VALIDINSTR implements IValue{
        public VALIDINSTR() {
        }
        
        public int get(){
            // 1 only when there is no exception, the jump condition holds, field MAP equals 1 and
            // i_ok_m is set.
            if (exc.get()==0 && salta()!=0 && (PepeControlo.this.get(PepeMicroCode.MAP)==1) && i_ok_m.get()!=0)
                return 1;
            return 0;
        }
    }
    
    public IValue getLimpaROP(){
        return limparop;
    }
    
    protected class LIMPAROP implements IValue{
        public LIMPAROP() {
        }
        
        public int get(){
            // Also asserted during pipeline stall states 1 and 2, unlike LIMPARSA.
            return tudo_a_zeros()||clean()?1:0;
        }
    }
    
    public IValue getLimpaRSA(){
        return limparsa;
    }
    
    protected class LIMPARSA implements IValue{
        public LIMPARSA() {
        }
        
        public int get(){
            return tudo_a_zeros()?1:0;
        }
    }
    
    public IValue getEspera(){
        return espera;
    }
    
    protected class ESPERA implements IValue{
        public ESPERA() {
        }
        
        public int get(){
            int d_espera_val;
            int map_val;
            // Bitwise OR, so the result is 0 only when d_espera is 0 and MAP yields exactly 1; MAP
            // yielding 0 gives 0^1 = 1 and holds espera set.
            return 
            ( ( d_espera_val=d_espera.get() ) | 
              ( map_val=map.get()^1 ) )
            ;
        }
    }
    
    public IValue getSALTA(){
        return salta_v;
    }
    
    protected class SALTA implements IValue{
        public SALTA() {
        }
        
        public int get(){
            return salta();
        }
    }
    
    /**
     * Decodes condition field 28: 0 never, 1 always, 2 and 3 bit 4 of entr_re set or clear, 4 and
     * 5 bit 0 set or clear, 6 bit 1 set, 7 the salta_pc input; any other code means no jump.
     */
    protected int salta(){
        switch(get(28)) {
            case 0:return 0;
            case 1:return 1;
            case 2:return (entr_re.get()&0x10)>0?1:0;
            case 3:return (entr_re.get()&0x10)>0?0:1;
            case 4:return (entr_re.get()&0x01)>0?1:0;
            case 5:return (entr_re.get()&0x01)>0?0:1;
            case 6:return (entr_re.get()&0x02)>0?1:0;
            case 7:return salta_pc.get();
        }
        return 0;
    }
    
    /**
     * True when either an exception or salta_pc is active, which drives both clear signals.
     */
    protected boolean tudo_a_zeros(){
        int exc_val=exc.get();
        if (exc_val==0&&salta_pc.get()==0)
            return false;
        return true;
    }
    
    /**
     * Exception entry; without pipeline only once the next instruction is in RI, so its PC_RI is
     * the address plus 2 that m_EX1 stacks.
     */
    protected boolean excecao(){
        return exc.get()!=0 && (config.pipeline() || i_ok_m.get()!=0);
    }
    
    /**
     * Priority order: exception entry, then sequential mpc+1 when no jump is taken, then the
     * mapping step when field 27 is 1, else the jump address in field 29. In the mapping step,
     * without i_ok_m it goes to label m_BSC1 (non-pipeline) or m_NOP (pipeline); otherwise the
     * mapping memory is indexed by ir shifted right 8 bits.
     */
    protected int mux_sel(){
        if (excecao())
            return mcode.getAdd4Field(EXC1);
        if (0==salta())
            return mpc+1;
        if (get(27)==1)
            if (i_ok_m.get()==0)
                return mcode.getAdd4Field(!config.pipeline()?BSC1:NOP);
            else
                return (int)mmem.getValueAt(ir.get()>>8);
        return get(29);
    }
    
    /**
     * Each setter stores the name in the slot for the mode currently selected in config.
     */
    public void setMicroFileName(String fileName){
        if (!this.config.pipeline())
            this.microcodeFilename_np=fileName;
        else
            this.microcodeFilename_p=fileName;
    }
    
    public void setMappingFileName(String fileName){
        if (!this.config.pipeline())
            this.mappingRomFilename_np=fileName;
        else
            this.mappingRomFilename_p=fileName;
    }
    
    public void setLabelFileName(String fileName){
       if (!this.config.pipeline())
            this.labelmemFilename_np=fileName;
        else
            this.labelmemFilename_p=fileName;
    }
}
