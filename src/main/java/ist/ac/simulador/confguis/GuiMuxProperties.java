/*
 * Lets the user view and edit a multiplexer module's name and word size, and open the settings of
 * any of its ports. The constructor fills the word-size combo with the values 1 to
 * SElement.MAX_WORD_SIZE. setElement binds the module and shows its fixed input count, and update
 * then copies the module's name, port names and word size into the widgets, so setElement must
 * come before update. Pressing Ok writes the name and the chosen word size back to the module and
 * syncs the graphical representation. Cancel only hides the dialog, and clicking a listed port
 * opens that port's own dialog.
 */
package ist.ac.simulador.confguis;

import ist.ac.simulador.modules.ModuleMux;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

public class GuiMuxProperties extends ConfigGui {

    private JPanel bottomPanel;

    private JButton cancelButton;

    private JPanel modulePanel;

    private JTextField name;

    private JLabel nameLabel;

    /**
     * Holds the values 1 to MAX_WORD_SIZE in order, so the item at index i is the word size i + 1.
     */
    private JComboBox numberOfBits;

    private JLabel numberOfBitsLabel;

    /**
     * Shows the module's input count as its only item; it is disabled in initComponents, and Ok
     * never reads it.
     */
    private JComboBox numberOfInputs;

    private JLabel numberOfInputsLabel;

    private JButton okButton;

    /**
     * Lists port names in the order getPorts returns them; a click is resolved back to ports by
     * name.
     */
    private JList portsList;

    private JPanel portsPanel;

    private JScrollPane portsScrollPanel;

    /** Creates new form GuiMuxProperties */
    public GuiMuxProperties() {
	// Must run first, because numberOfBits is created here and only gets its model just below.
	initComponents();

	Integer[] bits = new Integer[SElement.MAX_WORD_SIZE];

	// Builds the values 1 to MAX_WORD_SIZE; if that constant were 8, the items would be 1, 2, ...
	// 8.
	for (int i = 0; i != SElement.MAX_WORD_SIZE; i++)
	    bits[i] = new Integer(i + 1);

	numberOfBits.setModel(new DefaultComboBoxModel(bits));
    }

    /**
     * Stores the references to both the graphical element and the simulator
     * element.
     */
    @Override
    public void setElement(SElement element) {
	super.setElement(element);
	// Casts to ModuleMux, so an element that is not a mux throws ClassCastException here. The
	// input count is read once, at bind time, and update does not refresh it.
	numberOfInputs.setModel(new DefaultComboBoxModel(
		new Integer[] { new Integer(
				((ModuleMux) getElement()).getNumberOfInputs()) }));
    }

    /**
     * Updates the GUI to the current profile of the simulator element.
     */
    @Override
    public void update() {
	// Reads the element through getElement and casts it to SModule, so setElement must have been
	// called first.
	SModule sMod = (SModule) getElement();

	name.setText(sMod.getName());

	// Update list Ports
	Object[] ports = sMod.getPorts();
	String[] portsNames = new String[ports.length];
	int limit = ports.length;
	// Copies each port's name in getPorts order; a module with no ports leaves the list empty.
	for (int i = 0; i != limit; i++)
	    portsNames[i] = ((SPort) ports[i]).getName();
	portsList.setListData(portsNames);
	// Update word size
	int bitNumber = sMod.getWordSize();
	// A word size above MAX_WORD_SIZE has no matching combo index, so the program prints an error
	// and exits.
	if (bitNumber > SElement.MAX_WORD_SIZE) {
	    System.err
		    .println("ERRO: O simulador apenas permite componentes com "
			    + Integer.toString(SElement.MAX_WORD_SIZE)
			    + " bits no máximo. A abortar Simulador.");
	    System.exit(0);
	}
	// Maps word size to index by subtracting one: a word size of 8 selects index 7, which shows 8.
	numberOfBits.setSelectedIndex(bitNumber - 1);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
private void initComponents() {//GEN-BEGIN:initComponents
        modulePanel = new JPanel();
        name = new JTextField();
        nameLabel = new JLabel();
        numberOfBitsLabel = new JLabel();
        numberOfBits = new JComboBox<>();
        numberOfInputsLabel = new JLabel();
        numberOfInputs = new JComboBox<>();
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

        numberOfInputsLabel.setFont(new Font("Lucida Grande", 1, 13));
        numberOfInputsLabel.setText("Number of Inputs");

        // Disabled, so the input count is only displayed and cannot be changed from this dialog.
        numberOfInputs.setEnabled(false);

        GroupLayout modulePanelLayout = new GroupLayout(modulePanel);
        modulePanel.setLayout(modulePanelLayout);
        modulePanelLayout.setHorizontalGroup(modulePanelLayout.createParallelGroup(1).add(modulePanelLayout.createSequentialGroup().addContainerGap().add(modulePanelLayout.createParallelGroup(1).add(modulePanelLayout.createSequentialGroup().add(numberOfInputsLabel).addPreferredGap(0).add(numberOfInputs, -2, -1, -2)).add(modulePanelLayout.createSequentialGroup().add(nameLabel).addPreferredGap(0).add(name, -1, 133, 32767).addPreferredGap(0)).add(modulePanelLayout.createSequentialGroup().add(numberOfBitsLabel).addPreferredGap(0).add(numberOfBits, -2, -1, -2))).add(18, 18, 18)));
        modulePanelLayout.setVerticalGroup(modulePanelLayout.createParallelGroup(1).add(modulePanelLayout.createSequentialGroup().addContainerGap().add(modulePanelLayout.createParallelGroup(3).add(nameLabel).add(name, -2, -1, -2)).addPreferredGap(0).add(modulePanelLayout.createParallelGroup(3).add(numberOfBitsLabel).add(numberOfBits, -2, -1, -2)).addPreferredGap(0).add(modulePanelLayout.createParallelGroup(3).add(numberOfInputsLabel).add(numberOfInputs, -2, -1, -2)).addContainerGap(-1, 32767)));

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
        // Every click on the list, including repeated clicks on the same name, goes to
        // portsListMouseClicked and opens the matching port's dialog again.
        portsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                portsListMouseClicked(evt);
            }
        });
        portsScrollPanel.setViewportView(portsList);

        GroupLayout portsPanelLayout = new GroupLayout(portsPanel);
        portsPanel.setLayout(portsPanelLayout);
        portsPanelLayout.setHorizontalGroup(portsPanelLayout.createParallelGroup(1).add(portsScrollPanel, -1, 220, 32767));
        portsPanelLayout.setVerticalGroup(portsPanelLayout.createParallelGroup(1).add(portsScrollPanel, -2, 81, -2));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(modulePanel, -2, -1, -2)).add(layout.createSequentialGroup().addContainerGap().add(portsPanel, -2, -1, -2)).add(layout.createSequentialGroup().addContainerGap().add(bottomPanel, -2, -1, -2))).addContainerGap(-1, 32767)));
        layout.setVerticalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(modulePanel, -2, -1, -2).addPreferredGap(0).add(portsPanel, -2, -1, -2).addPreferredGap(0, -1, 32767).add(bottomPanel, -2, -1, -2).addContainerGap()));

        pack();
    }//GEN-END:initComponents

	private void portsListMouseClicked(java.awt.event.MouseEvent evt) {

	    // Matches by name, so every port whose name equals the selection gets its dialog shown.
	    // With no selection the name is null, equals is false for every port, and nothing opens.
	    Object[] ports = ((SModule) getElement()).getPorts();
	    String selectedPortName = (String) portsList.getSelectedValue();
	    for (int i = 0; i != ports.length; i++) {
		if (((SPort) ports[i]).getName().equals(selectedPortName)) {
		    // Abrir configguis do porto
		    ((SPort) ports[i]).getConfigGui().setVisible(true);
		}
	    }

	}

    private void cancelButtonActionPerformed(ActionEvent evt) {
	// Hides the dialog without writing anything; text typed into the widgets stays until the next
	// update overwrites it.
	setVisible(false);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
	// Check if name is permited
	if (name.getText().length() == 0) {
	    // An empty name is refused with a beep, nothing is written and the dialog stays open; a
	    // name made only of spaces has nonzero length and is accepted.
	    Toolkit.getDefaultToolkit().beep();
	    return;
	}

	// Update
	getElement().setName(name.getText());

	((SModule) getElement()).setWordSize((Integer) numberOfBits
		.getSelectedItem());

	// Runs after both writes, so the sync works from the module's already updated name and word
	// size.
	syncWithGraphicalRepresentation();

	// The dialog is hidden only after a successful save; the empty-name path returns earlier and
	// leaves it open.
	setVisible(false);
    }

}
