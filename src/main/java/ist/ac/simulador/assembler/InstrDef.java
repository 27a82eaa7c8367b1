/*
 * Pairs an instruction name with its InstrType operand format; toString concatenates both, and
 * equals requires both to match.
 */
package ist.ac.simulador.assembler;

public class InstrDef {

    public InstrType format;
    public String    name;

    public InstrDef() {
        ;
    }

    public InstrDef(String name, InstrType format) {
        this.format = format;
        this.name   = name;
    }

    public InstrType getType() {
        return (format);
    }

    public String toString() {
        return (name + format);
    }

    public boolean equals(Object other) {

        // isInstance on the runtime class also accepts subclasses of the receiver. The format
        // check uses InstrType.equals, which compares operand patterns.
        if (!this.getClass().isInstance(other)) {
            return (false);
        }

        if (!((InstrDef) other).name.equals(name)) {
            return (false);
        }

        if (!((InstrDef) other).format.equals(format)) {
            return (false);
        }

        return (true);
    }
}
