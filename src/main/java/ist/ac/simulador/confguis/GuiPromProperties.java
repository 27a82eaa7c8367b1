/*
 * Lets the user view and edit one memory module's name, address width and data width, and open the
 * settings window of any of its ports. update() copies the element from getElement() into the
 * widgets: its name, its port names and both widths. The OK handler writes the edited values back
 * and hides the window, while Cancel hides it and writes nothing. Both width lists hold 1 through
 * SElement.MAX_WORD_SIZE, so a width of n sits at list index n-1 on every read and write. update()
 * must run after the element is set and before the window is shown, because the constructor leaves
 * the fields empty.
 */
package ist.ac.simulador.confguis;

import ist.ac.simulador.modules.IMemDefinition;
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
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The element must be both an SModule and an IMemDefinition, because update() and the OK handler
 * cast it to each; any other element type fails there with a ClassCastException.
 */
public class GuiPromProperties
    extends ConfigGui
{
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JPanel modulePanel;
    private JTextField name;
    private JLabel nameLabel;
    private JComboBox numberOfAddressBits;
    private JLabel numberOfAddressBitsLabel;
    private JComboBox numberOfDataBits;
    private JLabel numberOfDataBitsLabel;
    private JButton okButton;
    /**
     * Holds port names only, as they were at the last update(); a click maps a name back to a port
     * by searching the module's current ports.
     */
    private JList portsList;
    private JPanel portsPanel;
    private JScrollPane portsScrollPanel;

    public GuiPromProperties()
    {
        initComponents();
        // The array is built after initComponents() because the combo boxes must exist before
        // their models are set; if MAX_WORD_SIZE were 16, the array would hold 1 to 16 and index 7
        // would hold 8.
        Integer[] bits = new Integer[SElement.MAX_WORD_SIZE];
        for (int i = 0; i != SElement.MAX_WORD_SIZE; i++) {
            bits[i] = new Integer(i + 1);
        }
        // Each combo box gets its own model, so their selections move independently even though
        // both are filled from the same array.
        numberOfAddressBits.setModel(new DefaultComboBoxModel<>(bits));
        numberOfDataBits.setModel(new DefaultComboBoxModel<>(bits));
    }

    @Override
    public void update()
    {
        SModule sMod = (SModule) getElement();
        name.setText(sMod.getName());
        // Port names are copied in port order into a plain String array, so the list shows these
        // strings rather than the SPort objects.
        Object[] ports = sMod.getPorts();
        String[] portsNames = new String[ports.length];
        int limit = ports.length;
        for (int i = 0; i != limit; i++) {
            portsNames[i] = ((SPort) ports[i]).getName();
        }
        portsList.setListData(portsNames);
        // A width n selects index n-1, so 8 address bits selects index 7. A width of 0 gives index
        // -1, which leaves nothing selected. A width above MAX_WORD_SIZE is past the end of the
        // model, and setSelectedIndex throws IllegalArgumentException.
        numberOfAddressBits.setSelectedIndex(((IMemDefinition) sMod).getAddressBits()-1);
        numberOfDataBits.setSelectedIndex(((IMemDefinition) sMod).getDataBits()-1);

    }

    /**
     * Builds the window from three parts stacked top to bottom in the content pane. A titled
     * Module panel holds the three labelled inputs in rows, a Ports panel holds the scrollable
     * list, and a bottom row has Cancel on the left and OK on the right. pack() then sizes the
     * window to the preferred sizes of these parts.
     */
    private void initComponents()
    {
        modulePanel = new JPanel();
        name = new JTextField();
        nameLabel = new JLabel();
        numberOfAddressBitsLabel = new JLabel();
        numberOfAddressBits = new JComboBox<>();
        numberOfDataBitsLabel = new JLabel();
        numberOfDataBits = new JComboBox<>();
        portsPanel = new JPanel();
        portsScrollPanel = new JScrollPane();
        portsList = new JList<>();
        bottomPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing the window from its title bar disposes it, whereas Cancel and OK only hide it
        // with setVisible(false).
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        modulePanel.setBorder(BorderFactory.createTitledBorder("Module"));

        // Font style 1 is Font.BOLD, so the labels are bold at 13 points.
        nameLabel.setFont(new Font("Lucida Grande", 1, 13));
        nameLabel.setText("Name");

        numberOfAddressBitsLabel.setFont(new Font("Lucida Grande", 1, 13));
        numberOfAddressBitsLabel.setText("Number of Address Bits");

        numberOfAddressBits.setEnabled(true);

        numberOfDataBitsLabel.setFont(new Font("Lucida Grande", 1, 13));
        numberOfDataBitsLabel.setText("Number of Data Bits");

        numberOfDataBits.setEnabled(true);

        GroupLayout modulePanelLayout = new GroupLayout(modulePanel);
        modulePanel.setLayout(modulePanelLayout);
        modulePanelLayout.setHorizontalGroup(
            modulePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(modulePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(modulePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(numberOfDataBitsLabel)
                        .addPreferredGap(LayoutStyle.RELATED, 30, Short.MAX_VALUE)
                        .add(numberOfDataBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(nameLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(name, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED))
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(numberOfAddressBitsLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(numberOfAddressBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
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
                    .add(numberOfAddressBitsLabel)
                    .add(numberOfAddressBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(modulePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(numberOfDataBitsLabel)
                    .add(numberOfDataBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        portsPanel.setBorder(BorderFactory.createTitledBorder("Ports"));

        // Any click on the list reopens the matching port's window, even a click on the row that
        // is already selected.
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
            .add(portsScrollPanel, GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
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
                .addPreferredGap(LayoutStyle.RELATED, 76, Short.MAX_VALUE)
                .add(okButton)
                .addContainerGap())
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(cancelButton)
                .add(okButton))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(GroupLayout.LEADING, portsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, modulePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(modulePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(portsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        setVisible(false);
    }

    /**
     * Checks the input, then writes back in a fixed order: name, address width, data width. The
     * only check is that the name is not empty, so a name made of a single space passes.
     */
    private void okButtonActionPerformed(ActionEvent evt)
    {
        // An empty name beeps and returns before any write, so the element keeps all its old
        // values and the window stays open.
        if (name.getText().length() == 0) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // The selected items are the Integer widths themselves, not indexes, so choosing the
        // eighth entry stores 8.
        getElement().setName(name.getText());
        ((IMemDefinition) getElement()).setAddressBits((Integer) numberOfAddressBits.getSelectedItem());
        ((IMemDefinition) getElement()).setDataBits((Integer) numberOfDataBits.getSelectedItem());
        setVisible(false);
    }

    /**
     * Matches the selected string against each current port's name and shows every port whose name
     * is equal to it, since the loop does not stop at the first match. With nothing selected the
     * value is null, equals never matches, and no window opens.
     */
    private void portsListMouseClicked(MouseEvent evt)
    {
        Object[] ports = ((SModule) getElement()).getPorts();
        String selectedPortName = (String) portsList.getSelectedValue();
        for (int i = 0; i != ports.length; i++) {
            if (((SPort) ports[i]).getName().equals(selectedPortName)) {
                ((SPort) ports[i]).getConfigGui().setVisible(true);
            }
        }
    }
}
