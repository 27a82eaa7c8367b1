/*
 * Display sink for one NBITS-wide input. update stores the IN1 value and then calls the GUI update
 * callback so the display refreshes. reset sets the value back to -1 and fetches the callback from
 * the GuiOutput. The constructor prefixes the name with OUTPUT unless it already starts with it.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.guis.GuiOutput;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;

/**
 * Output module ModuleOutput class; construct the Output component
 * with the specified bitsize.
 */
public class ModuleOutput extends SModule {

  /**
	 * Contains the input signal value.
	 */
  private int fValue;

/**
 * Stays null while no GUI is set; update then skips the callback.
 */
private RunningEvent updt = null;

  public ModuleOutput(String s,String config)  {
		super("OUTPUT"+s,config);
		if (s.startsWith("OUTPUT")) setName(s);	
	    GuiOutput gui = new GuiOutput();
		try {	gui.setBaseElement(this);	setGUI(gui); 		} catch (Exception e) {
		};
		// Called after setGUI, so reset finds the GUI and obtains the callback.
		reset();
  }     

  public int getValue(){
  	return fValue;
  }
  
  @Override
  public void setPorts() throws SException {
		addPort(new SInPort("IN1",NBITS));
  }
 
  @Override
  public void update() throws SException {
    fValue = getSignalValueFromPort("IN1");
	if (updt !=null) updt.execute();
  }

  @Override
  public void reset() {
	super.reset();
	// Holds -1 until the first update after a reset.
	fValue = -1;
	if (getGUI() !=null) {
		((Gui)getGUI()).reset();
  		updt = ((GuiOutput)getGUI()).getUpdateInterface();
	}  		
  }
}
