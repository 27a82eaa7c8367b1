package ist.ac.simulador.modules.MicroPepe;

/**
 * PepePipelineRegisterCtrl
 * 
 * Modela um registo do Pipeline para o descodificador do microprograma. As suas entradas são o código microprogramado
 * obtido da memória de microprograma, e as suas saídas para as var. internas.
 */
public class PepePipelineRegisterCtrl implements IRegister, IValues {
    /**
     * Variaveis
     */
    protected IValues inval;

    protected IValue reset;

    protected IValue d_espera;

    protected IConfiguration config;

    protected int[][][] pipeRegs;

    protected int currPipeReg;

    protected int nextPipeReg;

    /**
     * Constructor
     */
    public PepePipelineRegisterCtrl(IValues inval, IValue limpa, IValue d_espera,
            IConfiguration config) {
        this.inval = inval;
        this.reset = limpa;
        this.d_espera = d_espera;
        this.config = config;

        reset();
    }

    public void reset() {
        pipeRegs = new int[2][2][32];
        currPipeReg = 0;
        nextPipeReg = 1;
    }

    /**
     * Swaps the buffers on every cycle, even while the stage holds, so a held cycle exposes the
     * copy that was not just rewritten.
     */
    public void update() {
        currPipeReg = nextPipeReg;
        nextPipeReg = (nextPipeReg + 1) % 2;
    }

    public void write() {
        if (reset.get() == 1)
            for (int i = 0; i < 2; i++)
                for (int j = 0; j < 32; j++)
                    pipeRegs[nextPipeReg][i][j] = 0;
        else if (d_espera.get() == 0)
            for (int i = 0; i < 2; i++)
                for (int j = 0; j < 32; j++)
                    pipeRegs[nextPipeReg][i][j] = inval.get((i << 4 | j));
    }

    public int get(int idx) {
        // Reads the copy that update makes current, not the one that write fills.
        return (config.pipeline() ? pipeRegs[currPipeReg][(idx >> 4)][(idx & 0xf)] : inval.get(idx));
    }
}
