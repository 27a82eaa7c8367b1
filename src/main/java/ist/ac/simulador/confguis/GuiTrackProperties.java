/*
 * A Swing dialog that edits a track module's name and chooses how its track is simulated: 2D, 3D,
 * or a mock-up with or without a physical interface, plus a serial port for the mock-up cases. The
 * constructor builds the widgets through initComponents and then fills the bit-count and
 * serial-port choices. update() must run after the edited element is set, because it copies that
 * element's name, ports, word size, interface and stored port into the controls. Ok writes the
 * interface and then the name back to the element, while Cancel only hides the dialog. Clicking a
 * name in the ports list opens that port's own configuration dialog.
 */
package ist.ac.simulador.confguis;

import ist.ac.simulador.modules.ModuleTrack;
import ist.ac.simulador.modules.train.MockupController;
import ist.ac.simulador.modules.train.MockupIOException;
import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class GuiTrackProperties extends ConfigGui {

    private Pattern ipV4RegEx;
    /**
     * Label for the first entry of the serial-port combo. On Ok it turns into a null port, and
     * update turns a stored null port back into this entry.
     */
    private String autoDetectStr;
    
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JPanel mockupOptionsPanel;
    private JPanel modulePanel;
    private JTextField name;
    private JLabel nameLabel;
    private JComboBox numberOfBits;
    private JLabel numberOfBitsLabel;
    private JButton okButton;
    private JLabel portLabel;
    private JComboBox portListComboBox;
    private JList portsList;
    private JPanel portsPanel;
    private JScrollPane portsScrollPanel;
    private JRadioButton radioButton2D;
    private JRadioButton radioButton3D;
    private JRadioButton radioButtonMockUpComplete;
    private JRadioButton radioButtonMockUpPartial;
    private JTextField simulator3dIp;
    private JLabel simulator3dIpLabel;
    private JPanel simulator3dOptionsPanel;
    private ButtonGroup trackSimulatorButtonGroup;
    private JPanel trackSimulatorPanel;
    
    
    /**
     * initComponents must run first, because every step below uses widgets that it creates.
     */
    public GuiTrackProperties() {
        ipV4RegEx = Pattern.compile("^[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+");
        
        autoDetectStr = "Auto Detect";
        
        initComponents();
        
        // Slot i holds i + 1, so the combo lists 1..MAX_WORD_SIZE. For example, with a maximum of
        // 16 and a word size of 8, update selects index 7, which shows 8.
        Integer bits[] = new Integer[SElement.MAX_WORD_SIZE];
        for (int i = 0; i != SElement.MAX_WORD_SIZE; i++) {
            bits[i] = (i + 1);
        }
        
        numberOfBits.setModel( new DefaultComboBoxModel( bits ) );
        
        // initComponents creates the group but adds no buttons to it, so the one-at-a-time
        // selection starts here. The if-chain in okButtonActionPerformed relies on at most one
        // button being selected.
        trackSimulatorButtonGroup.add(radioButton2D);
        trackSimulatorButtonGroup.add(radioButton3D);
        trackSimulatorButtonGroup.add(radioButtonMockUpComplete);
        trackSimulatorButtonGroup.add(radioButtonMockUpPartial);
                
        try {
            // Detected ports follow the auto-detect entry, so ports COM1 and COM3 give the list
            // "Auto Detect", COM1, COM3. If detection throws, the combo keeps its empty model and
            // both mock-up buttons are disabled, so no mock-up choice can read an empty combo.
            String[] serialPorts = MockupController.getSerialPortNames();
            String s[] = new String[serialPorts.length + 1];
            s[0] = autoDetectStr;
            for (int i = 0, limit = serialPorts.length; i != limit; i++) {
                s[i+1] = serialPorts[i];
            }
            portListComboBox.setModel( new DefaultComboBoxModel(s));
        } catch (MockupIOException ex) {
            radioButtonMockUpComplete.setEnabled(false);
            radioButtonMockUpPartial.setEnabled(false);
        }
        
        // Both option panels stay hidden until a 3D or mock-up button is clicked. Packing after
        // hiding them keeps them out of the starting window size.
        mockupOptionsPanel.setVisible(false);
        simulator3dOptionsPanel.setVisible(false);
        
        this.pack();
    }
    
    
    @Override
    public void update() {

        // The element is cast both to SModule and to ModuleTrack below, so it must be a
        // ModuleTrack that is also an SModule, or a ClassCastException follows.
        SModule sMod = (SModule) getElement();
        name.setText( sMod.getName() );
        // Names are listed in getPorts order. portsListMouseClicked later finds the port again by
        // comparing names, not by list position.
        Object[] ports = sMod.getPorts();
        String[] portsNames = new String[ports.length];
        for (int i = 0, limit = ports.length; i != limit; i++) {
            portsNames[i] = ((SPort) ports[i]).getName();
        }
        portsList.setListData(portsNames);
        int bitNumber = sMod.getWordSize();
        // A word size above the maximum prints an error and ends the whole program with status 0.
        // A size of 0 gives index -1, which clears the combo's selection, and a negative size
        // throws IllegalArgumentException from setSelectedIndex.
        if (bitNumber > SElement.MAX_WORD_SIZE) {
            System.err.println( "ERRO: O simulador apenas permite componentes com " + Integer.toString(SElement.MAX_WORD_SIZE) + " bits no m\u00e1ximo. A abortar Simulador." );
            System.exit(0);
        }

        numberOfBits.setSelectedIndex( bitNumber - 1 );
        
        ModuleTrack.SimulationInterface simulationInterface = ((ModuleTrack) getElement()).getSimulationInterface(); 
        // The switch has no default, so a value not listed leaves the buttons as they were, and a
        // null interface throws NullPointerException.
        switch (simulationInterface) {
        case SI_2D:
            radioButton2D.setSelected(true);
            break;
            
        case SI_3D:
            radioButton3D.setSelected(true);
            break;

        case SI_MOCKUP_COMPLETE:
            radioButtonMockUpComplete.setSelected(true);
            break;

        case SI_MOCKUP_PARTIAL:
            radioButtonMockUpPartial.setSelected(true);
            break;
        }
        
        // The combo shows the stored port, so Ok without a new choice keeps it.
        String storedPort = ((ModuleTrack) getElement()).getPort();
        // The combo is not editable, so a stored port that is not among the detected names leaves
        // the current selection as it is.
        portListComboBox.setSelectedItem(storedPort == null ? autoDetectStr : storedPort);
        
        // A null event only hides both option panels and repacks, so the panel for the loaded
        // choice stays hidden until its button is clicked again.
        trackSimulatorInterfaceActionPerformed(null);
    }
    
    

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        trackSimulatorButtonGroup = new ButtonGroup();
        modulePanel = new JPanel();
        name = new JTextField();
        nameLabel = new JLabel();
        numberOfBitsLabel = new JLabel();
        numberOfBits = new JComboBox();
        portsPanel = new JPanel();
        portsScrollPanel = new JScrollPane();
        portsList = new JList();
        bottomPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        trackSimulatorPanel = new JPanel();
        radioButton2D = new JRadioButton();
        radioButton3D = new JRadioButton();
        radioButtonMockUpComplete = new JRadioButton();
        radioButtonMockUpPartial = new JRadioButton();
        mockupOptionsPanel = new JPanel();
        portLabel = new JLabel();
        portListComboBox = new JComboBox();
        simulator3dOptionsPanel = new JPanel();
        simulator3dIpLabel = new JLabel();
        simulator3dIp = new JTextField();

        // Closing from the window frame disposes the dialog, whereas Cancel and Ok only hide it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        modulePanel.setBorder(BorderFactory.createTitledBorder("Module"));
        nameLabel.setFont(new Font("Lucida Grande", 1, 13));
        nameLabel.setText("Name");

        numberOfBitsLabel.setFont(new Font("Lucida Grande", 1, 13));
        numberOfBitsLabel.setText("Number of Bits");

        // The bit count is shown read-only, and okButtonActionPerformed never reads it back, so
        // the word size cannot be changed here.
        numberOfBits.setEnabled(false);

        GroupLayout modulePanelLayout = new GroupLayout(modulePanel);
        modulePanel.setLayout(modulePanelLayout);
        modulePanelLayout.setHorizontalGroup(
            modulePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(modulePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(modulePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(nameLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(name, GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE))
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(numberOfBitsLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(numberOfBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        modulePanelLayout.setVerticalGroup(
            modulePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(modulePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(modulePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(nameLabel)
                    .add(name, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(modulePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(numberOfBitsLabel)
                    .add(numberOfBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        portsPanel.setBorder(BorderFactory.createTitledBorder("Ports"));
        // Any click in the list, single or double, goes to portsListMouseClicked, which acts on
        // whatever entry is selected after the click.
        portsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                portsListMouseClicked(evt);
            }
        });
        portsScrollPanel.setViewportView(portsList);

        GroupLayout portsPanelLayout = new GroupLayout(portsPanel);
        portsPanel.setLayout(portsPanelLayout);
        portsPanelLayout.setHorizontalGroup(
            portsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(portsScrollPanel, GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE)
        );
        portsPanelLayout.setVerticalGroup(
            portsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(portsScrollPanel, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
        );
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
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(cancelButton)
                .addPreferredGap(LayoutStyle.RELATED, 116, Short.MAX_VALUE)
                .add(okButton)
                .addContainerGap())
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(cancelButton)
                .add(okButton))
        );
        trackSimulatorPanel.setBorder(BorderFactory.createTitledBorder("Track Simulator"));
        // 2D is the starting choice, so Ok can resolve an interface even if update has not run.
        radioButton2D.setSelected(true);
        radioButton2D.setText("2D");
        radioButton2D.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioButton2D.setMargin(new Insets(0, 0, 0, 0));
        radioButton2D.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                trackSimulatorInterfaceActionPerformed(evt);
            }
        });

        radioButton3D.setText("3D");
        radioButton3D.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // 3D starts disabled and nothing shown enables it, so it can be selected only by update,
        // when the element already uses SI_3D.
        radioButton3D.setEnabled(false);
        radioButton3D.setMargin(new Insets(0, 0, 0, 0));
        radioButton3D.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                trackSimulatorInterfaceActionPerformed(evt);
            }
        });

        radioButtonMockUpComplete.setText("Mock-up (with physical interface)");
        radioButtonMockUpComplete.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioButtonMockUpComplete.setMargin(new Insets(0, 0, 0, 0));
        radioButtonMockUpComplete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                trackSimulatorInterfaceActionPerformed(evt);
            }
        });

        radioButtonMockUpPartial.setText("Mock-up (without physical interface)");
        radioButtonMockUpPartial.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioButtonMockUpPartial.setMargin(new Insets(0, 0, 0, 0));
        radioButtonMockUpPartial.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                trackSimulatorInterfaceActionPerformed(evt);
            }
        });

        GroupLayout trackSimulatorPanelLayout = new GroupLayout(trackSimulatorPanel);
        trackSimulatorPanel.setLayout(trackSimulatorPanelLayout);
        trackSimulatorPanelLayout.setHorizontalGroup(
            trackSimulatorPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(trackSimulatorPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(trackSimulatorPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(radioButton2D)
                    .add(radioButton3D)
                    .add(radioButtonMockUpComplete)
                    .add(radioButtonMockUpPartial))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        trackSimulatorPanelLayout.setVerticalGroup(
            trackSimulatorPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(trackSimulatorPanelLayout.createSequentialGroup()
                .add(radioButton2D)
                .add(8, 8, 8)
                .add(radioButton3D)
                .add(8, 8, 8)
                .add(radioButtonMockUpComplete)
                .addPreferredGap(LayoutStyle.RELATED, 9, Short.MAX_VALUE)
                .add(radioButtonMockUpPartial)
                .addContainerGap())
        );
        mockupOptionsPanel.setBorder(BorderFactory.createTitledBorder("Mock-Up Options"));
        portLabel.setFont(new Font("Lucida Grande", 1, 13));
        portLabel.setText("Serial Port");

        GroupLayout mockupOptionsPanelLayout = new GroupLayout(mockupOptionsPanel);
        mockupOptionsPanel.setLayout(mockupOptionsPanelLayout);
        mockupOptionsPanelLayout.setHorizontalGroup(
            mockupOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mockupOptionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(portLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(portListComboBox, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(62, Short.MAX_VALUE))
        );
        mockupOptionsPanelLayout.setVerticalGroup(
            mockupOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mockupOptionsPanelLayout.createSequentialGroup()
                .add(mockupOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(portListComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(portLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        simulator3dOptionsPanel.setBorder(BorderFactory.createTitledBorder("3D Options"));
        simulator3dIpLabel.setFont(new Font("Lucida Grande", 1, 13));
        simulator3dIpLabel.setText("IP");

        simulator3dIp.setHorizontalAlignment(SwingConstants.CENTER);
        // Default address for the 3D options. Neither update nor Ok reads or writes this field.
        simulator3dIp.setText("127.0.0.1");

        GroupLayout simulator3dOptionsPanelLayout = new GroupLayout(simulator3dOptionsPanel);
        simulator3dOptionsPanel.setLayout(simulator3dOptionsPanelLayout);
        simulator3dOptionsPanelLayout.setHorizontalGroup(
            simulator3dOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(simulator3dOptionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(simulator3dIpLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(simulator3dIp, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(122, Short.MAX_VALUE))
        );
        simulator3dOptionsPanelLayout.setVerticalGroup(
            simulator3dOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(simulator3dOptionsPanelLayout.createSequentialGroup()
                .add(simulator3dOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(simulator3dIpLabel)
                    .add(simulator3dIp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The content pane stacks the panels vertically in this order: module, ports, simulator
        // choice, mock-up options, 3D options, buttons. The hidden option panels take no space.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(GroupLayout.LEADING, portsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, modulePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(mockupOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(simulator3dOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, trackSimulatorPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(modulePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(portsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(trackSimulatorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(mockupOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(simulator3dOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the window to fit the panels. The constructor packs again once the option panels
        // have been hidden.
        pack();
    }

    /**
     * Shared by all four radio buttons. Each registered source is a JRadioButton, so the cast
     * holds. Clicking 2D shows no panel, 3D shows the 3D options, and either mock-up button shows
     * the serial-port options.
     */
    private void trackSimulatorInterfaceActionPerformed(ActionEvent evt) {
        mockupOptionsPanel.setVisible(false);
        simulator3dOptionsPanel.setVisible(false);
        
        if (evt != null) {
            JRadioButton source = (JRadioButton) evt.getSource();
            if (!source.equals(radioButton2D)) {
                if (source.equals(radioButton3D)) {
                    simulator3dOptionsPanel.setVisible(true);
                }
                else {
                    mockupOptionsPanel.setVisible(true);
                }
            }
        }
        
        // Repacking grows or shrinks the window to match whichever option panel is now visible.
        pack();
    }

    /**
     * Nothing is written to the element. Edited controls keep their values until the next update
     * refills them from the element.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    /**
     * An empty name only beeps and keeps the dialog open, so nothing about the element changes.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        if (name.getText().length() == 0)
            Toolkit.getDefaultToolkit().beep();
        else {
            try {
                // Stays null only if no button is selected, in which case null is handed to
                // setSimulationInterface.
                ModuleTrack.SimulationInterface simulationInterface = null;
                if (radioButton2D.isSelected()) {
                    simulationInterface = ModuleTrack.SimulationInterface.SI_2D;
                }
                else if (radioButton3D.isSelected()) {
                    simulationInterface = ModuleTrack.SimulationInterface.SI_3D;
                }
                else if (radioButtonMockUpComplete.isSelected()) {
                    // The port is stored on the enum constant itself before that constant is given
                    // to the module. Choosing "Auto Detect" stores null, while choosing COM3
                    // stores "COM3".
                    simulationInterface = ModuleTrack.SimulationInterface.SI_MOCKUP_COMPLETE;
                    String selectedPort = (String) portListComboBox.getSelectedItem();
                    // Mock-up buttons are disabled whenever port detection failed, so a selected
                    // item is always present here.
                    if (!selectedPort.equals(autoDetectStr))
                        simulationInterface.setPort(selectedPort);
                    else
                        simulationInterface.setPort(null);
                }
                else if (radioButtonMockUpPartial.isSelected()) {
                    // Same port handling as the complete mock-up branch, applied to the partial
                    // constant.
                    simulationInterface = ModuleTrack.SimulationInterface.SI_MOCKUP_PARTIAL;
                    String selectedPort = (String) portListComboBox.getSelectedItem();
                    if (!selectedPort.equals(autoDetectStr))
                        simulationInterface.setPort(selectedPort);
                    else
                        simulationInterface.setPort(null);
                }
                
                ((ModuleTrack) getElement()).setSimulationInterface(simulationInterface);
            } catch (MockupIOException ex) {
                // A MockupIOException from setting the port or the interface lands here.
                Toolkit.getDefaultToolkit().beep();
                // toString gives "class name: message", so piece 0 becomes the dialog title and
                // piece 1, minus its leading space, becomes the text. For example,
                // "x.MockupIOException: Port busy" shows "Port busy" under the title
                // "x.MockupIOException". Any text after a further colon is dropped.
                String[] errorMsgSplit = ex.toString().split(":");
                JOptionPane.showMessageDialog(this, errorMsgSplit[1].substring(1), errorMsgSplit[0], JOptionPane.ERROR_MESSAGE);
                // Returning here keeps the dialog open and leaves the name unchanged, so the user
                // can pick another option.
                return;
            }
            
            // The name is written only after the interface has been set without error.
            getElement().setName( name.getText() );
            setVisible( false );
        }
    }
    
    /**
     * Opens the configuration dialog of every module port whose name equals the selected entry. A
     * click with no selection yields null, which matches no port, so nothing opens.
     */
    private void portsListMouseClicked(MouseEvent evt) {
        Object[] ports = ((SModule) getElement()).getPorts();
        String selectedPortName = (String) portsList.getSelectedValue();
        for (int i = 0; i != ports.length; i++) {
            if ( ((SPort) ports[i]).getName().equals(selectedPortName) )
                ((SPort) ports[i]).getConfigGui().setVisible(true);
        }
    }
}
