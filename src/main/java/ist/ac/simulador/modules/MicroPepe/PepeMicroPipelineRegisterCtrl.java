/*
 * Double-buffered pipeline copy of every microcode field: write fills the buffer at nextPipeReg
 * from inval, update swaps the two buffers, and get reads the current one by packed index. While
 * d_espera is nonzero, write leaves both buffers alone and clears rotate, so the next update keeps
 * the same buffer and the stage stalls. With pipelining off, get reads inval directly.
 */
package ist.ac.simulador.modules.MicroPepe;

/**
 * PepeMicroPipelineRegisterCtrl
 * 
 * Modela um registo do Pipeline para o descodificador do microprograma. As suas entradas são o código microprogramado
 * obtido da memória de microprograma, e as suas saídas para as var. internas.
 */
public class PepeMicroPipelineRegisterCtrl implements IRegister, IValues {
    /**
     * Variaveis
     */
    protected IValues inval;

    protected IValue reset;

    protected IValue d_espera;

    protected IConfiguration config;

    protected int[][][] pipeRegs;

    protected boolean rotate;

    protected int currPipeReg;

    protected int nextPipeReg;

    /**
     * Constructor
     */
    public PepeMicroPipelineRegisterCtrl(IValues inval, IValue limpa, IValue d_espera,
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

        rotate = true;
    }

    public void update() {
        if (rotate) {
            currPipeReg = nextPipeReg;
            nextPipeReg = (nextPipeReg + 1) % 2;
        }
    }

    public void write() {
        rotate = true;
        if (reset.get() == 1) {
            for (int i = 0; i < 2; i++)
                for (int j = 0; j < 32; j++)
                    pipeRegs[nextPipeReg][i][j] = 0;
        } else if (d_espera.get() == 0) {
            for (int i = 0; i < 2; i++)
                for (int j = 0; j < 32; j++)
                    pipeRegs[nextPipeReg][i][j] = (config.pipeline() ? inval.get((i << 4 | j)) : 0);
        } else
            rotate = false;
    }

    public int get(int idx) {
        return (config.pipeline() ? pipeRegs[currPipeReg][PepeMicroCode.family(idx)][PepeMicroCode.sign(idx)] : inval
                .get(idx));
    }
}
