package ist.ac.simulador.nucleo;

/**
 * Sinal posto por um porto numa ligacao: nivel (0 nenhum, 1 fraco, 2 forte), valor e mascara dos
 * bits conduzidos, em coordenadas da ligacao. O sinal resolvido de uma ligacao tem tambem a
 * mascara dos bits em conflito.
 *
 */
public class SSignal {
	private int fLevel;
	private int fValue;
	private int fMask;
	private int fConflictMask;

	public SSignal() {
		this(0, 0, 0);
	}

	public SSignal(int level, int value, int mask) {
		fLevel = level;
		// Level 0 drives nothing, so its mask is forced to 0 whatever mask was passed.
		fMask = (level == 0) ? 0 : mask;
		// Bits outside the mask are dropped. For example, value 0xF with mask 0x3 stores 0x3.
		fValue = value & fMask;
	}

	public int getValue() {
		return fValue;
	}

	public int getMask() {
		return fMask;
	}

	public int getConflictMask() {
		return fConflictMask;
	}

	/**
	 * Junta os sinais dados bit a bit: o nivel mais alto ganha; dois sinais fortes que discordam
	 * num bit deixam esse bit em conflito.
	 */
	public static SSignal resolve(SSignal[] signals) {
		int strongValue = 0, strongMask = 0, weakValue = 0, weakMask = 0, conflict = 0;
		for (int i = 0; i < signals.length; i++) {
			SSignal s = signals[i];
			if (s.fLevel >= 2) {
				// A bit conflicts only when two strong signals both drive it with different
				// values. For example, 0b10/0b11 and 0b11/0b11 conflict on bit 0.
				conflict |= strongMask & s.fMask & (strongValue ^ s.fValue);
				// The first strong driver of a bit keeps its value.
				strongValue |= s.fValue & ~strongMask;
				strongMask |= s.fMask;
			} else if (s.fLevel == 1) {
				weakValue |= s.fValue & ~weakMask;
				weakMask |= s.fMask;
			}
		}
		int mask = strongMask | weakMask;
		int value = strongValue | (weakValue & ~strongMask);
		// Any driven bit makes the result strong; with nothing driven the result is level 0.
		SSignal result = new SSignal(mask == 0 ? 0 : 2, value, mask);
		result.fConflictMask = conflict;
		return result;
	}

	public String toString() {
		return "S<" + fLevel + ", " + Integer.toHexString(fValue) + "/" + Integer.toHexString(fMask) + ">";
	}
}
