package ist.ac.simulador.modules.MicroPepe;

/**
 * Caminho dos dados entre a fase de resultado e a interface de memória. Sem cache configurada passa
 * cada acesso à memória: D_LE ou D_ESCR pedem-no (D_ACESSO) no endereço REM, e D_ESPERA segue a
 * interface até ele acabar; uma palavra num endereço ímpar não vai à memória e activa a excepção
 * D_DESALINHADO, como no PEPE. A palavra lida sai em D_SAIDA; a escrita de um byte (D_BA) vai na
 * metade do barramento do seu endereço: DATA_P nos pares, DATA_I nos ímpares.
 * 
 * D_ESPERA e D_SAIDA lêem a interface, por isso só valem na fase de escrita do ciclo.
 */
public class PepeDataCache implements IRegister {

    protected IValues ctl;

    protected IValue rem, saidaAlu, d_mem_espera, mem_entr;

    protected ILatch d_desalinhado;

    protected IValue d_espera = new D_ESPERA(), d_saida = new D_SAIDA(), d_acesso = new D_ACESSO(),
            d_mem_ba = new Campo(PepeMicroCode.D_BA), d_mem_le = new Campo(PepeMicroCode.D_LE),
            d_mem_escr = new Campo(PepeMicroCode.D_ESCR), d_mem_barr_end = new D_MEM_BARR_END(),
            d_mem_saida = new D_MEM_SAIDA();

    public PepeDataCache() {
    }

    public void reset() {
    }

    public void setValues(IValues ctl, IValue rem, IValue saidaAlu, IValue d_mem_espera, IValue mem_entr,
            ILatch soLeitura, ILatch dTlbFalha, ILatch dFalha, ILatch dFaltaPag, ILatch dProt,
            ILatch dDesalinhado, IConfiguration config, IConfiguration rb) {
        this.ctl = ctl;
        this.rem = rem;
        this.saidaAlu = saidaAlu;
        this.d_mem_espera = d_mem_espera;
        this.mem_entr = mem_entr;
        this.d_desalinhado = dDesalinhado;
    }

    public void write() {
        // The exception is raised in the write phase; D_ACESSO is 0 for the same access, so memory
        // is not touched.
        if (desalinhado())
            d_desalinhado.set();
    }

    /**
     * Uma palavra (D_BA a 0) lida ou escrita num endereço ímpar.
     */
    protected boolean desalinhado() {
        // Byte accesses (D_BA 1) may use odd addresses.
        return (ctl.get(PepeMicroCode.D_LE) == 1 || ctl.get(PepeMicroCode.D_ESCR) == 1)
                && ctl.get(PepeMicroCode.D_BA) == 0 && (rem.get() & 1) != 0;
    }

    public void update() {
    }

    public IValue getD_ESPERA() {
        return d_espera;
    }

    protected class D_ESPERA implements IValue {
        public int get() {
            // Passes the interface through, so it is valid only in the write phase of the cycle.
            return d_mem_espera.get();
        }
    }

    public IValue getD_SAIDA() {
        return d_saida;
    }

    protected class D_SAIDA implements IValue {
        public int get() {
            return mem_entr.get();
        }
    }

    public IValue getD_ACESSO() {
        return d_acesso;
    }

    protected class D_ACESSO implements IValue {
        public int get() {
            // A misaligned word never reaches the memory.
            return (ctl.get(PepeMicroCode.D_LE) == 1 || ctl.get(PepeMicroCode.D_ESCR) == 1) && !desalinhado() ? 1 : 0;
        }
    }

    public IValue getD_MEM_BA() {
        return d_mem_ba;
    }

    public IValue getD_MEM_LE() {
        return d_mem_le;
    }

    public IValue getD_MEM_ESCR() {
        return d_mem_escr;
    }

    protected class Campo implements IValue {
        int campo;

        Campo(int campo) {
            this.campo = campo;
        }

        public int get() {
            return ctl.get(campo);
        }
    }

    public IValue getD_MEM_BARR_END() {
        return d_mem_barr_end;
    }

    protected class D_MEM_BARR_END implements IValue {
        public int get() {
            return rem.get();
        }
    }

    public IValue getD_MEM_SAIDA() {
        return d_mem_saida;
    }

    protected class D_MEM_SAIDA implements IValue {
        public int get() {
            int v = saidaAlu.get();
            if (ctl.get(PepeMicroCode.D_BA) == 0)
                return v;
            // A byte goes on the half of its address: v 0x12AB at REM 0x1000 gives 0xAB00, at
            // 0x1001 gives 0x00AB.
            return (rem.get() & 1) == 0 ? (v & 0xFF) << 8 : v & 0xFF;
        }
    }
}
