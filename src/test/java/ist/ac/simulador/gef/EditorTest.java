/*
 * Tests the circuit editor. Simulator modules are wrapped in Module nodes and added to a
 * DefaultGraphModel, whose figures appear in the SimulatorGraph editor's active layer. The tests
 * check that port figures sit on their module's side, that a wire joins two port figures and goes
 * away with a removed module, and that a wire sent behind the modules still shows across a module
 * body when painted.
 */
package ist.ac.simulador.gef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ist.ac.simulador.modules.ModuleAND;
import ist.ac.simulador.modules.ModuleMUART;
import ist.ac.simulador.modules.ModuleNOT;
import ist.ac.simulador.modules.ModuleScreenTxRx;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.junit.Test;

public class EditorTest {

	private final DefaultGraphModel model = new DefaultGraphModel();
	private final SimulatorGraph graph = new SimulatorGraph(model);

	/**
	 * Module.initialize takes the simulator module and its position from these two keys before the
	 * node is added to the model.
	 */
	private Module place(SModule sModule, int x, int y) {
		Hashtable args = new Hashtable();
		args.put("SimModule", sModule);
		args.put("Coordenadas", new Point(x, y));
		Module module = new Module();
		module.initialize(args);
		model.addNode(module);
		return module;
	}

	private static Port port(Module module, String name) {
		for (Port p : module.getPorts()) {
			if (p.getSPort().getName().equals(name)) {
				return p;
			}
		}
		// Carries the missing port name, so a failure says which port was not found.
		throw new AssertionError(name);
	}

	@Test
	public void moduleShowsOnePortFigurePerPortOnItsSide() {
		Module and = place(new ModuleAND("", "3x1@5"), 100, 50);
		GModule figure = and.getGModule();
		assertSame(figure, graph.getEditor().getLayerManager().getActiveLayer().presentationFor(and));
		assertEquals(4, and.getPorts().size());
		int middle = figure.getX() + figure.getWidth() / 2;
		for (Port p : and.getPorts()) {
			GPort g = p.getGPort();
			assertSame(p.getSPort(), g.getSPort());
			assertTrue(figure.getBounds().intersects(g.getBounds()));
			// A port figure centred left of the module's middle must belong to a LEFT port, and
			// any other to a port on another side.
			boolean left = g.getX() + g.getWidth() / 2 < middle;
			assertEquals(p.getSPort().getName(), p.getSPort().getSide() == SPort.Side.LEFT, left);
		}
	}

	@Test
	public void wireRunsBetweenItsPortsAndGoesWithItsModule() {
		Module and = place(new ModuleAND("", "2x1@5"), 50, 50);
		Module not = place(new ModuleNOT("", "1x1@5"), 300, 120);
		Port out = port(and, "OUT");
		Port in = port(not, "IN0");
		Connection wire = (Connection) model.connect(out, in);
		GConnection line = wire.getGConnection();
		Rectangle src = out.getGPort().getBounds();
		Rectangle dst = in.getGPort().getBounds();
		// Two pixels of slack, so endpoints lying on a figure's edge still count as inside.
		src.grow(2, 2);
		dst.grow(2, 2);
		assertTrue(src.contains(line.getPoint(0)));
		assertTrue(dst.contains(line.getPoint(line.getNumPoints() - 1)));
		assertEquals(1, model.getEdges().size());

		// Removing the NOT module also removes its wire, leaving only the AND node.
		model.removeNode(not);
		assertEquals(0, model.getEdges().size());
		assertEquals(1, model.getNodes().size());
	}

	@Test
	public void wireToThePortOnTheFarSideShowsAcrossTheModule() {
		Module terminal = place(new ModuleScreenTxRx("", "8@160"), 20, 40);
		Module muart = place(new ModuleMUART("", "8@10"), 300, 40);
		Connection wire = (Connection) model.connect(port(terminal, "TX"), port(muart, "RX1"));
		// como GefEventCatcher.edgeAdded, o fio vai para tras dos modulos
		wire.getGConnection().reorder(Layer.SEND_TO_BACK, graph.getEditor().getLayerManager().getActiveLayer());
		BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 500, 300);
		graph.getEditor().paint(g);
		// TX e RX1 estao na mesma linha: o fio passa a meio do corpo do MUART
		Rectangle body = muart.getGModule().getBounds();
		int y = port(muart, "RX1").getGPort().getAnchorPoint().y;
		// A non-white pixel at the body's centre on RX1's row shows the wire drawn across the
		// MUART.
		assertTrue(image.getRGB(body.x + body.width / 2, y) != Color.white.getRGB());
	}
}
