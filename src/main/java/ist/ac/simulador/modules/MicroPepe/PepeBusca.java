package ist.ac.simulador.modules.MicroPepe;

/**
 * Unidade de busca do MicroPepe: guarda o PC da próxima busca e o registo de instrução RI, com o
 * PC_RI (endereço da instrução mais 2, o PC com que ela executa).
 * 
 * Uma instrução está pronta para o mapeamento (I_OK_M) depois de carregada do I_SAIDA da cache de
 * código; é consumida quando o controlo mapeia (MAP). Com pipeline o RI volta a carregar logo que
 * fica livre; sem pipeline o RI é lido durante toda a rotina e só carrega em ESCR_RI. Um salto
 * (SALTO) põe BARR_C no PC e descarta o RI. Tudo pára com D_ESPERA.
 */
public class PepeBusca implements IRegister {

    protected int pc, ri, pc_ri;

    protected boolean ri_ok;

    /**
     * Next state: write computes it only from the current values and update commits it, so every
     * unit reads the old state during write.
     */
    protected int _pc, _ri, _pc_ri;

    protected boolean _ri_ok;

    protected IValue i_saida, i_ok, barr_c, salto, d_espera, map;

    protected IValues control;

    protected IConfiguration config;

    protected IValue pcV = new PC(), riV = new RI(), pc_riV = new PC_RI(), i_ok_m = new I_OK_M();

    public PepeBusca() {
        reset();
    }

    public void reset() {
        pc = ri = pc_ri = 0;
        ri_ok = false;
    }

    public void setValues(IValue i_saida, IValue i_ok, IValue barr_c, IValue salto, IValue ue_exc_b,
            IValue ue_exc_num, IValue d_espera, IValue map, IValues control, IValues control2,
            IConfiguration config) {
        this.i_saida = i_saida;
        this.i_ok = i_ok;
        this.barr_c = barr_c;
        this.salto = salto;
        this.d_espera = d_espera;
        this.map = map;
        this.control = control;
        this.config = config;
    }

    public void write() {
        _pc = pc;
        _ri = ri;
        _pc_ri = pc_ri;
        _ri_ok = ri_ok;
        // While data memory waits, the unit keeps its whole state.
        if (d_espera.get() != 0)
            return;
        if (salto.get() != 0) {
            // A jump takes precedence over loading: the PC becomes the 16 low bits of BARR_C and
            // the RI is dropped.
            _pc = barr_c.get() & 0xFFFF;
            _ri_ok = false;
            return;
        }
        boolean consumida = ri_ok && map.get() == 1;
        if (consumida)
            _ri_ok = false;
        // With pipeline the RI can reload in the same cycle it is mapped; without pipeline it must
        // be empty and ESCR_RI set.
        boolean livre = config.pipeline() ? !ri_ok || consumida
                : !ri_ok && control.get(PepeMicroCode.ESCR_RI) == 1;
        if (livre && i_ok.get() == 1) {
            _ri = i_saida.get();
            // The PC of the next fetch and PC_RI are both the fetched address plus 2, kept to 16
            // bits: PC 0xFFFE gives 0.
            _pc = _pc_ri = pc + 2 & 0xFFFF;
            _ri_ok = true;
        }
    }

    public void update() {
        pc = _pc;
        ri = _ri;
        pc_ri = _pc_ri;
        ri_ok = _ri_ok;
    }

    /**
     * A próxima busca passa a ser neste endereço.
     */
    public void setPC(int address) {
        pc = address;
        // Takes effect at once, outside write and update, and drops the instruction in the RI.
        ri_ok = false;
    }

    public IValue getPC() {
        return pcV;
    }

    protected class PC implements IValue {
        public int get() {
            return pc;
        }
    }

    public IValue getRI() {
        return riV;
    }

    protected class RI implements IValue {
        public int get() {
            return ri;
        }
    }

    public IValue getPC_RI() {
        return pc_riV;
    }

    protected class PC_RI implements IValue {
        public int get() {
            return pc_ri;
        }
    }

    public IValue getI_OK_M() {
        return i_ok_m;
    }

    /**
     * Um salto em curso invalida já a instrução do RI.
     */
    protected class I_OK_M implements IValue {
        public int get() {
            // With pipeline, a jump in this cycle already hides the instruction from the mapping.
            return ri_ok && (!config.pipeline() || salto.get() == 0) ? 1 : 0;
        }
    }
}
