/*
 * Two-input gate that ANDs its operands. neutral is all ones (-1), so it leaves an operand
 * unchanged.
 */
package ist.ac.simulador.modules;

public class ModuleAND extends ModuleGate {
    public ModuleAND(String name, String config) {
        super(name.equals("") ? "AND" : name, config);
        neutral = -1;
    }

    @Override
    protected int operation(int a, int b) {
        return a & b;
    }
}
