/*
 * Gate whose output is the bitwise XOR of its two inputs. An empty name becomes "XOR".
 */
package ist.ac.simulador.modules;

public class ModuleXOR extends ModuleGate {

	public ModuleXOR(String name, String jarFile) {
		super(name.equals("") ? "XOR" : name, jarFile);
	}

	@Override
	protected int operation(int in1, int in2) {
		return (in1 ^ in2);
	}

}
