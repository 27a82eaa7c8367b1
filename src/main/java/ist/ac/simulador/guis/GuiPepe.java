package ist.ac.simulador.guis;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.application.Gui;
import ist.ac.simulador.assembler.IInstruction;
import ist.ac.simulador.assembler.IParser;
import ist.ac.simulador.assembler.pepe.pepas;
import ist.ac.simulador.modules.IPepe;
import ist.ac.simulador.nucleo.IBreakpoint;
import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.Simulator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

/**
 * Janela do PEPE-16 (ModulePepe e Crepe, qualquer IPepe): código desmontado com breakpoints,
 * registos, bits do RE, registos auxiliares e símbolos; o programa é montado pelo parser do CPU e
 * escrito na memória por writeThisCode.
 */
public class GuiPepe extends Gui {

	/** Nomes dos bits do RE, do bit 0 ao 15 */
	private static final String[] FLAGS = { "Z", "N", "C", "V", "A", "B", "TV", "TD", "IE", "IE0",
			"IE1", "IE2", "IE3", "DE", "NP", "R" };

	protected Hashtable[]		fColoredRows	= null;

	protected CpuCodeModel		memModel		= null;
	protected SymbolListModel	symbolModel		= null;
	protected DefaultListModel	fBreakpoints	= null;
	protected Step				step			= new Step();
	protected IParser			parser;
	protected Simulator			simulador;

	protected boolean			isLoading		= false;
	private boolean				resettingCpu	= false;

	private JTextField		PC;
	private JTextField		SP;
	private JTextField		SSP;
	private JTextField		USP;
	private JTextField[]	tfReg		= new JTextField[16];
	private JCheckBox[]		cbFlag		= new JCheckBox[16];
	private JLabel[]		lAux		= new JLabel[16];
	private JTextField[]	tfAux		= new JTextField[16];
	private JButton			bCompile;
	private JButton			bRecompile;
	private JButton			bReset;
	private JButton			bStart;
	private JButton			bStep;
	private JButton			bStop;
	protected JCheckBox		cbClock;
	private JPanel			jPanel1;
	private JPanel			jPanel2;
	private JPanel			jPanel3;
	private JPanel			jPanel4;
	private JPanel			jPanel5;
	private JPanel			jPanel6;
	private JPanel			jPanel9;
	private JScrollPane		jScrollPane2;
	private JScrollPane		jScrollPane3;
	private JSeparator		jSeparator1;
	private JTabbedPane		jTabbedPane1;
	private JTable			tpCode;
	private JTable			tSymbols;

	public GuiPepe() {
		super(IPepe.class);
		initComponents();
	}

	public GuiPepe(Class element) {
		super(element);
		initComponents();
	}

	@Override
	public void setBaseElement(SElement base) throws GException {
		// The auxiliary registers are named as the CPU's disassembler names them: the text of
		// "MOV R0,<aux i>" (0xB500 | i) after the comma.
		super.setBaseElement(base);
		this.parser = ((IPepe) this.element).getParser();
		IInstruction inst = this.parser.getInstruction();
		inst.setSymbolTable(null, new Hashtable(), null);
		for(int i = 0; i < 16; i++) {
			inst.setOpCode(0xB500 | i);
			String text = inst.toString();
			// When the text has no comma, indexOf gives -1 and the whole text becomes the label.
			this.lAux[i].setText(text.substring(text.indexOf(',') + 1));
		}
		this.resetUserInterface();
	}

	@Override
	public void reset() {
		// The CPU's reset calls this too; from this window's Reset the window stays as it is.
		if(this.resettingCpu) {
			return;
		}
		super.reset();
		// The new models are empty, so the code has to be compiled again to be shown.
		this.resetUserInterface();
		this.wake();
	}

	/**
	 * Rebuilds the code and symbol models and the highlight maps, and ends any load in progress.
	 */
	protected void resetUserInterface() {
		TableColumn column = null;
		int addressBits = ((IPepe) this.element).getAddressBits();

		this.tpCode.setModel(this.memModel = new CpuCodeModel(addressBits, 16, this.parser.getInstruction()));
		// Column 0 holds the address and is fixed at 40 pixels.
		column = this.tpCode.getColumnModel().getColumn(0);
		column.setPreferredWidth(40);
		column.setMinWidth(40);
		column.setMaxWidth(40);
		column = this.tpCode.getColumnModel().getColumn(1);
		column.setPreferredWidth(70);
		column.setResizable(true);
		this.tpCode.getColumnModel().getColumn(2).setPreferredWidth(150);

		this.tSymbols.setModel(this.symbolModel = new SymbolListModel(addressBits, 16));

		// Replacing the maps drops every breakpoint highlight and the IP highlight. The renderer
		// is rebuilt to paint the new maps.
		this.fColoredRows = new Hashtable[2];
		this.fColoredRows[0] = new Hashtable(); //Code_Breakpoints;
		this.fColoredRows[1] = new Hashtable(); //Current IP
		this.tpCode.setDefaultRenderer(Object.class, new ColorRenderer(this.fColoredRows));

		this.isLoading = false;
	}

	@Override
	public void wake() {
		IPepe cpu = (IPepe) this.element;

		// Every value is shown as four uppercase hex digits.
		this.PC.setText(this.rightJustify(Integer.toHexString(cpu.getPointer()), 4));
		this.SP.setText(this.rightJustify(Integer.toHexString(cpu.getSP()), 4));
		this.SSP.setText(this.rightJustify(Integer.toHexString(cpu.getSSP()), 4));
		this.USP.setText(this.rightJustify(Integer.toHexString(cpu.getUSP()), 4));
		for(int i = 0; i < 16; i++) {
			this.tfReg[i].setText(this.rightJustify(Integer.toHexString(cpu.getREG(i)), 4));
			// This goes through getAuxReg so a subclass can show a value without the side effects
			// of a real read.
			this.tfAux[i].setText(this.rightJustify(Integer.toHexString(this.getAuxReg(i)), 4));
		}

		int flags = cpu.getFlags();
		for(int i = 0; i < 16; i++) {
			// Bit i of the flags word ticks cbFlag[i], named FLAGS[i]. For example, bit 8, mask
			// 0x100, is IE.
			this.cbFlag[i].setSelected((flags & (1 << i)) != 0);
		}

		// Highlight the current instruction
		this.fColoredRows[1].clear();

		// This is -1 when the pointer is outside the loaded code, and then nothing is highlighted
		// or scrolled.
		int nrow = this.memModel.getRowForAddress(cpu.getPointer());

		if(nrow != -1) {
			Integer irow = new Integer(nrow);
			this.fColoredRows[1].put(irow, irow);
			Rectangle rect = this.tpCode.getCellRect(nrow, 0, true);
			this.tpCode.scrollRectToVisible(rect);
		}

		this.tpCode.repaint();
	}

	/**
	 * The value shown for auxiliary register i; a CPU whose reads have side effects overrides
	 * this.
	 */
	protected int getAuxReg(int i) {
		return ((IPepe) this.element).getAuxReg(i);
	}

	@Override
	public void setParent(Object parent) throws GException {
		// Registers this GUI with the simulator and takes the shared breakpoint list that the
		// table and the run buttons edit.
		super.setParent(parent);
		this.simulator.wakeThis(this);
		this.fBreakpoints = this.simulator.getBreakPointListModel();
	}

	/**
	 * Shows directories and the files ending in the parser's extension.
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
			// Directories are accepted so the chooser can open them. The extension test is
			// case-sensitive.
			return file.isDirectory() || file.getName().endsWith(this.extension);
		}

		@Override
		public String getDescription() {
			return this.description;
		}
	}

	// Reset CPU and remove the step breakpoint
	protected void resetCpu() {
		// Before the window is opened in the main window there is no breakpoint list.
		int index = (this.fBreakpoints == null) ? -1 : this.fBreakpoints.lastIndexOf(this.step);
		if(index != -1) {
			this.fBreakpoints.remove(index);
		}

		// The CPU's reset calls back into reset() here. The flag makes that call return early, so
		// the models and breakpoint highlights survive.
		this.resettingCpu = true;
		((IPepe) this.element).reset();
		this.resettingCpu = false;
		this.wake();
	}

	/**
	 * The chosen path is stored in the module as its config file name so that Re-Compile and the
	 * next chooser reuse it. The title becomes "module name::path".
	 */
	private void saveInit(File file) {
		((SModule) this.element).setConfigFileName(file.getPath());
		this.setTitle(this.element.getName() + "::" + file.getPath());
	}

	/**
	 * Returns null when no file was saved or the saved path is no longer a regular file.
	 */
	private File loadInit() {
		String sLastOpenFile = ((SModule) this.element).getConfigFileName();
		if(sLastOpenFile == null || !new File(sLastOpenFile).isFile()) {
			return null;
		}
		this.setTitle(this.element.getName() + "::" + sLastOpenFile);
		return new File(sLastOpenFile);
	}

	/**
	 * Assembles the file and, if there are no errors, loads the code.
	 */
	private void compile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			// The parser returns null on success. Any other string is its error text.
			String result = this.parser.parsingFile(file.toString(), in);
			in.close();

			if(result != null) {
				JOptionPane.showMessageDialog(null, result, "Info", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		catch(Exception e) {
			JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// load reads the parser's own tables, so this CPU's parser must be a pepas.
		this.load((pepas) this.parser);
	}

	/**
	 * Each block of the assembled code goes to the CPU, which writes it into memory, and to the
	 * code view. A CPU that writes through its bus (isWritingCode) needs the simulation to run
	 * until it is done; stopWhenLoaded then stops it.
	 */
	private void load(pepas code) {
		// A run under way stops first, so the CPU takes the code as with the simulation stopped.
		Simulator s = ((SModule) this.element).getSimulator();
		s.stop();
		// An interruption while waiting is ignored and the load goes ahead.
		try {
			s.waitIdle();
		} catch(InterruptedException e) {
		}
		this.memModel.reset();
		this.symbolModel.reset();
		for(int i = 0; i < code.getNBlocks(); i++) {
			int address = code.getBlockAddress(i);
			int[] words = code.getBlockCode(i);
			((IPepe) this.element).writeThisCode(words, address);
			// Addresses are in bytes and words are 16 bits, so the last word of a block is at
			// address + 2 * (length - 1). For example, three words at 0x100 end at 0x104.
			this.memModel.update(address, address, address + 2 * words.length - 2, words,
					code.getSymbolTable(), code.getInstrTable(), code.getUsageTable());
		}
		this.memModel.fireTableDataChanged();
		this.symbolModel.update(code.getSymbolTable());

		// While isLoading is true, the address and step breakpoints stay silent, so only
		// stopWhenLoaded stops the run that writes the code.
		if(((IPepe) this.element).isWritingCode()) {
			this.fBreakpoints.addElement(new stopWhenLoaded());
			this.isLoading = true;
			this.simulator.runEvents();
		}
		this.wake();
	}

	/**
	 * A breakpoint at one code address, made by a click on its row.
	 */
	class BreakPointAt implements IBreakpoint {
		int		address				= 0;
		long	lastBreakpointTime	= 0;

		public BreakPointAt(int address) {
			this.address = address;
			// Sets the simulator that Step shares; Step fetches it itself when it is still null.
			GuiPepe.this.simulador = ((SModule) GuiPepe.this.element).getSimulator();
		}

		@Override
		public boolean isActive() {
			// Address breakpoints stay silent while code is being written into memory.
			if(GuiPepe.this.isLoading) {
				return false;
			}

			// A run resumed at the time this breakpoint fired continues past it.
			if(this.lastBreakpointTime == GuiPepe.this.simulador.getTime()) {
				return false;
			}

			boolean result = ((IPepe) GuiPepe.this.element).isOn(this.address);

			if(result) {
				this.lastBreakpointTime = GuiPepe.this.simulador.getTime();
			}

			return result;
		}

		@Override
		public String toString() {
			return "Break at IP = " + Long.toHexString(this.address);
		}
	}

	/**
	 * The breakpoint behind the Step button, which stops one instruction at a time.
	 */
	class Step implements IBreakpoint {
		long	lastBreakpointTime	= 0;

		@Override
		public boolean isActive() {
			// The simulator may still be unset when no address breakpoint has been made.
			if(GuiPepe.this.simulador == null) {
				GuiPepe.this.simulador = ((SModule) GuiPepe.this.element).getSimulator();
			}

			// This stays silent while the code is being written, like the address breakpoints.
			if(GuiPepe.this.isLoading) {
				return false;
			}

			if(this.lastBreakpointTime == GuiPepe.this.simulador.getTime()) {
				return false;
			}

			boolean result = ((IPepe) GuiPepe.this.element).isOn(-1);

			if(result) {
				this.lastBreakpointTime = GuiPepe.this.simulador.getTime();
			}

			return result;
		}

		@Override
		public String toString() {
			return "Break at next instruction";
		}

		@Override
		public boolean equals(Object breakp) {
			// Any Step equals any other Step, so contains and lastIndexOf on the breakpoint list
			// find the step breakpoint by type.
			return Step.class.isAssignableFrom(breakp.getClass());
		}
	}

	/**
	 * load adds this when the CPU writes code through its bus; it ends that run.
	 */
	class stopWhenLoaded implements IBreakpoint {
		@Override
		public boolean isActive() {
			// Fires once, when the module stops writing code, and removes itself.
			if(!((IPepe) GuiPepe.this.element).isWritingCode()) {
				// It removes itself during the poll, so the next load adds a fresh one. isLoading
				// is cleared here so the address breakpoints work again.
				GuiPepe.this.fBreakpoints.removeElement(this);
				GuiPepe.this.isLoading = false;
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
	 * Pads with leading zeros up to width and uppercases.
	 */
	private String rightJustify(String text, int width) {
		// Longer text is not cut: "a3" with width 4 gives "00A3", and "12345" stays "12345".
		for(int i = (width - text.length()); i > 0; i--) {
			text = "0" + text;
		}

		return text.toUpperCase();
	}

	protected void addPane(String name, Component cpt) {
		this.jTabbedPane1.addTab(name, cpt);
	}

	/** A label and a hexadecimal field, added to the panel; Enter in the field runs action. */
	private JTextField addField(JPanel panel, JLabel label, String name, ActionListener action) {
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setText(name);
		label.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		panel.add(label);
		JTextField field = new JTextField("0000");
		field.addActionListener(action);
		panel.add(field);
		return field;
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {//GEN-BEGIN:initComponents
        this.jTabbedPane1 = new JTabbedPane();
        this.jPanel2 = new JPanel();
        this.jScrollPane2 = new JScrollPane();
        this.tpCode = new JTable();
        this.jSeparator1 = new JSeparator();
        this.jPanel5 = new JPanel();
        this.jPanel4 = new JPanel();
        this.jPanel1 = new JPanel();
        this.jPanel9 = new JPanel();
        this.jPanel6 = new JPanel();
        this.jPanel3 = new JPanel();
        this.bStart = new JButton();
        this.bStop = new JButton();
        this.bStep = new JButton();
        this.bReset = new JButton();
        this.bCompile = new JButton();
        this.bRecompile = new JButton();
        this.cbClock = new JCheckBox();
        this.jScrollPane3 = new JScrollPane();
        this.tSymbols = new JTable();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        this.jPanel2.setLayout(new BorderLayout());

        this.jScrollPane2.setPreferredSize(new Dimension(303, 503));
        this.tpCode.setPreferredScrollableViewportSize(new Dimension(300, 500));
        this.tpCode.setShowHorizontalLines(false);
        this.tpCode.setShowVerticalLines(false);
        this.tpCode.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tpCodeMouseClicked(evt);
            }
        });

        this.jScrollPane2.setViewportView(this.tpCode);

        this.jPanel2.add(this.jScrollPane2, BorderLayout.WEST);

        this.jSeparator1.setOrientation(SwingConstants.VERTICAL);
        this.jSeparator1.setPreferredSize(new Dimension(10, 2));
        this.jPanel2.add(this.jSeparator1, BorderLayout.CENTER);

        this.jPanel5.setLayout(new BorderLayout());
        this.jPanel4.setLayout(new BorderLayout());

        // PC, SP, SSP, USP, then R0 to R15: a label and a field each, two to a row
        this.jPanel1.setLayout(new GridLayout(0, 4));
        this.PC = addField(this.jPanel1, new JLabel(), "PC", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ((IPepe) element).setIP(Integer.parseInt(PC.getText(), 16));
                wake();
            }
        });
        this.SP = addField(this.jPanel1, new JLabel(), "SP", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ((IPepe) element).setSP(Integer.parseInt(SP.getText(), 16));
                wake();
            }
        });
        this.SSP = addField(this.jPanel1, new JLabel(), "SSP", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ((IPepe) element).setSSP(Integer.parseInt(SSP.getText(), 16));
                wake();
            }
        });
        this.USP = addField(this.jPanel1, new JLabel(), "USP", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ((IPepe) element).setUSP(Integer.parseInt(USP.getText(), 16));
                wake();
            }
        });
        for (int i = 0; i < 16; i++) {
            final int r = i;
            this.tfReg[i] = addField(this.jPanel1, new JLabel(), "R" + i, new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    ((IPepe) element).setREG(r, Integer.parseInt(tfReg[r].getText(), 16));
                    wake();
                }
            });
        }

        this.jPanel4.add(this.jPanel1, BorderLayout.NORTH);

        // RE bits, 15 on the left
        this.jPanel9.setLayout(new GridLayout(2, 8));
        this.jPanel9.setBorder(BorderFactory.createTitledBorder("RE"));
        for (int i = 15; i >= 0; i--) {
            // This mask is the bit that wake() reads: for i = 13 the mask is 0x2000 and the box is
            // DE.
            final int mask = 1 << i;
            final JCheckBox flag = this.cbFlag[i] = new JCheckBox(FLAGS[i]);
            flag.setHorizontalTextPosition(SwingConstants.CENTER);
            flag.setVerticalTextPosition(SwingConstants.TOP);
            flag.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (flag.isSelected()) {
                        ((IPepe) element).setFlag(mask);
                    } else {
                        ((IPepe) element).resetFlag(mask);
                    }
                    wake();
                }
            });
            this.jPanel9.add(flag);
        }

        this.jPanel4.add(this.jPanel9, BorderLayout.CENTER);

        this.jPanel5.add(this.jPanel4, BorderLayout.NORTH);

        // Auxiliary registers, named in setBaseElement
        this.jPanel6.setLayout(new GridLayout(0, 4));
        this.jPanel6.setBorder(BorderFactory.createTitledBorder("Auxiliary Registers"));
        for (int i = 0; i < 16; i++) {
            final int r = i;
            this.tfAux[i] = addField(this.jPanel6, this.lAux[i] = new JLabel(), "A" + i, new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    ((IPepe) element).setAuxReg(r, Integer.parseInt(tfAux[r].getText(), 16));
                    wake();
                }
            });
        }

        this.jPanel5.add(this.jPanel6, BorderLayout.CENTER);

        this.jPanel3.setLayout(new GridLayout(4, 2));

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

        this.bReset.setText("Reset");
        this.bReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bResetActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.bReset);

        this.bStep.setText("Step");
        this.bStep.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bStepActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.bStep);

        this.bCompile.setText("Compile");
        this.bCompile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bCompileActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.bCompile);

        this.bRecompile.setText("Re-Compile");
        this.bRecompile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bRecompileActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.bRecompile);

        this.cbClock.setText("Clock");
        this.cbClock.setSelected(true);
        this.cbClock.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbClockActionPerformed(evt);
            }
        });

        this.jPanel3.add(this.cbClock);

        this.jPanel5.add(this.jPanel3, BorderLayout.SOUTH);

        this.jPanel2.add(this.jPanel5, BorderLayout.EAST);

        this.jTabbedPane1.addTab("User Interface", this.jPanel2);

        this.tSymbols.setShowHorizontalLines(false);
        this.tSymbols.setShowVerticalLines(false);
        this.jScrollPane3.setViewportView(this.tSymbols);

        this.jTabbedPane1.addTab("Symbols", this.jScrollPane3);

        getContentPane().add(this.jTabbedPane1, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

	private void tpCodeMouseClicked(MouseEvent evt)//GEN-FIRST:event_tpCodeMouseClicked
	{//GEN-HEADEREND:event_tpCodeMouseClicked
		// fBreakpoints is set only in setParent; clicks before then do nothing.
		if(this.fBreakpoints == null) {
			return;
		}

		int row = this.tpCode.getSelectedRow();
		Integer irow = new Integer(row);

		// fColoredRows[0] maps a row to the BreakPointAt that was added for it: a second click
		// removes it.
		if(this.fColoredRows[0].containsKey(irow)) {
			this.fBreakpoints.removeElement(this.fColoredRows[0].get(irow));
			this.fColoredRows[0].remove(irow);
		} else {
			// Column 0 holds the row's address in hexadecimal. The breakpoint is tied to that
			// address and the highlight to the row.
			int address = Integer.parseInt(this.tpCode.getValueAt(row, 0).toString(), 16);
			BreakPointAt bp = new BreakPointAt(address);
			this.fBreakpoints.addElement(bp);
			this.fColoredRows[0].put(irow, bp);
		}
		this.tpCode.repaint();
	}//GEN-LAST:event_tpCodeMouseClicked

	private void bRecompileActionPerformed(ActionEvent evt)//GEN-FIRST:event_bRecompileActionPerformed
	{//GEN-HEADEREND:event_bRecompileActionPerformed
		File lastOpenFile = this.loadInit();
		// Does nothing when no earlier file was chosen or the saved file is gone.
		if(lastOpenFile != null) {
			this.compile(lastOpenFile);
		}
	}//GEN-LAST:event_bRecompileActionPerformed

	private void bCompileActionPerformed(ActionEvent evt)//GEN-FIRST:event_bCompileActionPerformed
	{//GEN-HEADEREND:event_bCompileActionPerformed
		// With no saved file this is null and the chooser opens in the default directory. Given a
		// file, it opens in that file's folder.
		JFileChooser chooser = new JFileChooser(this.loadInit());
		chooser.setFileFilter(new FilterCfg(this.parser.getExt(), this.parser.getExtExplain()));

		if(chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// The path is saved even when the parser reports errors, so Re-Compile can retry the same
		// file after it is edited.
		this.saveInit(chooser.getSelectedFile());
		this.compile(chooser.getSelectedFile());
	}//GEN-LAST:event_bCompileActionPerformed

	private void bStepActionPerformed(ActionEvent evt)//GEN-FIRST:event_bStepActionPerformed
	{//GEN-HEADEREND:event_bStepActionPerformed
		// Step.equals matches any Step, so the list holds at most one step breakpoint. It stays
		// there after firing, so every later run stops after one instruction until Start or Reset
		// removes it.
		if(!this.fBreakpoints.contains(this.step)) {
			this.fBreakpoints.addElement(this.step);
		}
		this.simulator.run();
	}//GEN-LAST:event_bStepActionPerformed

	private void bResetActionPerformed(ActionEvent evt)//GEN-FIRST:event_bResetActionPerformed
	{//GEN-HEADEREND:event_bResetActionPerformed
		this.resetCpu();
	}//GEN-LAST:event_bResetActionPerformed

	private void bStopActionPerformed(ActionEvent evt)//GEN-FIRST:event_bStopActionPerformed
	{//GEN-HEADEREND:event_bStopActionPerformed
		this.simulator.stop();
	}//GEN-LAST:event_bStopActionPerformed

	private void bStartActionPerformed(ActionEvent evt)//GEN-FIRST:event_bStartActionPerformed
	{//GEN-HEADEREND:event_bStartActionPerformed
		// The step breakpoint is removed so Start runs until an address breakpoint or Stop.
		int index = this.fBreakpoints.lastIndexOf(this.step);
		if(index != -1) {
			this.fBreakpoints.remove(index);
		}
		this.simulator.run();
	}//GEN-LAST:event_bStartActionPerformed

	private void cbClockActionPerformed(ActionEvent evt)//GEN-FIRST:event_cbClockActionPerformed
	{//GEN-HEADEREND:event_cbClockActionPerformed
		((IPepe) this.element).setClockState(this.cbClock.isSelected());
	}//GEN-LAST:event_cbClockActionPerformed

	/** Hide the window */
	private void exitForm(WindowEvent evt)//GEN-FIRST:event_exitForm
	{//GEN-HEADEREND:event_exitForm
		// Closing only hides the window; the module and its breakpoints stay.
		this.setVisible(false);
	}//GEN-LAST:event_exitForm
}
