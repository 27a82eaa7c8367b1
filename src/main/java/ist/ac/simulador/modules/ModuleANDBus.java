/*
 * Applies bitwise AND through ModuleGateBus. Names always start with "ANDBus:", without doubling a
 * prefix already present in s.
 */
package ist.ac.simulador.modules;

/**
 * Módulo AND de um Barramento.
 */
public class ModuleANDBus extends ModuleGateBus {
    public ModuleANDBus(String s, String config) {
        super("ANDBus:" + s, config);
        if (s.startsWith("ANDBus:")) setName(s);
    }

    @Override
    protected int operation(int a, int b) {
        return a & b;
    }
}
