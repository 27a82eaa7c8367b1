/*
 * Works out a 16-bit result and a flag word from two operand sources, the previous flag word and
 * the OP_ALU control signal, all supplied through setValues. Nothing is read until a consumer
 * calls get() on one of the two outputs. Because each output computes its own copy of the
 * operation, both see the same inputs within one step. An overflow trap or a division by zero sets
 * the matching latch at once when config.pipeType() is 0. Otherwise the event waits in _excesso or
 * _div0 until update() passes it on.
 */
package ist.ac.simulador.modules.MicroPepe;

/**
 * 16-bit ALU. saida_alu yields the result and ENTR_RE the flag word, both from barr_a, barr_b and
 * control.get(OP_ALU). Both values stay cached until update() or reset().
 */
public class PepeAlu implements IRegister {

    /**
     * Operation codes compared with control.get(OP_ALU). Code 27 has no constant, so it takes the
     * default branches: the result is A and the flags are those of A.
     */
    public final int ADD = 0;
    public final int ADDC = 1;
    public final int SUB = 2;
    public final int SUBB = 3;
    public final int NEG = 4;
    public final int MUL = 5;
    public final int DIV = 6;
    public final int MOD = 7;
    public final int OP_A = 8;
    public final int NOT_A = 9;
    public final int OP_B = 10;
    public final int NOT_B = 11;
    public final int LBTOHA = 12;
    public final int LBTOLA = 13;
    public final int HBTOHA = 14;
    public final int HBTOLA = 15;
    public final int AND = 16;
    public final int OR = 17;
    public final int ADD_Bx2 = 18;
    public final int XOR = 19;
    public final int BIT = 20;
    public final int SETBIT = 21;
    public final int CLRBIT = 22;
    public final int CPLBIT = 23;
    public final int SHR = 24;
    public final int SHL = 25;
    public final int SHRA = 26;
    public final int ROR = 28;
    public final int ROL = 29;
    public final int RORC = 30;
    public final int ROLC = 31;

    public static final int fZ = 0x0001;
    public static final int fN = 0x0002;
    public static final int fC = 0x0004;
    public static final int fV = 0x0008;
    public static final int fA = 0x0010;
    public static final int fB = 0x0020;
    public static final int fTV = 0x0040;
    public static final int fTD = 0x0080;
    public static final int fIE = 0x0100;
    public static final int fIE0 = 0x0200;
    public static final int fIE1 = 0x0400;
    public static final int fIE2 = 0x0800;
    public static final int fIE3 = 0x1000;
    public static final int fDE = 0x2000;
    public static final int fNP = 0x4000;
    public static final int fR = 0x8000;
    /**
     * fOdd shares the value 0x0010 with fA, so logicalFlags sets that bit whenever the result is
     * odd.
     */
    public static final int fOdd = 0x0010;

    protected ILatch excesso;

    protected ILatch div0;

    protected IValues control;

    protected IValue barr_a;

    protected IValue barr_b;

    protected IValue entr_c_re;

    protected IConfiguration config;

    protected CachedValue entr_re = new ENTR_RE();

    protected CachedValue saida_alu_v = new SAIDA_ALU();

    /**
     * The sources and latches are still null here, so reset touches only the caches and the
     * deferred flags.
     */
    public PepeAlu() {
        reset();
    }

    public void reset() {
        entr_re.reset();
        saida_alu_v.reset();
        _excesso = false;
        _div0 = false;
    }

    /**
     * Must run before any get() on either output. entr_c_re gives the previous flag word: its bit
     * 2 (fC) is the carry in and its fTV bit enables the overflow trap.
     */
    public void setValues(IValue barr_a, IValue barr_b, IValue entr_c_re, ILatch excesso, ILatch div0, IValues control, IConfiguration config) {
        this.barr_a = barr_a;
        this.barr_b = barr_b;
        this.entr_c_re = entr_c_re;
        this.excesso = excesso;
        this.div0 = div0;
        this.control = control;
        this.config = config;
    }

    public void write() {
    }

    /**
     * Clearing both caches makes the next get() recompute from the current operands. A latch that
     * was deferred is set only here, and then only once.
     */
    public void update() {
        entr_re.reset();
        saida_alu_v.reset();

        if (_excesso) {
            excesso.set();
            _excesso = false;
        }
        if (_div0) {
            div0.set();
            _div0 = false;
        }
    }

    public IValue getENTR_RE() {
        return entr_re;
    }

    public IValue getSAIDA_ALU() {
        return saida_alu_v;
    }

    /**
     * Carry is bit 16 of the unmasked result, so 0xFFFF + 0x0001 = 0x10000 gives fC. Overflow is
     * set when the operands share bit 15 and the result's bit 15 differs, as in 0x7FFF + 0x0001 =
     * 0x8000.
     */
    protected int aritmeticFlags(int a, int b, int result) {
        int flags = 0;
        if ((result & 0x10000) > 0)
            flags |= fC;
        else
            flags &= ~fC;

        if (((a & b & ~result | ~a & ~b & result) & 0x8000) > 0) {
            flags |= fV;
            // Only a step that stores the full ZNCV flags in RE traps on overflow
            if ((entr_c_re.get() & fTV) != 0 && control.get(PepeMicroCode.SEL_RE) == 1)
                // signal now, or defer to update()
                if (config.pipeType() == 0)
                    excesso.set();
                else
                    _excesso = true;
        } else
            flags &= ~fV;

        return flags;
    }

    /**
     * Unlike aritmeticFlags, this never sets the overflow latch. Example: 0x0000 - 0x0001 gives
     * bit 15 in ~a & result, so fC (borrow) is set, while both overflow terms are 0.
     */
    protected int subFlags(int a, int b, int result) {
        int flags = 0;
        // Borrow out of bit 15
        if (((~a & b | ~a & result | b & result) & 0x8000) > 0)
            flags |= fC;
        else
            flags &= ~fC;

        // Overflow = A=1 & B=0 & Result=0 | A=0 & B=1 & Result=1
        if (((a & ~b & ~result | ~a & b & result) & 0x8000) > 0)
            flags |= fV;
        else
            flags &= ~fV;

        return flags;
    }

    protected int logicalFlags(int result) {
        return logicalFlags(result, 0);
    }

    /**
     * Only the low 16 bits decide fZ, so a sum of 0x10000 reports both Z and the C found by
     * aritmeticFlags.
     */
    protected int logicalFlags(int result, int flags) {

        if ((result & 0xffff) == 0)
            flags |= fZ;
        if ((result & 0x8000) > 0)
            flags |= fN;
        if ((result & 1) > 0)
            flags |= fOdd;

        return flags;
    }

    /**
     * A shift or rotate by 0 keeps the old carry from entr_c_re. Any other count takes newOnevalue
     * as the new C.
     */
    protected int newCarry(boolean toOldOne, boolean newOnevalue) {
        if (toOldOne)
            return (entr_c_re.get() >> 2 & 1) != 0 ? fC : 0;
        else
            return newOnevalue != false ? fC : 0;
    }

    /**
     * Overflow trap waiting for update() while the pipeline type is nonzero.
     */
    protected boolean _excesso;

    protected boolean _div0;

    protected class ENTR_RE extends CachedValue {

        public ENTR_RE() {
        }

        /**
         * Each case recomputes its operation from barr_a and barr_b instead of reading saida_alu's
         * cached result.
         */
        @Override
        protected int eval() {
            int a = barr_a.get();
            int b = barr_b.get();
            int c;
            switch (control.get(PepeMicroCode.OP_ALU)) {
            case ADD:
                return aritmeticFlags(a, b, a + b) | logicalFlags(a + b);
            case ADDC:
                // Carry in is bit 2 (fC) of the previous flag word.
                c = entr_c_re.get() >> 2 & 1;
                return aritmeticFlags(a, b, a + b + c) | logicalFlags(a + b + c);
            case SUB:
                return subFlags(a, b, a - b) | logicalFlags(a - b);
            case SUBB:
                c = entr_c_re.get() >> 2 & 1;
                return subFlags(a, b, a - b - c) | logicalFlags(a - b - c);
            case NEG:
                return subFlags(0, a, -a) | logicalFlags(-a);
            case MUL:
                return aritmeticFlags(a, b, a * b) | logicalFlags(a * b);
            case DIV:
                // Division by zero yields an all-clear flag word. The div0 latch is set only from
                // saida_alu.
                if (b != 0) {
                    return aritmeticFlags(a, b, a / b) | logicalFlags(a / b);
                } else {
                    return 0;
                }
            case MOD:
                if (b != 0) {
                    return aritmeticFlags(a, b, a % b) | logicalFlags(a % b);
                } else {
                    return 0;
                }
            case NOT_A:
                return logicalFlags(~a & 0xffff);
            case NOT_B:
                return logicalFlags(~b & 0xffff);
            case AND:
                return logicalFlags(a & b);
            case OR:
                return logicalFlags(a | b);
            case ADD_Bx2:
                return aritmeticFlags(a, b, a + 2 * b) | logicalFlags(a + 2 * b);
            case XOR:
                return logicalFlags(a ^ b);
            case BIT:
                // Java uses only the low 5 bits of b as the shift count. Example: b=3 tests A & 8,
                // so Z reports that bit 3 of A is clear.
                return logicalFlags(a & 1 << b);
            case SETBIT:
                return logicalFlags(a | 1 << b);
            case CLRBIT:
                return logicalFlags(a & ~(1 << b));
            case CPLBIT:
                return logicalFlags(a ^ 1 << b);
            case SHR:
                // C is bit b-1 of A, the last bit shifted out. Example: A=0x0003, b=1 gives 0x0001
                // with C=1.
                return logicalFlags(a >> b, newCarry(b == 0, (a >> b - 1 & 1) != 0));
            case SHL:
                c = a << b;
                return logicalFlags(c, newCarry(b == 0, (c & 0x10000) != 0));
            case SHRA:
                // Sign-extending to 32 bits makes >> fill with copies of bit 15.
                if ((a & 0x8000) != 0)
                    a |= 0xffff0000;
                return logicalFlags(a >> b, newCarry(b == 0, (a >> b - 1 & 1) != 0));
            case ROR:
                // Copying A into the upper half lets the bits shifted out of the bottom come back
                // in at the top. Example: A=0x0001, b=1 gives c=0x8000, so C and N are set.
                a = (a << 16) | a;
                c = a >> b;
                return logicalFlags(c, newCarry(b == 0, (c & 0x8000) != 0));
            case ROL:
                a = (a << 16) | a;
                // Shifting right by 16-b leaves A rotated left by b in the low 16 bits, and bit 0
                // of c is the carry. Example: A=0x4000, b=2 gives 0x0001 with C=1.
                c = a >> 16 - b;
                return logicalFlags(c, newCarry(b == 0, (c & 1) != 0));
            case RORC:
                // Builds a 17-bit ring with the carry at bit 16. Example: A=0x0001, carry 0, b=1
                // gives c=0x10000, so the low word is 0 (Z) and C=1.
                a = (a << 17) | a;
                if ((entr_c_re.get() >> 2 & 1) != 0)
                    a |= 0x10000;
                c = a >> b;
                return logicalFlags(c, newCarry(b == 0, (c & 0x10000) != 0));
            case ROLC:
                // Places the carry at bit 15 below A, so a rotate left by 1 moves the carry into
                // bit 0 and A's bit 15 into C. Example: A=0x8000, carry 1 gives 0x0001 with C=1.
                a = (a << 16) | (a >> 1);
                if ((entr_c_re.get() >> 2 & 1) != 0)
                    a |= 0x8000;
                c = a >> 16 - b;
                return logicalFlags(c, newCarry(b == 0, (c & 0x10000) != 0));
                // remaining operations: flags of operand A
            }
            return logicalFlags(a);
        }
    }

    /**
     * Reads the same operands and carry as ENTR_RE, so for one step the result and the flag word
     * describe the same operation.
     */
    protected int saida_alu() {
        int b, a;

        b = barr_b.get();
        a = barr_a.get();

        switch (control.get(PepeMicroCode.OP_ALU)) {
        case ADD:
            return a + b & 0xffff;
        case ADDC:
            return a + b + (entr_c_re.get() >> 2 & 1) & 0xffff;
        case SUB:
            return a - b & 0xffff;
        case SUBB:
            return a - b - (entr_c_re.get() >> 2 & 1) & 0xffff;
        case NEG:
            return -a & 0xffff;
        case MUL:
            return a * b & 0xffff;
        case DIV:
            // Java division truncates, so 7 / 2 gives 3.
            if (b != 0)
                return a / b & 0xffff;
            else {
                // signal now, or defer to update()
                if (config.pipeType() == 0)
                    div0.set();
                else
                    _div0 = true;
                return 0;
            }
        case MOD:
            // Modulo by zero returns 0 and sets no latch.
            if (b != 0)
                return a % b & 0xffff;
            else {
                return 0;
            }
        case OP_A:
            return a;
        case NOT_A:
            return ~a & 0xffff;
        case OP_B:
            return b;
        case NOT_B:
            return ~b & 0xffff;
        case LBTOHA:
            // Example: A=0x1234, B=0x00AB gives 0xAB34.
            return (b & 0xff) << 8 | a & 0xff;
        case LBTOLA:
            return b & 0xff | a & 0xff00;
        case HBTOHA:
            return b & 0xff00 | a & 0xff;
        case HBTOLA:
            // Example: A=0x1234, B=0xAB00 gives 0x12AB.
            return b >> 8 | a & 0xff00;
        case AND:
            return a & b & 0xffff;
        case OR:
            return (a | b) & 0xffff;
        case ADD_Bx2:
            return a + 2 * b & 0xffff;
        case XOR:
            return (a ^ b) & 0xffff;
        case BIT:
            // Returns the isolated bit itself, not 0 or 1: A=0x0008, b=3 gives 8.
            return a & 1 << b;
        case SETBIT:
            return a | 1 << b;
        case CLRBIT:
            return a & ~(1 << b);
        case CPLBIT:
            return a ^ 1 << b;
        case SHR:
            return a >> b & 0xffff;
        case SHL:
            return a << b & 0xffff;
        case SHRA:
            if ((a & 0x8000) != 0)
                a |= 0xffff0000;
            return a >> b & 0xffff;
        case ROR:
            a = (a << 16) | a;
            return a >> b & 0xffff;
        case ROL:
            a = (a << 16) | a;
            return a >> (16 - b) & 0xffff;
        case RORC:
            a = (a << 17) | a;
            if ((entr_c_re.get() >> 2 & 1) != 0)
                a |= 0x10000;
            return a >> b & 0xffff;
        case ROLC:
            // The same carry-at-bit-15 layout as in ENTR_RE, so the result here matches the C
            // computed there.
            a = (a << 16) | (a >> 1);
            if ((entr_c_re.get() >> 2 & 1) != 0)
                a |= 0x8000;
            return a >> (16 - b) & 0xffff;
        }
        return a;
    }

    protected class SAIDA_ALU extends CachedValue {

        public SAIDA_ALU() {
        }

        @Override
        protected int eval() {
            return saida_alu();
        }
    }

}
