/*
 * Lets the user view and edit a Pepe processor module: its name, its period, cache size and Tw,
 * Twd, Tr and Ta settings read through IPepeCfg, and, read-only, its word size and port list.
 * update fills every widget from the bound element, which must be an SModule that also implements
 * IPepeCfg; Ok additionally casts it to ModulePepe. Pressing Ok checks the name and parses all six
 * numeric fields. It then writes those values and the name back, calls updateConfig and syncs the
 * graphical representation. Cancel only hides the dialog, and clicking a listed port opens that
 * port's own settings dialog.
 */
package ist.ac.simulador.confguis;

import ist.ac.simulador.modules.IPepeCfg;
import ist.ac.simulador.modules.ModulePepe;
import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

public class GuiPepeProperties extends ConfigGui {

    private JPanel bottomPanel;
    /**
     * This class gives it, like the other formatted fields, no formatter, so it accepts any text;
     * only Integer.parseInt in the Ok handler requires a number.
     */
    private JFormattedTextField cachesize;
    private JLabel cachesizeLabel;
    private JButton cancelButton;
    private JPanel modulePanel;
    private JTextField name;
    private JLabel nameLabel;
    /**
     * Holds 1 to MAX_WORD_SIZE, with index i showing i + 1. It is disabled in the constructor, so
     * the word size is only shown and Ok never writes it back.
     */
    private JComboBox numberOfBits;
    private JLabel numberOfBitsLabel;
    private JButton okButton;
    private JFormattedTextField period;
    private JLabel periodLabel;
    private JList portsList;
    private JPanel portsPanel;
    private JScrollPane portsScrollPanel;
    /**
     * Ta, Tr, Tw and Twd each hold one integer setting, shown and parsed as decimal text and
     * passed unchanged to the matching IPepeCfg setter.
     */
    private JFormattedTextField ta;
    private JLabel taLabel;
    private JFormattedTextField tr;
    private JLabel trLabel;
    private JFormattedTextField tw;
    private JLabel twLabel;
    private JFormattedTextField twd;
    private JLabel twdLabel;



    public GuiPepeProperties() {
	// Must run first, because numberOfBits is created here and only gets its model just below.
	initComponents();
	 Integer[] bits = new Integer[SElement.MAX_WORD_SIZE];

	// Builds the values 1 to MAX_WORD_SIZE; if that constant were 8, the items would be 1, 2, ...
	// 8.
	for (int i = 0; i!=SElement.MAX_WORD_SIZE; i++)
	    bits[i]= new Integer(i+1);

	numberOfBits.setModel(new DefaultComboBoxModel(bits));
	numberOfBits.setEnabled(false);
    }

	/**
         * Updates the GUI to the current profile of the simulator element.
         */
	@Override
        public void update()
        {
		// Reads the element through getElement and casts it to SModule, so an element must already
		// be bound.
		SModule sMod = (SModule) getElement() ;
		
		name.setText(sMod.getName());

		//Update list Ports
		Object[] ports =sMod.getPorts();
		String[] portsNames =new String[ports.length];
		int limit = ports.length;
		// Copies each port's name in getPorts order; a module with no ports leaves the list empty.
		for (int i =0; i!= limit; i++)
			portsNames[i]=((SPort) ports[i]).getName();
		portsList.setListData(portsNames);
		//Update word size
		int bitNumber=sMod.getWordSize();
		// A word size above MAX_WORD_SIZE has no matching combo index, so the program prints an
		// error and exits.
		if (bitNumber>SElement.MAX_WORD_SIZE){
		    System.err.println("ERRO: O simulador apenas permite componentes com "+Integer.toString(SElement.MAX_WORD_SIZE) +" bits no máximo. A abortar Simulador.");
		    System.exit(0);
		}
		// Maps word size to index by subtracting one: a word size of 16 selects index 15, which
		// shows 16.
		numberOfBits.setSelectedIndex(bitNumber-1);
		
		// Casts the same element a second time, to IPepeCfg. An element that is not an IPepeCfg
		// fails here with ClassCastException, after its name, ports and word size are already
		// shown.
		IPepeCfg pepe =(IPepeCfg)getElement();
		
		// Each getter's value is written as decimal text that the Ok handler parses back
		// unchanged: a period of 100 shows as "100" and parses to 100.
		period.setText(Integer.toString(pepe.getPeriod()));
	    	cachesize.setText(Integer.toString(pepe.getCacheSize()));
	    	tw.setText(Integer.toString(pepe.getTw()));
	    	twd.setText(Integer.toString(pepe.getTwd()));
	    	tr.setText(Integer.toString(pepe.getTr()));
	    	ta.setText(Integer.toString(pepe.getTa()));
        }

    /**
     * Creates every widget before configuring any of them, then lays out the module, ports and
     * button panels and packs the window to its preferred size.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        modulePanel = new JPanel();
        name = new JTextField();
        nameLabel = new JLabel();
        numberOfBitsLabel = new JLabel();
        numberOfBits = new JComboBox<>();
        periodLabel = new JLabel();
        period = new JFormattedTextField();
        cachesizeLabel = new JLabel();
        cachesize = new JFormattedTextField();
        twLabel = new JLabel();
        tw = new JFormattedTextField();
        twdLabel = new JLabel();
        twd = new JFormattedTextField();
        trLabel = new JLabel();
        tr = new JFormattedTextField();
        taLabel = new JLabel();
        ta = new JFormattedTextField();
        bottomPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        portsPanel = new JPanel();
        portsScrollPanel = new JScrollPane();
        portsList = new JList<>();

        setDefaultCloseOperation(2);
        modulePanel.setBorder(BorderFactory.createTitledBorder("Module"));
        nameLabel.setFont(new Font("Lucida Grande", 1, 13));
        nameLabel.setText("Name");

        numberOfBitsLabel.setFont(new Font("Lucida Grande", 1, 13));
        numberOfBitsLabel.setText("Number of Bits");

        periodLabel.setFont(new Font("Lucida Grande", 1, 13));
        periodLabel.setText("Period");

        period.setHorizontalAlignment(4);
        // Starts as "0" until update replaces it with the element's value; the other numeric
        // fields below start the same way.
        period.setText("0");

        cachesizeLabel.setFont(new Font("Lucida Grande", 1, 13));
        cachesizeLabel.setText("Cache Size");

        cachesize.setHorizontalAlignment(4);
        cachesize.setText("0");

        twLabel.setFont(new Font("Lucida Grande", 1, 13));
        twLabel.setText("Tw");

        tw.setHorizontalAlignment(4);
        tw.setText("0");

        twdLabel.setFont(new Font("Lucida Grande", 1, 13));
        twdLabel.setText("Twd");

        twd.setHorizontalAlignment(4);
        twd.setText("0");

        trLabel.setFont(new Font("Lucida Grande", 1, 13));
        trLabel.setText("Tr");

        tr.setHorizontalAlignment(4);
        tr.setText("0");

        taLabel.setFont(new Font("Lucida Grande", 1, 13));
        taLabel.setText("Ta");

        ta.setHorizontalAlignment(4);
        ta.setText("0");

        GroupLayout modulePanelLayout = new GroupLayout(modulePanel);
        modulePanel.setLayout(modulePanelLayout);
        modulePanelLayout.setHorizontalGroup(modulePanelLayout.createParallelGroup(1).add(modulePanelLayout.createSequentialGroup().addContainerGap().add(modulePanelLayout.createParallelGroup(1).add(modulePanelLayout.createSequentialGroup().add(modulePanelLayout.createParallelGroup(1).add(modulePanelLayout.createSequentialGroup().add(nameLabel).addPreferredGap(0).add(name, -2, 122, -2)).add(modulePanelLayout.createSequentialGroup().add(periodLabel).addPreferredGap(0).add(period, -2, 62, -2)).add(modulePanelLayout.createSequentialGroup().add(numberOfBitsLabel).addPreferredGap(0).add(numberOfBits, -2, -1, -2))).addContainerGap(40, 32767)).add(2, modulePanelLayout.createSequentialGroup().add(modulePanelLayout.createParallelGroup(2).add(1, cachesizeLabel).add(1, modulePanelLayout.createSequentialGroup().add(modulePanelLayout.createParallelGroup(2, false).add(modulePanelLayout.createSequentialGroup().add(trLabel).addPreferredGap(0, -1, 32767).add(tr, -2, 35, -2)).add(modulePanelLayout.createSequentialGroup().add(twLabel).addPreferredGap(0).add(tw, -2, 35, -2))).addPreferredGap(0).add(modulePanelLayout.createParallelGroup(1).add(taLabel).add(twdLabel)))).addPreferredGap(0, -1, 32767).add(modulePanelLayout.createParallelGroup(1).add(cachesize, -2, 62, -2).add(twd, -2, 35, -2).add(ta, -2, 35, -2)).add(48, 48, 48)))));
        modulePanelLayout.setVerticalGroup(modulePanelLayout.createParallelGroup(1).add(modulePanelLayout.createSequentialGroup().addContainerGap().add(modulePanelLayout.createParallelGroup(3).add(nameLabel).add(name, -2, -1, -2)).addPreferredGap(0).add(modulePanelLayout.createParallelGroup(3).add(numberOfBitsLabel).add(numberOfBits, -2, -1, -2)).addPreferredGap(0).add(modulePanelLayout.createParallelGroup(3).add(periodLabel).add(period, -2, -1, -2)).addPreferredGap(0).add(modulePanelLayout.createParallelGroup(3).add(cachesize, -2, -1, -2).add(cachesizeLabel)).addPreferredGap(0).add(modulePanelLayout.createParallelGroup(3).add(twLabel).add(tw, -2, -1, -2).add(twdLabel).add(twd, -2, -1, -2)).addPreferredGap(0).add(modulePanelLayout.createParallelGroup(3).add(tr, -2, -1, -2).add(trLabel).add(ta, -2, -1, -2).add(taLabel)).addContainerGap(-1, 32767)));

        okButton.setText("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup(1).add(bottomPanelLayout.createSequentialGroup().addContainerGap().add(cancelButton).addPreferredGap(0, 48, 32767).add(okButton).addContainerGap()));
        bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createParallelGroup(1).add(bottomPanelLayout.createParallelGroup(3).add(cancelButton).add(okButton)));

        portsPanel.setBorder(BorderFactory.createTitledBorder("Ports"));
        // Clicks on the port list go to portsListMouseClicked, which opens the dialog of each port
        // with the selected name.
        portsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                portsListMouseClicked(evt);
            }
        });
        portsScrollPanel.setViewportView(portsList);

        GroupLayout portsPanelLayout = new GroupLayout(portsPanel);
        portsPanel.setLayout(portsPanelLayout);
        portsPanelLayout.setHorizontalGroup(portsPanelLayout.createParallelGroup(1).add(portsScrollPanel, -1, 220, 32767));
        portsPanelLayout.setVerticalGroup(portsPanelLayout.createParallelGroup(1).add(portsScrollPanel, -2, 38, -2));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(1).add(modulePanel, -2, -1, -2).add(portsPanel, -2, -1, -2))).add(layout.createSequentialGroup().add(34, 34, 34).add(bottomPanel, -2, -1, -2))).addContainerGap(-1, 32767)));
        layout.setVerticalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(modulePanel, -2, 204, -2).addPreferredGap(0).add(portsPanel, -2, -1, -2).addPreferredGap(0).add(bottomPanel, -2, -1, -2).addContainerGap(-1, 32767)));

        pack();
    }//GEN-END:initComponents

	private void portsListMouseClicked(java.awt.event.MouseEvent evt) {

	    // Matches by name, so every port whose name equals the selection gets its dialog shown.
	    // With no selection the name is null and nothing opens.
	    Object[] ports = ((SModule)getElement()).getPorts();
	    String selectedPortName = (String) portsList.getSelectedValue();
	    for (int i =0; i!=ports.length;i++){
		if (((SPort) ports[i]).getName().equals(selectedPortName)){
		    //Abrir configguis do porto
		    ((SPort)ports[i]).getConfigGui().setVisible(true);
		}
	    }

	}

    private void cancelButtonActionPerformed(ActionEvent evt) {
	// Hides the dialog without writing anything; values typed here stay in the fields until the
	// next update refills them.
	setVisible(false);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
	//Check if name is permited
	if (name.getText().length()==0){
	    Toolkit.getDefaultToolkit().beep();
	    return;
	}

	// The cast comes before parsing, so an element that is not an IPepeCfg throws even when a
	// field holds invalid text.
	IPepeCfg pepe =(IPepeCfg)getElement();
	// Each field must hold a plain integer. All fields are parsed before any is written; on empty
	// or non-numeric text nothing is written, a beep sounds and the dialog stays open.
	int vPeriod, vCache, vTw, vTwd, vTr, vTa;
	try {
	    // "-5" parses to -5 and is accepted, since no range is checked. "3.5", " 7" with a leading
	    // space and "3000000000", which exceeds int, all throw and take the beep path.
	    vPeriod = Integer.parseInt(period.getText());
	    vCache = Integer.parseInt(cachesize.getText());
	    vTw = Integer.parseInt(tw.getText());
	    vTwd = Integer.parseInt(twd.getText());
	    vTr = Integer.parseInt(tr.getText());
	    vTa = Integer.parseInt(ta.getText());
	} catch (NumberFormatException e) {
	    Toolkit.getDefaultToolkit().beep();
	    return;
	}
	// Writing starts only after all six parses have succeeded. The setters run in this order, the
	// name is set next, and updateConfig is called after all of them.
	pepe.setPeriod(vPeriod);
	pepe.setCacheSize(vCache);
	pepe.setTw(vTw);
	pepe.setTwd(vTwd);
	pepe.setTr(vTr);
	pepe.setTa(vTa);
	//Update
	getElement().setName(name.getText());
	
	((ModulePepe)getElement()).updateConfig();

	// After the writes, so the editor shows the new name.
	syncWithGraphicalRepresentation();

	// The dialog is hidden only after a complete save; the empty-name and parse-failure paths
	// return earlier and leave it open.
	setVisible(false);
    }


}
