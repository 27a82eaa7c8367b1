/*
 * Graph-model node that links a simulation SModule with one Port per SModule port and with the
 * GModule figure GEF draws. Both initialize methods build in the same order: SModule, then the
 * ports (each SPort gets its Port as GUI), then the GModule. makePresentation returns the stored
 * figure instead of creating one, so an initialize call must come first or GEF receives null.
 */
package ist.ac.simulador.gef;

import ist.ac.simulador.application.NodeElement;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;

import java.awt.Point;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.FigNode;

public class Module extends NetNode {

	private GModule _gModule = null;

	private SModule _sModule = null;

	private ArrayList<Port> _ports = null;

	public Module() {
		super();
	}

	public FigNode makePresentation(Layer l) {
		return _gModule;
	}

	/**
	 * Expects an SModule under "SimModule" and a Point under "Coordenadas"; the figure is placed
	 * at that point.
	 */
	public void initialize(Hashtable args) {

		_sModule = (SModule) args.get("SimModule");
		_ports = new ArrayList<Port>();
		Object[] sPorts = _sModule.getPorts();

		for (int i = 0; i != sPorts.length; ++i) {
			Port port = new Port(this, (SPort) sPorts[i]);
			_ports.add(port);
			((SPort) sPorts[i]).setGUI(port);
		}

		_gModule = new GModule(this);
		_gModule.setLocation((Point) args.get("Coordenadas"));

	}

	/**
	 * Builds the SModule by reflection from the NodeElement's "classname", using its (String,
	 * String) constructor with an empty string and the "config" attribute. Reflection failures
	 * only print a short code to standard error. Unlike the Hashtable variant, this one does not
	 * position the figure.
	 */
	public void initialize(NodeElement node) {

		String moduleClassStr = node.getAttribute("classname");
		String moduleConfig = node.getAttribute("config");
		System.out.println("Module: " + moduleClassStr + " - " + moduleConfig);

		Constructor constructor = null;
		SModule sModule = null;

		try {
			constructor = Class.forName(moduleClassStr).getConstructor(
					new Class[] { String.class, String.class });
		} catch (ClassNotFoundException e) {
			System.err.println("1");
		} catch (NoSuchMethodException e) {
			System.err.println("2");
		}

		try {
			sModule = (SModule) constructor.newInstance(new Object[] { "",
					moduleConfig });
		} catch (InstantiationException e) {
			System.err.println("3");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			System.err.println("4");
		} catch (InvocationTargetException e) {
			System.err.println("5");
		}

		_sModule = sModule;
		_ports = new ArrayList<Port>();
		Object[] sPorts = _sModule.getPorts();

		for (int i = 0; i != sPorts.length; ++i) {
			Port port = new Port(this, (SPort) sPorts[i]);
			_ports.add(port);
			((SPort) sPorts[i]).setGUI(port);
		}

		_gModule = new GModule(this);

	}

	/**
	 * Every Module reports the same empty id.
	 */
	public String getId() {
		return "";
	}

	public GModule getGModule() {
		return _gModule;
	}

	public SModule getSModule() {
		return _sModule;
	}

	public ArrayList<Port> getPorts() {
		return _ports;
	}
}
