/*
 * Bus OR gate whose name gets an "ORBus:" prefix, which is not doubled when the given name already
 * carries it.
 */
package ist.ac.simulador.modules;

public class ModuleORBus extends ModuleGateBus  {
	public ModuleORBus(String s,String config)	{
		super("ORBus:"+s,config);
		if (s.startsWith("ORBus:")) setName(s);
	}


	@Override
	protected  int operation(int a, int b) {		return a|b; } 

}
