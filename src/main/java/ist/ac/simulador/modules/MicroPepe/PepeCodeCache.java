package ist.ac.simulador.modules.MicroPepe;

/**
 * Caminho das instruções entre a unidade de busca e a interface de memória. Sem cache configurada
 * passa as leituras à memória e guarda só a última palavra lida: I_OK diz que ela é a do PC.
 * 
 * Pede a leitura do PC (I_ACESSO) quando não a tem nem a espera; a interface aceita-a no mesmo
 * ciclo (I_MEM_ESPERA a 1) e a palavra chega em MEM_ENTR no ciclo em que I_MEM_ESPERA volta a 0.
 */
public class PepeCodeCache implements IRegister {

    protected int tag, dado, endereco;

    protected boolean pendente;

    protected int _tag, _dado, _endereco;

    protected boolean _pendente;

    protected IValue pc, i_mem_espera, mem_entr;

    protected IValue i_saida = new I_SAIDA(), i_ok = new I_OK(), i_mem_le = new I_MEM_LE(),
            i_mem_barr_end = new I_MEM_BARR_END(), i_acesso = new I_ACESSO();

    public PepeCodeCache() {
        reset();
    }

    public void reset() {
        // The tag differs from PC 0 after a reset, so the first word is read from memory.
        tag = -1;
        pendente = false;
    }

    public void setValues(IValue pc, IValue i_mem_espera, IValue mem_entr, ILatch iTlbFalha, ILatch iFalha,
            ILatch iFaltaPag, ILatch iProt, IConfiguration config, IConfiguration rb) {
        this.pc = pc;
        this.i_mem_espera = i_mem_espera;
        this.mem_entr = mem_entr;
    }

    public void write() {
        _tag = tag;
        _dado = dado;
        _endereco = endereco;
        _pendente = pendente;
        int espera = i_mem_espera.get();
        if (pendente) {
            // The word is tagged with the address requested, not the current PC; if the PC moved
            // meanwhile, I_OK stays 0 and a new read starts.
            if (espera == 0) {
                _dado = mem_entr.get();
                _tag = endereco;
                _pendente = false;
            }
        } else if (espera != 0) {
            _pendente = true;
            _endereco = pc.get();
        }
    }

    public void update() {
        tag = _tag;
        dado = _dado;
        endereco = _endereco;
        pendente = _pendente;
    }

    public IValue getI_SAIDA() {
        return i_saida;
    }

    protected class I_SAIDA implements IValue {
        public int get() {
            return dado;
        }
    }

    public IValue getI_OK() {
        return i_ok;
    }

    protected class I_OK implements IValue {
        public int get() {
            return tag == pc.get() ? 1 : 0;
        }
    }

    public IValue getI_MEM_LE() {
        return i_mem_le;
    }

    protected class I_MEM_LE implements IValue {
        public int get() {
            // The code path only ever reads.
            return 1;
        }
    }

    public IValue getI_MEM_BARR_END() {
        return i_mem_barr_end;
    }

    protected class I_MEM_BARR_END implements IValue {
        public int get() {
            return pc.get();
        }
    }

    public IValue getI_ACESSO() {
        return i_acesso;
    }

    protected class I_ACESSO implements IValue {
        public int get() {
            // Asks for a read only when none is pending and the word held is not that of the PC.
            return !pendente && tag != pc.get() ? 1 : 0;
        }
    }
}
