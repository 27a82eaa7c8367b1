/*
 * Shows and edits a pixel-screen module's settings in a dialog. update() reads the element from
 * getElement() into the name field, the ports list and the two width combos. The Ok handler writes
 * the name and both widths back, calls syncWithGraphicalRepresentation and hides the dialog, while
 * Cancel hides it and writes nothing. The combos must hold their Integer models before update()
 * selects in them, and the constructor sets that up. Clicking a name in the ports list looks the
 * port up on the module again and shows that port's own ConfigGui.
 */
package ist.ac.simulador.confguis;

import ist.ac.simulador.modules.ModulePixelScreen;
import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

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
 * Properties dialog for a ModulePixelScreen: edits the name, the address bits and the number of
 * bytes per row, and lists the module's ports. The data width is fixed at 8 bits.
 */
public class GuiPixelScreenProperties
    extends ConfigGui
{
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JPanel modulePanel;
    private JTextField name;
    private JLabel nameLabel;
    /**
     * Its entries are Integer 1 to 10, and the Ok handler unboxes the selected item, so a
     * replacement model must keep Integer entries in that order.
     */
    private JComboBox numberOfAddressBits;
    private JLabel numberOfAddressBitsLabel;
    /**
     * Its entries are Integer 1 to SElement.MAX_WORD_SIZE, read and unboxed the same way as in the
     * address-bits combo.
     */
    private JComboBox bytesPerRow;
    private JLabel bytesPerRowLabel;
    private JButton okButton;
    /**
     * Holds only port names, in the order getPorts returns them; a click is resolved by name
     * against the module, not by list position.
     */
    private JList portsList;
    private JPanel portsPanel;
    private JScrollPane portsScrollPanel;

    public GuiPixelScreenProperties()
    {
        // This must come first: it creates the combo boxes that the models below are installed on,
        // and those fields are null before it runs.
        initComponents();
        // The combo entries run from 1 upwards, so index i holds the value i + 1. update() depends
        // on this when it selects index value - 1.
        Integer[] values = new Integer[SElement.MAX_WORD_SIZE];
        for (int i = 0; i != SElement.MAX_WORD_SIZE; i++) {
            values[i] = new Integer(i + 1);
        }
        // The address width stops at 10 bits, the limit ModulePixelScreen.parseName imposes.
        numberOfAddressBits.setModel(new DefaultComboBoxModel<>(Arrays.copyOf(values, 10)));
        bytesPerRow.setModel(new DefaultComboBoxModel<>(values));
    }

    @Override
    public void update()
    {
        // The element is cast to SModule here and to ModulePixelScreen below, so this dialog only
        // works when attached to a pixel-screen module.
        SModule sMod = (SModule) getElement();
        name.setText(sMod.getName());
        Object[] ports = sMod.getPorts();
        String[] portsNames = new String[ports.length];
        // Copies each port's name; an empty port array leaves the list empty.
        for (int i = 0; i != ports.length; i++) {
            portsNames[i] = ((SPort) ports[i]).getName();
        }
        portsList.setListData(portsNames);
        // The index is the value minus one: a screen with 8 address bits selects index 7, which
        // holds Integer 8. The stored width therefore has to lie between 1 and 10 for the index to
        // exist in this combo.
        numberOfAddressBits.setSelectedIndex(((ModulePixelScreen) sMod).getAddressBits() - 1);
        // Same mapping, e.g. 4 bytes per row selects index 3; the value must lie between 1 and
        // SElement.MAX_WORD_SIZE.
        bytesPerRow.setSelectedIndex(((ModulePixelScreen) sMod).getBytesByRow() - 1);
    }

    /**
     * Builds every widget and lays out three stacked panels: module settings, the ports list and
     * the Cancel/Ok bar. It ends with pack() so the window takes the preferred sizes.
     */
    private void initComponents()
    {
        modulePanel = new JPanel();
        name = new JTextField();
        nameLabel = new JLabel();
        numberOfAddressBitsLabel = new JLabel();
        numberOfAddressBits = new JComboBox<>();
        bytesPerRowLabel = new JLabel();
        bytesPerRow = new JComboBox<>();
        portsPanel = new JPanel();
        portsScrollPanel = new JScrollPane();
        portsList = new JList<>();
        bottomPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing through the window frame disposes the dialog, whereas Ok and Cancel only hide it
        // with setVisible(false).
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        modulePanel.setBorder(BorderFactory.createTitledBorder("Module"));

        // Style 1 is Font.BOLD; the same bold 13-point font is used for all three labels.
        nameLabel.setFont(new Font("Lucida Grande", 1, 13));
        nameLabel.setText("Name");

        numberOfAddressBitsLabel.setFont(new Font("Lucida Grande", 1, 13));
        numberOfAddressBitsLabel.setText("Number of Address Bits");

        bytesPerRowLabel.setFont(new Font("Lucida Grande", 1, 13));
        bytesPerRowLabel.setText("Bytes per Row");

        GroupLayout modulePanelLayout = new GroupLayout(modulePanel);
        modulePanel.setLayout(modulePanelLayout);
        // The three rows sit in one leading-aligned column; the stretchable 30-pixel gap in the
        // bytes-per-row row pushes its combo to the right edge as the panel widens.
        modulePanelLayout.setHorizontalGroup(
            modulePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(modulePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(modulePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(bytesPerRowLabel)
                        .addPreferredGap(LayoutStyle.RELATED, 30, Short.MAX_VALUE)
                        .add(bytesPerRow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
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
        // Rows are stacked top to bottom as name, address bits, bytes per row, each aligned on the
        // text baseline.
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
                    .add(bytesPerRowLabel)
                    .add(bytesPerRow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        portsPanel.setBorder(BorderFactory.createTitledBorder("Ports"));

        // Every click, not only a change of selection, reruns the lookup and shows the selected
        // port's dialog.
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
        // The list area has a fixed preferred height of 81 pixels; ports beyond what fits are
        // reached by scrolling.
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

        // The three panels share one column that does not resize as a group, so they take the same
        // width and are stacked module, ports, buttons.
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

    /**
     * Only hides the dialog: the module keeps its settings, and the fields keep the typed values
     * until update() is next run.
     */
    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        setVisible(false);
    }

    private void okButtonActionPerformed(ActionEvent evt)
    {
        // An empty name is refused with a beep, and the dialog stays open with nothing applied.
        if (name.getText().length() == 0) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        ModulePixelScreen screen = (ModulePixelScreen) getElement();
        // The name is written before the widths, and only after the empty check, so a refused Ok
        // leaves the module untouched.
        screen.setName(name.getText());
        // Each setter resets the memory and rebuilds the screen window. setBytesByRow skips this
        // when the width is unchanged, but setAddressBits does not, so it is called only on a change.
        int addressBits = (Integer) numberOfAddressBits.getSelectedItem();
        if (addressBits != screen.getAddressBits()) {
            screen.setAddressBits(addressBits);
        }
        screen.setBytesByRow((Integer) bytesPerRow.getSelectedItem());
        // Runs after all setters, so it sees the module's final name and widths.
        syncWithGraphicalRepresentation();
        setVisible(false);
    }

    private void portsListMouseClicked(MouseEvent evt)
    {
        // Ports are read from the module again rather than from the list data, so the match uses
        // the current port objects.
        Object[] ports = ((SModule) getElement()).getPorts();
        // With nothing selected this is null and no port matches.
        String selectedPortName = (String) portsList.getSelectedValue();
        // The loop has no break: if two ports share the selected name, each of their dialogs is
        // shown.
        for (int i = 0; i != ports.length; i++) {
            if (((SPort) ports[i]).getName().equals(selectedPortName)) {
                ((SPort) ports[i]).getConfigGui().setVisible(true);
            }
        }
    }
}
