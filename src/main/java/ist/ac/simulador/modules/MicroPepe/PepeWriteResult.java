package ist.ac.simulador.modules.MicroPepe;

/**
 * The result latch is two-phase. write() captures _rem_v and update() makes it visible through
 * REM.
 */
public class PepeWriteResult {
	
	protected IValue saida_alu, d_saida;
	protected IValue pc_rsa, pc_rop;
	protected IValues control;
	protected boolean calculated;
  protected IConfiguration config;

	protected int rem_v;
	protected int _rem_v;

	protected IValue rem = new REM(),barr_c,int_ok = new INT_OK();
	
	public PepeWriteResult() {
		barr_c = new BARR_C();
		reset();
	}
	public void reset() {
		calculated = false;
		rem_v = 0;
		_rem_v = 0;
	}
	public void setValues(IValue saida_alu, IValue d_saida, IValue pc_rsa, IValue pc_rop, IValues control, IConfiguration config) {
		this.saida_alu = saida_alu;
		this.d_saida = d_saida;
		this.pc_rsa = pc_rsa;
		this.pc_rop = pc_rop;
		this.control = control;
		this.config = config;
	}
	public IValue getREM() {
		return rem;
	}
	
	protected class REM implements IValue {
		public REM() {}

		public int get() {
			return rem_v;
		}
	};
	public IValue getBARR_C() {
		 return barr_c;
	}
	protected class BARR_C implements IValue {
		public BARR_C() {}

		public int get () {
			// SEL_BARR_C chooses between the ALU result and memory data. D_BA selects a byte by
			// rem_v parity: for d_saida 0x1234, an even address gives 0x12 and an odd one gives
			// 0x34.
			return (control.get(PepeMicroCode.SEL_BARR_C) == 0) ? saida_alu.get() :
				((control.get(PepeMicroCode.D_BA) == 0) ? d_saida.get () :
					(((rem_v & 1) == 0)? (d_saida.get () >> 8) :  (d_saida.get () & 0xff)));
		}
	};
	public IValue getINT_OK() {
		 return int_ok;
	}
	protected class INT_OK implements IValue {
		public INT_OK() {}

		public int get () {
			// In pipeline mode this is 1 whenever the two PC stages differ. Otherwise it follows
			// ESCR_RI.
			return (config.pipeline()) ? (pc_rop.get () != pc_rsa.get ()?1:0) : (control.get(PepeMicroCode.ESCR_RI));
		}
	}

  
  void calculate() {
    calculated = true;
    if (control.get(PepeMicroCode.ESCR_REM) == 1) {
      _rem_v = saida_alu.get();
    }
  }
	public void write() {
		if (calculated)
			return;
		calculate();
	}
	public void update() {
		rem_v = _rem_v;
		calculated = false;
	}
}
