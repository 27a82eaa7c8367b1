package ist.ac.simulador.modules.MicroPepe;

import ist.ac.simulador.modules.ModuleMicroPepe;

/**
 * Banco de registos do MicroPepe e configuração do modo (com ou sem pipeline).
 * 
 * Lê os operandos na fase de microinstrução (campos de ctl): BARR_A é o registo SEL_A/REG_A (banco
 * principal ou auxiliar por PA_A) ou o PC; BARR_B é o registo RI3_0, uma constante (SEL_CONST) ou o
 * número da excepção. Escreve na fase de resultado (campos de ctlRsa): BARR_C no registo IND_C
 * (ESCR_C, banco por PA_C) e os bits do RE por SEL_RE; a escrita do resultado vence a dos bits. A
 * escrita é feita em write(), antes de o pipeline ler os operandos no mesmo ciclo.
 * 
 * reg[12] é o SSP e reg[16] o USP: o SP lido ou escrito é o USP quando LE_USP/ESCR_USP o pedem ou
 * quando o bit NP do RE está a 1.
 */
public class PepeRegisterBank implements IRegister, IConfiguration {

    /**
     * Descritores {registo auxiliar, deslocamento, máscara} dos dois bits de cada NSI no RCN.
     */
    public static final int[] RCN_NSI0 = { 0, 0, 3 }, RCN_NSI1 = { 0, 2, 3 }, RCN_NSI2 = { 0, 4, 3 },
            RCN_NSI3 = { 0, 6, 3 };

    /**
     * reg[12] is the SSP and reg[16] the USP. A 4-bit field of RI only reaches 0 to 15, so reg[16]
     * is reached only through the SP redirection in le and write.
     */
    static final int SP = 12, RE = 13, USP = 16;

    public int[] reg = new int[17];

    public int[] auxRegs = new int[16];

    protected boolean pipeline, pipelineGuardado;

    protected ModuleMicroPepe owner;

    protected IValue ri, flags, barr_c, ind_c, pc, ue_exc_num;

    protected IValues ctl, ctlRsa;

    protected IValue salto = new SALTO(), barr_a = new BARR_A(), barr_b = new BARR_B(), saida_re = new SAIDA_RE(),
            ind_c_bo = new IND_C_BO();

    public PepeRegisterBank(ModuleMicroPepe owner) {
        this.owner = owner;
    }

    public void setValues(IValue ri, IValue flags, IValue barr_c, IValue ind_c, IValue pc, IValue ue_exc_num,
            IValues ctl, IValues ctlRsa) {
        this.ri = ri;
        this.flags = flags;
        this.barr_c = barr_c;
        this.ind_c = ind_c;
        this.pc = pc;
        this.ue_exc_num = ue_exc_num;
        this.ctl = ctl;
        this.ctlRsa = ctlRsa;
    }

    /**
     * Os registos auxiliares e o modo não mudam.
     */
    public void reset() {
        // A fresh array also zeroes RE, so NP is 0 and the SP reads as the SSP until NP is set
        // again.
        reg = new int[17];
    }

    /**
     * Os valores são todos lidos antes de qualquer escrita: sem pipeline a ALU calcula-os a partir
     * dos registos deste ciclo.
     */
    public void write() {
        // Only the low 16 bits of BARR_C are stored. The flags are read before RE changes, so the
        // SEL_RE cases below see this cycle's ALU result.
        int c = barr_c.get() & 0xFFFF, f = flags.get();
        switch (ctlRsa.get(PepeMicroCode.SEL_RE)) {
        case 1: // ZNCV
            // Only the selected low bits of RE are replaced. For example RE=0x1234 and f=0x5 give
            // 0x1235, with the higher bits of RE kept.
            reg[RE] = reg[RE] & ~0xF | f & 0xF;
            break;
        case 2: // ZN
            reg[RE] = reg[RE] & ~0x3 | f & 0x3;
            break;
        case 3: // Z
            reg[RE] = reg[RE] & ~0x1 | f & 0x1;
            break;
        case 4: // ZNC
            reg[RE] = reg[RE] & ~0x7 | f & 0x7;
            break;
        case 5: // C
            reg[RE] = reg[RE] & ~PepeAlu.fC | f & PepeAlu.fC;
            break;
        case 6: // NPIEDE: limpa IE, IE0-IE3, DE e NP
            reg[RE] &= ~0x7F00;
            break;
        case 7: // RE_0
            reg[RE] = 0;
            break;
        }
        if (ctlRsa.get(PepeMicroCode.ESCR_C) == 1) {
            int i = ind_c.get();
            // The NP test uses RE after the SEL_RE update above. A microinstruction that also
            // clears NP (cases 6 and 7) therefore writes the SSP, not the USP.
            if (ctlRsa.get(PepeMicroCode.PA_C) == 1)
                auxRegs[i] = c;
            else if (i == SP && (ctlRsa.get(PepeMicroCode.SEL_ESCR_USP) == 1 || (reg[RE] & PepeAlu.fNP) != 0))
                reg[USP] = c;
            else
                reg[i] = c;
        }
    }

    public void update() {
    }

    /**
     * sel 0 to 2 picks RI bits 3..0, 7..4 or 11..8. Any other sel uses the fixed index given by
     * the microinstruction.
     */
    protected int indice(int sel, int fixo) {
        switch (sel) {
        case 0:
            return ri.get() & 0xF;
        case 1:
            return ri.get() >> 4 & 0xF;
        case 2:
            return ri.get() >> 8 & 0xF;
        }
        return fixo;
    }

    protected int le(int i, boolean aux, boolean usp) {
        if (aux)
            return auxRegs[i];
        if (i == SP && (usp || (reg[RE] & PepeAlu.fNP) != 0))
            return reg[USP];
        return reg[i];
    }

    /**
     * Results are extended to 16 bits. For example r=0x8F with sel 3 gives 0xFF8F, and r=0xA with
     * sel 1 gives 0xFFFA. sel 7 and above give 4.
     */
    protected int constante(int sel) {
        int r = ri.get();
        switch (sel) {
        case 0: // E4_16
            return r & 0xF;
        case 1: // E4_16S
            return (r & 0x8) != 0 ? 0xFFF0 | r & 0xF : r & 0xF;
        case 2: // E8_16
            return r & 0xFF;
        case 3: // E8_16S
            return (r & 0x80) != 0 ? 0xFF00 | r & 0xFF : r & 0xFF;
        case 4: // E12_16S
            return (r & 0x800) != 0 ? 0xF000 | r & 0xFFF : r & 0xFFF;
        case 5:
            return 1;
        case 6:
            return 2;
        }
        return 4;
    }

    /**
     * Condição SEL_SALTO sobre o RE. Com pipeline, uma leitura de memória ainda em curso na fase de
     * resultado adia o salto: limpar o pipeline perderia essa microinstrução.
     */
    protected int salta() {
        int re = reg[RE];
        boolean z = (re & PepeAlu.fZ) != 0, n = (re & PepeAlu.fN) != 0, c = (re & PepeAlu.fC) != 0,
                v = (re & PepeAlu.fV) != 0, a = (re & PepeAlu.fA) != 0;
        boolean r;
        switch (ctlRsa.get(PepeMicroCode.SEL_SALTO)) {
        case 0: return 0;
        case 1: r = true; break;
        case 2: r = z; break;
        case 3: r = !z; break;
        case 4: r = n; break;
        case 5: r = !n; break;
        case 6: r = c; break;
        case 7: r = !c; break;
        case 8: r = !z && !n; break;
        case 9: r = z || n; break;
        case 10: r = a; break;
        case 11: r = !a; break;
        case 12: r = n ^ v; break;
        case 13: r = (n ^ v) || z; break;
        case 14: r = !((n ^ v) || z); break;
        // Covers 15 and any larger SEL_SALTO value.
        default: r = !(n ^ v); break;
        }
        if (r && pipeline && ctlRsa.get(PepeMicroCode.D_LE) == 1 && owner.mpDC.getD_ESPERA().get() != 0)
            return 0;
        return r ? 1 : 0;
    }

    public IValue getSALTO() {
        return salto;
    }

    protected class SALTO implements IValue {
        public int get() {
            return salta();
        }
    }

    public IValue getBARR_A() {
        return barr_a;
    }

    protected class BARR_A implements IValue {
        public int get() {
            if (ctl.get(PepeMicroCode.SEL_OP_A) == 1)
                return pc.get();
            return le(indice(ctl.get(PepeMicroCode.SEL_A), ctl.get(PepeMicroCode.REG_A)),
                    ctl.get(PepeMicroCode.PA_A) == 1, ctl.get(PepeMicroCode.SEL_LE_USP) == 1);
        }
    }

    public IValue getBARR_B() {
        return barr_b;
    }

    protected class BARR_B implements IValue {
        public int get() {
            switch (ctl.get(PepeMicroCode.SEL_OP_B)) {
            case 1:
                return constante(ctl.get(PepeMicroCode.SEL_CONST));
            case 2:
                return ue_exc_num.get();
            }
            // The default reads the main bank only, never the auxiliary one. The SP still reads as
            // the USP while NP is set.
            return le(ri.get() & 0xF, false, false);
        }
    }

    public IValue getSAIDA_RE() {
        return saida_re;
    }

    protected class SAIDA_RE implements IValue {
        public int get() {
            return reg[RE];
        }
    }

    public IValue getIND_C_BO() {
        return ind_c_bo;
    }

    protected class IND_C_BO implements IValue {
        public int get() {
            return indice(ctl.get(PepeMicroCode.SEL_C), ctl.get(PepeMicroCode.REG_C));
        }
    }

    // Configuração

    public int getCfReg(int[] campo) {
        // For example RCN_NSI2 {0, 4, 3} with auxRegs[0]=0x30 gives (0x30 >> 4) & 3 = 3.
        return auxRegs[campo[0]] >> campo[1] & campo[2];
    }

    public boolean pipeline() {
        return pipeline;
    }

    public int pipeType() {
        return pipeline ? 1 : 0;
    }

    public void setPipeline() {
        pipeline = true;
    }

    public void resetPipeline() {
        pipeline = false;
    }

    public void saveConfig() {
        // Only the pipeline mode is saved. reloadConfig restores it without touching the
        // registers.
        pipelineGuardado = pipeline;
    }

    public void reloadConfig() {
        pipeline = pipelineGuardado;
    }
}
