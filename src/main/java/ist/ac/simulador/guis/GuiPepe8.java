/*
 * Swing window for a simulated CPU element: it shows the program counter, register A, the Z and N
 * flags and a code table, and lets the user edit them, set breakpoints, step, run, stop, reset and
 * load code. setBaseElement takes the clock and parser from the element, and setParent takes the
 * simulator's shared breakpoint list, so both must run before the buttons and table clicks are
 * used. The inner IBreakpoint classes are put into that list and read the window's isLoading flag,
 * simulador and element. Parse Mem hands the mem array to the CPU to write from address 0 and sets
 * isLoading until a stopWhenLoaded breakpoint sees writing finish and reloads the table. wake
 * pulls CPU state into the widgets.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.application.Gui;
import ist.ac.simulador.assembler.IParser;
import ist.ac.simulador.modules.IPepe;
import ist.ac.simulador.modules.ModulePepe8;
import ist.ac.simulador.nucleo.IBreakpoint;
import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.Simulator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

public class GuiPepe8 extends Gui {

	/**
	 * Address width in bits; resetUserInterface sizes mem as 1 << NAddBITS, so 8 gives 256
	 * entries, and passes it to the code table model.
	 */
	protected int NAddBITS = 8;

	/**
	 * Two row-keyed maps given to the ColorRenderer: index 0 maps a table row to its BreakPointAt,
	 * index 1 holds only the row of the current instruction. Both are rebuilt by each
	 * resetUserInterface.
	 */
	protected Hashtable []	fColoredRows	= null;


	protected CpuCodeModel		memModel		= null;
	/**
	 * The simulator's breakpoint list, set in setParent; it is null before that, which
	 * tpCodeMouseClicked checks for.
	 */
	protected DefaultListModel	fBreakpoints	= null;
	/**
	 * One Step instance is reused; because Step.equals matches any Step, contains and lastIndexOf
	 * find it in the list.
	 */
	protected Step				step			= new Step();
	protected SInPort			clockSignal;
	protected IParser			parser;
	/**
	 * Filled by the BreakPointAt constructor or lazily by Step.isActive, not by setParent.
	 */
	protected Simulator			simulador;

	/**
	 * True from Parse Mem until stopWhenLoaded sees writing finish; while set, address and step
	 * breakpoints report false and a second Parse Mem is ignored.
	 */
	protected boolean			isLoading		= false;
	/**
	 * Set only around the CPU reset in resetCpu, so reset below leaves the table and breakpoints
	 * as they are.
	 */
	private boolean				resettingCpu	= false;
	protected int[]				mem;

	private JLabel			IPC;
	private JRadioButton	N;
	private JTextField		PC;
	private JRadioButton	Z;
	private JButton			bCompile;
	private JButton			bParse;
	private JButton			bRecompile;
	private JButton			bReset1;
	private JButton			bStart;
	private JButton			bStep;
	private JButton			bStop;
	private JLabel			jLabel1;
	private JLabel			jLabel11;
	private JLabel			jLabel111;
	private JLabel			jLabel12;
	private JLabel			jLabel2;
	private JPanel			jPanel1;
	private JPanel			jPanel2;
	private JPanel			jPanel3;
	private JPanel			jPanel4;
	private JPanel			jPanel5;
	private JPanel			jPanel9;
	private JScrollPane		jScrollPane2;
	private JSeparator		jSeparator1;
	private JTabbedPane		jTabbedPane1;
	private JLabel			lR0;
	private JTextField		tfA;
	private JTable			tpCode;

	/**
	 * The class argument goes to Gui; initComponents then builds the widgets, while the table
	 * model is only set by resetUserInterface.
	 */
	public GuiPepe8() {
		super(ModulePepe8.class);
		initComponents();
	}

	public GuiPepe8(Class element) {
		super(element);
		initComponents();
	}

	@Override
	public void setBaseElement(SElement base) throws GException {
		super.setBaseElement(base);
		// Both are cached here because the code table and the compile buttons use the parser
		// without going back to the element.
		this.clockSignal = ((IPepe) this.element).getClock();
		this.parser = ((IPepe) this.element).getParser();
	}

	@Override
	public void reset() {
		// The CPU's reset calls this too; from this window's Reset the window stays as it is.
		if(this.resettingCpu) {
			return;
		}

		super.reset();

		// Rebuilding the table drops breakpoint marks and the current-row mark; the wake that
		// follows refills the registers and current row from the CPU.
		this.resetUserInterface();

		this.wake();
	}

	protected void resetUserInterface() {
		TableColumn column = null;
		// Fresh zeroed buffer, one int per address; stopWhenLoaded later copies its whole range
		// into the table model.
		this.mem = new int[1 << this.NAddBITS];

		// Set cpu_module Table Model
		this.tpCode.setModel(this.memModel = new CpuCodeModel(this.NAddBITS, 12, this.parser.getInstruction()));
		// Column 0 is fixed at 40 pixels; columns 1 and 2 start at 70.
		column = this.tpCode.getColumnModel().getColumn(0);
		column.setPreferredWidth(40);
		column.setMinWidth(40);
		column.setMaxWidth(40);
		column = this.tpCode.getColumnModel().getColumn(1);
		column.setPreferredWidth(70);
		column.setResizable(true);
		this.tpCode.getColumnModel().getColumn(2).setPreferredWidth(70);

		// Set coloredRows

		this.fColoredRows = new Hashtable[2];
		this.fColoredRows[0] = new Hashtable(); //Code_Breakpoints;
		this.fColoredRows[1] = new Hashtable(); //Current IP
		this.tpCode.setDefaultRenderer(Object.class, new ColorRenderer(this.fColoredRows));

		if(this.memModel != null) {
			this.memModel.reset();
			this.tpCode.repaint();
		}

		// No code loading in progress
		this.isLoading = false;
	}

	@Override
	public void wake() {
		this.wakeUserInterface();
	}

	public void wakeUserInterface() {
		// Values are shown as upper-case hex padded to four digits, so a PC of 26 appears as 001A.
		this.PC.setText(this.rightJustify(Integer.toHexString(((IPepe) this.element).getPointer()), 4));
		this.tfA.setText(this.rightJustify(Integer.toHexString(((IPepe) this.element).getREG(0)), 4));

		// Flag bit mask 1 drives Z and mask 2 drives N; ZActionPerformed and NActionPerformed
		// write the same masks back.
		int flags = ((IPepe) this.element).getFlags();

		this.Z.setSelected((flags & 1) != 0);
		this.N.setSelected((flags & 2) != 0);

		// The registers above are refreshed even before a code table exists; the row highlight
		// needs the model, element and table.
		if(this.memModel == null || this.element == null || this.tpCode == null) {
			return;
		}

		// Highlight the current instruction
		Integer irow;
		this.fColoredRows[1].clear();

		// A result of -1 means the PC has no row in the table, so no row is marked; otherwise the
		// row is recorded and scrolled into view.
		int nrow = this.memModel.getRowForAddress(((IPepe) this.element).getPointer());

		if(nrow != -1) {
			irow = new Integer(nrow);
			this.fColoredRows[1].put(irow, irow);
			int x = this.tpCode.getRowHeight() * irow.intValue();
			Rectangle rect = this.tpCode.getCellRect(irow, 0, true);
			this.tpCode.scrollRectToVisible(rect);
		}

		this.tpCode.repaint();
	}

	@Override
	public void setParent(Object parent) throws GException {
		super.setParent(parent);
		// Registers this window with the simulator's wakeThis and takes its breakpoint list, to
		// which every breakpoint here is added and from which it is removed.
		this.simulator.wakeThis(this);
		this.fBreakpoints = this.simulator.getBreakPointListModel();
	}

	/**
	 * File chooser filter: directories always pass so the user can browse, other files only when
	 * the name ends with the parser's extension; with extension .asm, prog.asm passes and prog.txt
	 * does not.
	 */
	private class FilterCfg extends FileFilter {

		private String	extension;
		private String	description;

		public FilterCfg(String ext, String desc) {
			this.extension = ext;
			this.description = desc;
		}

		@Override
		public boolean accept(File file) {
			if(file.isDirectory()) {
				return true;
			}

			if(file.getName().endsWith(this.extension)) {
				return true;
			}

			return false;
		}

		@Override
		public String getDescription() {
			return this.description;
		}
	}

	// Reset CPU and remove the step breakpoint
	private void resetCpu() {
		// lastIndexOf finds the shared step through Step.equals; -1 means it was not in the list.
		int index = this.fBreakpoints.lastIndexOf(this.step);
		if(index != -1) {
			this.fBreakpoints.remove(index);
		}

		// The flag brackets only the element reset, so the reset() that comes back into this
		// window returns early; wake then shows the reset CPU state with the table and breakpoints
		// kept.
		this.resettingCpu = true;
		((IPepe) this.element).reset();
		this.resettingCpu = false;
		this.wake();
	}

	/**
	 * Stores the chosen source path on the module so Re-Compile and the next Compile dialog can
	 * reuse it, and shows it in the frame title as name::path.
	 */
	private void saveInit(File file) {
		if(file == null) {
			return;
		}
		((SModule) this.element).setConfigFileName(file.getPath());
		((JFrame) this.getRootPane().getParent()).setTitle((this.getName() == null ? "" : this.getName()) + "::" + file.getPath());
	}

	/**
	 * Returns null when no path is stored or the stored path is not a regular file; the title is
	 * updated only when a file is found.
	 */
	private File loadInit() {
		String sLastOpenFile = ((SModule) this.element).getConfigFileName();
		File lastOpenFile = null;
		if(sLastOpenFile != null) {
			lastOpenFile = new File(sLastOpenFile);
			if(!lastOpenFile.isFile()) {
				return null;
			}
			((JFrame) this.getRootPane().getParent()).setTitle((this.getName() == null ? "" : this.getName()) + "::" + lastOpenFile.getPath());
		}
		return lastOpenFile;
	}

	/**
	 * Feeds the whole file to the parser; a non-null result is taken as a message and shown in an
	 * error dialog, and any exception, such as a missing file, is shown the same way, so nothing
	 * reaches the button handlers.
	 */
	private void compile(File file) {
		try {

			String name = file.toString();
			FileInputStream in = new FileInputStream(file);
			String result = this.parser.parsingFile(name, in);
			in.close();

			if(result != null) {
				JOptionPane.showMessageDialog(null, result, "Info", JOptionPane.ERROR_MESSAGE);
			}
		}
		catch(Exception e) {
			JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Address breakpoint created by clicking a table row; it fires when the CPU reports isOn for
	 * its address.
	 */
	class BreakPointAt implements IBreakpoint {
		int		address				= 0;
		long	lastBreakpointTime	= 0;

		public BreakPointAt(int address) {
			this.address = address;
			// Also fills the outer simulador so isActive can read the simulation time.
			GuiPepe8.this.simulador = ((SModule) GuiPepe8.this.element).getSimulator();
		}

		@Override
		public boolean isActive() {
			if(GuiPepe8.this.isLoading) {
				return false;
			}

			// Fires at most once per simulated time value: after firing at time 40, a second check
			// at time 40 returns false, while at 41 isOn is asked again.
			if(this.lastBreakpointTime == GuiPepe8.this.simulador.getTime()) {
				return false;
			}

			boolean result = ((IPepe) GuiPepe8.this.element).isOn(this.address);

			if(result) {
				this.lastBreakpointTime = GuiPepe8.this.simulador.getTime();
			}

			return result;
		}

		@Override
		public String toString() {
			return "Break at IP = " + Long.toHexString(this.address);
		}
	}

	/**
	 * Single-step breakpoint: asks the CPU isOn(-1) instead of a given address, with the same
	 * once-per-time guard as BreakPointAt.
	 */
	class Step implements IBreakpoint {
		int		old_address			= -1;
		long	lastBreakpointTime	= 0;

		@Override
		public boolean isActive() {
			// The step object is built with the window, before any element is set, so the
			// simulator is looked up on first use.
			if(GuiPepe8.this.simulador == null) {
				GuiPepe8.this.simulador = ((SModule) GuiPepe8.this.element).getSimulator();
			}

			// Is Loading Code into memory
			if(GuiPepe8.this.isLoading) {
				return false;
			}

			if(this.lastBreakpointTime == GuiPepe8.this.simulador.getTime()) {
				return false;
			}

			boolean result = ((IPepe) GuiPepe8.this.element).isOn(-1);

			if(result) {
				this.lastBreakpointTime = GuiPepe8.this.simulador.getTime();
			}

			return result;
		}

		@Override
		public String toString() {
			return "Break at next instruction";
		}

		@Override
		public boolean equals(Object breakp) {
			// Any Step equals any other, so bStepActionPerformed's contains check keeps at most
			// one in the list and lastIndexOf finds it whatever instance is passed.
			return Step.class.isAssignableFrom(breakp.getClass());
		}
	}

	/**
	 * One-shot breakpoint added by Parse Mem: it reports false while the CPU is still writing
	 * code; the first time writing has stopped it removes itself, clears isLoading, reloads the
	 * table from mem, refreshes the display and returns true.
	 */
	class stopWhenLoaded implements IBreakpoint {
		@Override
		public boolean isActive() {
			if(!((IPepe) GuiPepe8.this.element).isWritingCode()) {
				GuiPepe8.this.fBreakpoints.removeElement(this);
				GuiPepe8.this.isLoading = false;
				// The range 0 to mem.length - 1 covers every address, e.g. 0 to 255 for 8 address
				// bits.
				GuiPepe8.this.memModel.update(0, 0, GuiPepe8.this.mem.length - 1, GuiPepe8.this.mem, null, null, null);
				GuiPepe8.this.wake();
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return "Stop when code loaded";
		}
	}

	/**
	 * Left-pads with zeros up to width, then upper-cases: ("1f", 4) gives "001F"; text already at
	 * or over width is only upper-cased.
	 */
	private String rightJustify(String text, int width) {
		for(int i = (width - text.length()); i > 0; i--) {
			text = "0" + text;
		}

		return text.toUpperCase();
	}

	protected void addPane(String name, Component cpt) {
		this.jTabbedPane1.addTab(name, cpt);
	}

	/**
	 * Does nothing when no tab has that title.
	 */
	protected void removePane(String name) {
		int i = this.jTabbedPane1.indexOfTab(name);
		if(i < 0) {
			return;
		}
		this.jTabbedPane1.removeTabAt(i);
	}

	public void setTabbedSize(int x, int y) {
		this.jTabbedPane1.setPreferredSize(new Dimension(x, y));
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {//GEN-BEGIN:initComponents
        // The single tab holds the code table on the west, a vertical separator in the centre and
        // the control column on the east; that column stacks the PC and A fields with the N and Z
        // toggles, a title label, and a six-by-two button grid.
        this.jTabbedPane1 = new JTabbedPane();
        this.jPanel2 = new JPanel();
        this.jScrollPane2 = new JScrollPane();
        this.tpCode = new JTable();
        this.jSeparator1 = new JSeparator();
        this.jPanel5 = new JPanel();
        this.jPanel4 = new JPanel();
        this.jPanel1 = new JPanel();
        this.IPC = new JLabel();
        this.PC = new JTextField();
        this.lR0 = new JLabel();
        this.tfA = new JTextField();
        this.jPanel9 = new JPanel();
        this.N = new JRadioButton();
        this.Z = new JRadioButton();
        this.jLabel2 = new JLabel();
        this.jPanel3 = new JPanel();
        this.jLabel111 = new JLabel();
        this.jLabel12 = new JLabel();
        this.bStart = new JButton();
        this.bStop = new JButton();
        this.bReset1 = new JButton();
        this.bStep = new JButton();
        this.jLabel1 = new JLabel();
        this.jLabel11 = new JLabel();
        this.bCompile = new JButton();
        this.bParse = new JButton();
        this.bRecompile = new JButton();

        // Closing calls exitForm, which only hides the frame.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        this.jTabbedPane1.setMinimumSize(new Dimension(0, 0));
        this.jTabbedPane1.setPreferredSize(new Dimension(560, 628));
        this.jPanel2.setLayout(new BorderLayout());

        // Each time the tab's panel is shown, the setUserWindowSize hook runs.
        this.jPanel2.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                jPanel2ComponentShown(evt);
            }
        });

        this.jScrollPane2.setMinimumSize(new Dimension(303, 403));
        this.jScrollPane2.setPreferredSize(new Dimension(303, 503));
        this.tpCode.setPreferredScrollableViewportSize(new Dimension(300, 500));
        this.tpCode.setShowHorizontalLines(false);
        this.tpCode.setShowVerticalLines(false);
        // A click on a row toggles an address breakpoint there.
        this.tpCode.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tpCodeMouseClicked(evt);
            }
        });

        this.jScrollPane2.setViewportView(this.tpCode);

        this.jPanel2.add(this.jScrollPane2, BorderLayout.WEST);

        this.jSeparator1.setOrientation(SwingConstants.VERTICAL);
        this.jSeparator1.setPreferredSize(new Dimension(10, 2));
        this.jSeparator1.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent evt) {
            }
            public void ancestorRemoved(AncestorEvent evt) {
            }
            public void ancestorMoved(AncestorEvent evt) {
                jSeparator1AncestorMoved(evt);
            }
        });

        this.jPanel2.add(this.jSeparator1, BorderLayout.CENTER);

        this.jPanel5.setLayout(new BorderLayout());
        this.jPanel5.setMinimumSize(new Dimension(250, 334));
        this.jPanel5.setPreferredSize(new Dimension(250, 334));
        this.jPanel4.setLayout(new BorderLayout());
        this.jPanel1.setLayout(new GridLayout(1, 2));

        this.IPC.setHorizontalAlignment(SwingConstants.CENTER);
        this.IPC.setText("PC");
        this.IPC.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        this.IPC.setPreferredSize(new Dimension(30, 17));
        this.jPanel1.add(this.IPC);

        this.PC.setText("0000");
        // Pressing Enter in the PC field writes its hex text into the CPU; the A field below works
        // the same way.
        this.PC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PCActionPerformed(evt);
            }
        });

        this.jPanel1.add(this.PC);

        this.lR0.setHorizontalAlignment(SwingConstants.CENTER);
        this.lR0.setText("A");
        this.lR0.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        this.lR0.setPreferredSize(new Dimension(30, 17));
        this.jPanel1.add(this.lR0);

        this.tfA.setText("0000");
        this.tfA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tfAActionPerformed(evt);
            }
        });

        this.jPanel1.add(this.tfA);

        this.jPanel4.add(this.jPanel1, BorderLayout.NORTH);

        this.jPanel9.setLayout(new GridLayout(1, 3));

        this.N.setText("N");
        this.N.setHorizontalAlignment(SwingConstants.CENTER);
        this.N.setHorizontalTextPosition(SwingConstants.LEADING);
        this.N.setVerticalTextPosition(SwingConstants.TOP);
        this.N.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                NActionPerformed(evt);
            }
        });

        this.jPanel9.add(this.N);

        this.Z.setText("Z");
        this.Z.setHorizontalAlignment(SwingConstants.CENTER);
        this.Z.setHorizontalTextPosition(SwingConstants.LEADING);
        this.Z.setVerticalTextPosition(SwingConstants.TOP);
        this.Z.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ZActionPerformed(evt);
            }
        });

        this.jPanel9.add(this.Z);

        this.jPanel4.add(this.jPanel9, BorderLayout.CENTER);

        this.jPanel5.add(this.jPanel4, BorderLayout.NORTH);

        this.jLabel2.setFont(new Font("Dialog", Font.BOLD, 18));
        this.jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        this.jLabel2.setIcon(new ImageIcon(""));
        this.jLabel2.setText("Pepe");
        this.jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
        this.jLabel2.setVerticalTextPosition(SwingConstants.TOP);
        this.jPanel5.add(this.jLabel2, BorderLayout.CENTER);

        this.jPanel3.setLayout(new GridLayout(6, 2));

        // Unlabelled JLabels act as spacers in the grid: rows are blank, Start/Stop, Reset/Step,
        // blank, Compile/Parse Mem, then Re-Compile alone.
        this.jPanel3.add(this.jLabel111);

        this.jPanel3.add(this.jLabel12);

        this.bStart.setText("Start");
        this.bStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bStartActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.bStart);

        this.bStop.setText("Stop");
        this.bStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bStopActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.bStop);

        this.bReset1.setText("Reset");
        this.bReset1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bReset1ActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.bReset1);

        this.bStep.setText("Step");
        this.bStep.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bStepActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.bStep);

        this.jPanel3.add(this.jLabel1);

        this.jPanel3.add(this.jLabel11);

        this.bCompile.setText("Compile");
        this.bCompile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bCompileActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.bCompile);

        this.bParse.setText("Parse Mem");
        this.bParse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bParseActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.bParse);

        this.bRecompile.setText("Re-Compile");
        this.bRecompile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bRecompileActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.bRecompile);

        this.jPanel5.add(this.jPanel3, BorderLayout.SOUTH);

        this.jPanel2.add(this.jPanel5, BorderLayout.EAST);

        this.jTabbedPane1.addTab("User Interface", this.jPanel2);

        getContentPane().add(this.jTabbedPane1, BorderLayout.NORTH);

        pack();
    }//GEN-END:initComponents

	/**
	 * Hook run whenever the user interface tab is shown; empty here and protected so a subclass
	 * can size the window.
	 */
	protected void setUserWindowSize() {
	}

	private void jPanel2ComponentShown(ComponentEvent evt)//GEN-FIRST:event_jPanel2ComponentShown
	{//GEN-HEADEREND:event_jPanel2ComponentShown
		this.setUserWindowSize();
	}//GEN-LAST:event_jPanel2ComponentShown

	private void tpCodeMouseClicked(MouseEvent evt)//GEN-FIRST:event_tpCodeMouseClicked
	{//GEN-HEADEREND:event_tpCodeMouseClicked
		// Before setParent there is no breakpoint list, so clicks are ignored.
		if(this.fBreakpoints == null) {
			return;
		}

		int row = this.tpCode.getSelectedRow();
		Integer irow = new Integer(row);
		BreakPointAt bp;

		// A click toggles: a row already marked loses both its list entry and its mark; otherwise
		// a new BreakPointAt for the row's address is added to both.
		if(this.fColoredRows[0].containsKey(irow)) {
			// The map value is the BreakPointAt stored by the else branch, so lastIndexOf finds
			// that same object in the list.
			int index = this.fBreakpoints.lastIndexOf(this.fColoredRows[0].get(irow));
			if(index != -1) {
				this.fBreakpoints.remove(index);
			}
			this.fColoredRows[0].remove(irow);
		} else {
			// IF not in hash table then add breakpoint
			int address = Integer.parseInt(this.tpCode.getValueAt(row, 0).toString(), 16);
			// Column 0 is read as hex, so a cell showing 1F sets a breakpoint at address 31.
			bp = new BreakPointAt(address);
			this.fBreakpoints.addElement(bp);
			this.fColoredRows[0].put(irow, bp);// Add to hash
		}
		this.tpCode.repaint();
	}//GEN-LAST:event_tpCodeMouseClicked

	private void bRecompileActionPerformed(ActionEvent evt)//GEN-FIRST:event_bRecompileActionPerformed
	{//GEN-HEADEREND:event_bRecompileActionPerformed
		// Re-Compile reuses the stored path without a dialog and does nothing when loadInit finds
		// no file.
		File lastOpenFile = this.loadInit();
		if(lastOpenFile != null) {
			this.compile(lastOpenFile);
		}
	}//GEN-LAST:event_bRecompileActionPerformed

	private void bParseActionPerformed(ActionEvent evt)//GEN-FIRST:event_bParseActionPerformed
	{//GEN-HEADEREND:event_bParseActionPerformed
		// Ignored while a previous load is still in progress.
		if(this.isLoading) {
			return;
		}

		((IPepe) this.element).writeThisCode(this.mem, 0);

		// isLoading also keeps address and step breakpoints from firing during the events run
		// here.
		this.fBreakpoints.addElement(new stopWhenLoaded());
		this.isLoading = true;
		this.simulator.runEvents();
	}//GEN-LAST:event_bParseActionPerformed

	private void bCompileActionPerformed(ActionEvent evt)//GEN-FIRST:event_bCompileActionPerformed
	{//GEN-HEADEREND:event_bCompileActionPerformed
		File lastOpenFile = this.loadInit();
		// The chooser opens at the last used file, or at the default directory when loadInit
		// returns null.
		JFileChooser chooser = new JFileChooser(lastOpenFile);
		chooser.setFileFilter(new FilterCfg(this.parser.getExt(), this.parser.getExtExplain()));

		int returnVal = chooser.showOpenDialog(this);

		if(returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// The path is stored even when compiling reports an error, so Re-Compile can retry it.
		this.compile(chooser.getSelectedFile());
		this.saveInit(chooser.getSelectedFile());
	}//GEN-LAST:event_bCompileActionPerformed

	private void bStepActionPerformed(ActionEvent evt)//GEN-FIRST:event_bStepActionPerformed
	{//GEN-HEADEREND:event_bStepActionPerformed
		// The step breakpoint is added before run so the run halts when the CPU reports isOn(-1);
		// Start and Reset take it out again.
		if(!this.fBreakpoints.contains(this.step)) {
			this.fBreakpoints.addElement(this.step);
		}
		this.simulator.run();
	}//GEN-LAST:event_bStepActionPerformed

	private void bReset1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_bReset1ActionPerformed
	{//GEN-HEADEREND:event_bReset1ActionPerformed
		this.resetCpu();
	}//GEN-LAST:event_bReset1ActionPerformed

	private void bStopActionPerformed(ActionEvent evt)//GEN-FIRST:event_bStopActionPerformed
	{//GEN-HEADEREND:event_bStopActionPerformed
		this.simulator.stop();
	}//GEN-LAST:event_bStopActionPerformed

	private void bStartActionPerformed(ActionEvent evt)//GEN-FIRST:event_bStartActionPerformed
	{//GEN-HEADEREND:event_bStartActionPerformed
		// Start removes the step breakpoint so the run is not cut to one step.
		int index = this.fBreakpoints.lastIndexOf(this.step);
		if(index != -1) {
			this.fBreakpoints.remove(index);
		}
		this.simulator.run();
	}//GEN-LAST:event_bStartActionPerformed

	private void NActionPerformed(ActionEvent evt)//GEN-FIRST:event_NActionPerformed
	{//GEN-HEADEREND:event_NActionPerformed
		// Mask 2 is N, matching wakeUserInterface.
		if(this.N.isSelected()) {
			((IPepe) this.element).setFlag(2);
		} else {
			((IPepe) this.element).resetFlag(2);
		}
	}//GEN-LAST:event_NActionPerformed

	private void jSeparator1AncestorMoved(AncestorEvent evt)//GEN-FIRST:event_jSeparator1AncestorMoved
	{//GEN-HEADEREND:event_jSeparator1AncestorMoved
	}//GEN-LAST:event_jSeparator1AncestorMoved

	private void bResetActionPerformed(ActionEvent evt)//GEN-FIRST:event_bResetActionPerformed
	{//GEN-HEADEREND:event_bResetActionPerformed
		((IPepe) this.element).reset();
	}//GEN-LAST:event_bResetActionPerformed

	private void ZActionPerformed(ActionEvent evt)//GEN-FIRST:event_ZActionPerformed
	{//GEN-HEADEREND:event_ZActionPerformed
		// Mask 1 is Z, matching wakeUserInterface.
		if(this.Z.isSelected()) {
			((IPepe) this.element).setFlag(1);
		} else {
			((IPepe) this.element).resetFlag(1);
		}
	}//GEN-LAST:event_ZActionPerformed

	/**
	 * The text is parsed as hex, e.g. 1F sets the PC to 31; text that is not hex throws
	 * NumberFormatException out of the handler.
	 */
	private void PCActionPerformed(ActionEvent evt)//GEN-FIRST:event_PCActionPerformed
	{//GEN-HEADEREND:event_PCActionPerformed
		((IPepe) this.element).setIP(Integer.parseInt(this.PC.getText(), 16));
	}//GEN-LAST:event_PCActionPerformed

	/**
	 * Same as the PC field, for register 0, shown as A.
	 */
	private void tfAActionPerformed(ActionEvent evt)//GEN-FIRST:event_tfAActionPerformed
	{//GEN-HEADEREND:event_tfAActionPerformed
		((IPepe) this.element).setREG(0, Integer.parseInt(this.tfA.getText(), 16));
	}//GEN-LAST:event_tfAActionPerformed

	/** Hide the window */
	private void exitForm(WindowEvent evt)//GEN-FIRST:event_exitForm
	{//GEN-HEADEREND:event_exitForm
		this.setVisible(false);
	}//GEN-LAST:event_exitForm

	public static void main(String args[]) {
		// Opens a window through the no-argument constructor, which passes ModulePepe8 as the
		// element class.
		new GuiPepe8().setVisible(true);
	}
}
