/*
 * Bus-wide XOR gate. The module name gets an "XORBus:" prefix, unless the given name already
 * starts with it, in which case the name is used as given.
 */
package ist.ac.simulador.modules;

public class ModuleXORBus extends ModuleGateBus {
	
	public ModuleXORBus(String name, String jarFile) {
		super("XORBus:" + name, jarFile);
		if (name.startsWith("XORBus:"))
			setName(name);
	}

	@Override
	protected int operation(int in1, int in2) {
		return (in1 ^ in2);
	}

}
