package ist.ac.simulador.nucleo;

/**
 * Base dos portos: liga uma fatia de bits de um modulo a uma ligacao. Os bits startBit..bits-1
 * do porto correspondem aos bits startConnectionBit.. da ligacao.
 *
 */
public abstract class SPort extends SElement implements ILink {

	/** Lado do modulo em que o porto e' desenhado */
	public enum Side { LEFT, RIGHT, TOP, BOTTOM }

	/** Forma com que o porto e' desenhado */
	public enum Format { SQUARE, CIRCLE }

	/** Valor conduzido pelo porto (saidas); -1 quando nao conduz */
	protected int fSignalValue = -1;

	/** Funcao executada quando o valor do porto muda */
	protected IPortRun fPortRun;

	private int fReadValue = -1;
	private boolean fConflict = false;
	private int fLastScheduled = -1;
	private long fLastTimeChanged = -1;
	private boolean fStrongAwareness = false;
	private boolean fActive = true;

	private SModule fModule = null;
	private SConnection fConnection = null;
	private Side fSide = Side.RIGHT;
	private Format fFormat = Format.SQUARE;
	private int fStartBit = 0;
	private int fStartConnectionBit = 0;
	private int fRepeat = 1;
	private int fFixedValue = -1;
	private Object fGPort = null;

	public SPort(String id, int nbits) {
		super(nbits, id);
		// This runs before subclass fields are set, so an overridden isPulledUp sees their
		// defaults here.
		fReadValue = undrivenValue();
	}

	public SPort(String id, int nbits, IPortRun portRun) {
		this(id, nbits);
		fPortRun = portRun;
	}

	public void setModule(SModule module) {
		fModule = module;
	}

	public SModule getModule() {
		return fModule;
	}

	/**
	 * O simulador de um porto e' o do seu modulo.
	 */
	public Simulator getSimulator() {
		// A port without a module uses its own simulator field.
		return (fModule != null) ? fModule.getSimulator() : fSimulator;
	}

	public SConnection getConnection() {
		return fConnection;
	}

	void setConnection(SConnection connection) {
		fConnection = connection;
	}

	public void setSide(Side side) {
		fSide = side;
	}

	public Side getSide() {
		return fSide;
	}

	public void setFormat(Format format) {
		fFormat = format;
	}

	public Format getFormat() {
		return fFormat;
	}

	public int getBits() {
		return fNBits;
	}

	public void setBits(int nbits) {
		fNBits = nbits;
	}

	public int getStartBit() {
		return fStartBit;
	}

	public void setStartBit(int startBit) {
		fStartBit = startBit;
	}

	public int getStartConnectionBit() {
		return fStartConnectionBit;
	}

	public void setStartConnectionBit(int startConnectionBit) {
		fStartConnectionBit = startConnectionBit;
	}

	/**
	 * Numero de vezes que a fatia do porto se repete na ligacao (1 por omissao).
	 */
	public int getRepeat() {
		return fRepeat;
	}

	public void setRepeat(int repeat) {
		fRepeat = repeat;
	}

	/**
	 * -1 livre, 0 ligado a Gnd, outro valor ligado a Vcc.
	 */
	public int getFixedValue() {
		return fFixedValue;
	}

	public void setFixedValue(int fixedValue) {
		fFixedValue = fixedValue;
	}

	public void setPort2Vcc() {
		fFixedValue = 1;
	}

	public void setPort2Gnd() {
		fFixedValue = 0;
	}

	public void setPortFree() {
		fFixedValue = -1;
	}

	public void setGPort(Object gPort) {
		fGPort = gPort;
	}

	public Object getGPort() {
		return fGPort;
	}

	/**
	 * Com strong awareness, a aplicacao do valor do proprio porto conta como mudanca: corre o
	 * IPortRun e acorda o modulo.
	 */
	public void setStrongAwarness(boolean strong) {
		fStrongAwareness = strong;
	}

	/**
	 * Um porto inactivo nao acorda o modulo quando muda (o IPortRun corre na mesma).
	 */
	public void setActive(boolean active) {
		fActive = active;
	}

	private static int ones(int n) {
		// Returns n low bits set: ones(4) is 0xF. At n >= 32 it is -1, because 1 << 32 wraps; at n
		// <= 0 it is 0.
		return (n >= 32) ? -1 : (n <= 0 ? 0 : (1 << n) - 1);
	}

	/** Mascara dos bits validos do porto */
	protected int getPortMask() {
		// Bits startBit..bits-1. For example, 8 bits from startBit 4 gives 0xF0.
		return ones(getBits()) & ~ones(fStartBit);
	}

	/**
	 * Passa um valor do porto para as coordenadas da ligacao.
	 */
	public int getPort2ConnValue(int value) {
		int w = getBits() - fStartBit;
		int slice = (value >>> fStartBit) & ones(w);
		int result = 0;
		// The slice repeats fRepeat times (at least once) and stops before bit 32. For example, 4
		// bits with startConnectionBit 4 and repeat 2 turn 0x3 into 0x330.
		for (int k = 0; k < Math.max(fRepeat, 1) && fStartConnectionBit + k * w < 32; k++) {
			result |= slice << (fStartConnectionBit + k * w);
		}
		return result;
	}

	public int getPort2ConnMask() {
		return getPort2ConnValue(-1);
	}

	/**
	 * Passa um valor da ligacao para as coordenadas do porto.
	 */
	public int getConn2PortValue(int value) {
		// Reads only the first repeat. With the same setup, 0x330 gives 0x3.
		return ((value >>> fStartConnectionBit) & ones(getBits() - fStartBit)) << fStartBit;
	}

	/**
	 * Sinal que o porto poe na ligacao.
	 */
	public abstract SSignal getSignal();

	/**
	 * Recebe o sinal resolvido da ligacao.
	 */
	public abstract void updateSignal(SSignal signal) throws SInsufficientPriorityException;

	protected boolean isEnPort() {
		return false;
	}

	protected boolean isEdgeTriggered() {
		return false;
	}

	protected boolean isPulledUp() {
		return false;
	}

	private int undrivenValue() {
		// Pulled up, every port bit reads 1. Otherwise -1 (Z).
		return isPulledUp() ? getPortMask() : -1;
	}

	/**
	 * Sinal fraco de um porto com pull-up, nenhum nos outros.
	 */
	protected SSignal pullSignal() {
		// A pulled port puts its whole connection slice at 1.
		return isPulledUp() ? new SSignal(1, getPort2ConnMask(), getPort2ConnMask()) : new SSignal();
	}

	/**
	 * Valor lido da ligacao, ou o valor fixo (Gnd/Vcc) do porto.
	 */
	protected int readSignalValue() throws SSignalConflictException {
		// A fixed value overrides both conflict and the connection. Any nonzero fixed value reads
		// as all port bits set, for example 0xFF for 8 bits.
		if (fFixedValue == 0) {
			return 0;
		} else if (fFixedValue != -1) {
			return getPortMask();
		}
		if (fConflict) {
			throw new SSignalConflictException("Conflito na ligacao do porto " + this);
		}
		return fReadValue;
	}

	public int getSignalValue() throws SSignalConflictException {
		return readSignalValue();
	}

	/**
	 * Le o sinal resolvido da ligacao; uma mudanca corre o IPortRun e acorda o modulo.
	 */
	protected void receive(SSignal signal) {
		int mask = getConn2PortValue(signal.getMask());
		int value;
		// No driven bit in this port's slice gives the undriven value.
		if (mask == 0) {
			value = undrivenValue();
		} else {
			// A pulled port fills undriven bits with 1. For example, mask 0x0F, value 0x05 and
			// port mask 0xFF give 0xF5.
			value = getConn2PortValue(signal.getValue()) | (isPulledUp() ? getPortMask() & ~mask : 0);
		}
		boolean conflict = getConn2PortValue(signal.getConflictMask()) != 0;
		int old = fReadValue;
		boolean oldConflict = fConflict;
		fReadValue = value;
		fConflict = conflict;
		if ((old != value) || (oldConflict != conflict)) {
			// A change in conflict alone also notifies. For an edge port, -1 counts as low.
			notifyChange(value, !isEdgeTriggered() || (old <= 0 && value > 0));
		}
	}

	private void notifyChange(int value, boolean wake) {
		Simulator s = getSimulator();
		// The time is 0 without a simulator, and isChanged is then never true.
		fLastTimeChanged = (s != null) ? s.getTime() : 0;
		// IPortRun runs even when the module is not woken.
		if (fPortRun != null) {
			fPortRun.run(value);
		}
		if (wake && fActive && (fModule != null) && (fModule.isEnabled() || isEnPort())) {
			fModule.setModified();
		}
	}

	public boolean isChanged() {
		Simulator s = getSimulator();
		return (s != null) && (fLastTimeChanged == s.getTime());
	}

	/**
	 * Tempo da ultima mudanca, ou -1 se o porto nunca mudou.
	 */
	public long lastTimeChanged() {
		return fLastTimeChanged;
	}

	public void setDelayedSignalValue(int value, int delay) throws SSignalConflictException {
		schedule(value, delay, false);
	}

	/**
	 * Como setDelayedSignalValue, mas produz sempre um evento, mesmo com o valor igual.
	 */
	public void forceDelayedSignalValue(int value, int delay) throws SSignalConflictException {
		schedule(value, delay, true);
	}

	private void schedule(int value, int delay, boolean forced) {
		if (value != -1) {
			// Out-of-range bits are dropped; -1 stays Z.
			value &= ones(getBits());
		}
		Simulator s = getSimulator();
		// Without a simulator the value takes effect at once, with no event.
		if (s == null) {
			fLastScheduled = value;
			fSignalValue = value;
			return;
		}
		// This compares against the last scheduled value, not the current one.
		if (!forced && value == fLastScheduled) {
			return;
		}
		fLastScheduled = value;
		// A negative delay is treated as 0.
		s.schedulePort(this, Simulator.OP_VALUE, value, Math.max(delay, 0), forced);
	}

	/**
	 * Aplica uma operacao agendada; chamado pelo simulador no seu tempo.
	 */
	void apply(int op, int value, boolean forced) {
		if (op == Simulator.OP_VALUE) {
			boolean changed = fSignalValue != value;
			fSignalValue = value;
			// A forced event re-resolves the connection even when the value is unchanged.
			if (changed || forced) {
				signalChanged();
				if (fStrongAwareness) {
					notifyChange(value, true);
				}
			}
		}
	}

	/**
	 * O sinal conduzido mudou: a ligacao tem de ser resolvida de novo.
	 */
	protected void signalChanged() {
		if (fConnection != null) {
			fConnection.setModified();
		}
	}

	public void reset() {
		super.reset();
		fSignalValue = -1;
		fLastScheduled = -1;
		fReadValue = undrivenValue();
		fConflict = false;
		fLastTimeChanged = -1;
		// Reset restores these defaults, so strong awareness and inactivity have to be set again
		// after a reset.
		fStrongAwareness = false;
		fActive = true;
	}

	public void update() throws SException {
	}

	public String toString() {
		return ((fModule != null) ? fModule.getName() + "." : "") + getName();
	}
}
