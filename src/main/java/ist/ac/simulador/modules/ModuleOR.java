/*
 * OR gate: operation supplies bitwise OR to the ModuleGate base.
 */
package ist.ac.simulador.modules;

public class ModuleOR extends ModuleGate  {

	public ModuleOR(String name,String config)	{
		super(name.equals("")?"OR":name,config);
	}

	@Override
	protected  int operation(int a, int b) {		return a|b; } 

}
