/*
 * Shows one port's name, bit width and side as read-only text, and lets an input port be tied to
 * ground, tied to supply or left free. update() copies these values from the SPort returned by
 * getElement() and sets the Fixed combo from the port's fixed value. The Ok handler maps the
 * combo's index back to setPortFree, setPort2Gnd or setPort2Vcc and hides the dialog. The combo is
 * enabled only for an SInPort, and Ok calls a setter only when it is enabled, so other ports are
 * never changed here.
 */
package ist.ac.simulador.confguis;

import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SPort;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog of a single port: shows its name, width and side, and ties an input port to GND or VCC
 * as AppPortProperties does. ConfigGui.setVisible creates one for each port of a module the first
 * time the module's dialog is shown.
 */
public class GuiPortProperties
    extends ConfigGui
{
    private JPanel portPanel;
    private JTextField name;
    private JLabel nameLabel;
    private JTextField numberOfBits;
    private JLabel numberOfBitsLabel;
    private JTextField side;
    private JLabel sideLabel;
    /**
     * Its three entries are free, GND and VCC at indices 0, 1 and 2; update() and the Ok handler
     * both rely on this order.
     */
    private JComboBox fixed;
    private JLabel fixedLabel;
    private JButton okButton;

    public GuiPortProperties()
    {
        initComponents();
    }

    @Override
    public void update()
    {
        // The element must be an SPort, or the cast fails before any field is filled.
        SPort port = (SPort) getElement();
        name.setText(port.getName());
        // The width is shown as a decimal string, e.g. an 8-bit port shows 8.
        numberOfBits.setText(Integer.toString(port.getBits()));
        side.setText(String.valueOf(port.getSide()));
        // Only input ports can be fixed; -1 is free, 0 is GND and any other value VCC.
        fixed.setEnabled(port instanceof SInPort);
        // Worked cases: a fixed value of -1 selects index 0 (blank), 0 selects index 1 (GND), and
        // 1 or any other value selects index 2 (VCC).
        fixed.setSelectedIndex(port.getFixedValue() == -1 ? 0 : (port.getFixedValue() == 0 ? 1 : 2));
    }

    /**
     * Builds the port panel of four label-and-field rows with an Ok button below it, then packs
     * the window to its preferred size.
     */
    private void initComponents()
    {
        portPanel = new JPanel();
        nameLabel = new JLabel();
        name = new JTextField();
        numberOfBitsLabel = new JLabel();
        numberOfBits = new JTextField();
        sideLabel = new JLabel();
        side = new JTextField();
        fixedLabel = new JLabel();
        // The entries are created in the order that the index mapping in update() and the Ok
        // handler expects; reordering them would change which setter each entry calls.
        fixed = new JComboBox(new String[] {"", "GND", "VCC"});
        okButton = new JButton();

        // Closing through the frame disposes the dialog; the Ok button only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        portPanel.setBorder(BorderFactory.createTitledBorder("Port"));

        nameLabel.setFont(new Font("Lucida Grande", 1, 13));
        nameLabel.setText("Name");
        // Name, width and side are display-only; the Fixed combo is the one control whose value is
        // applied.
        name.setEditable(false);

        numberOfBitsLabel.setFont(new Font("Lucida Grande", 1, 13));
        numberOfBitsLabel.setText("Number of Bits");
        numberOfBits.setEditable(false);

        sideLabel.setFont(new Font("Lucida Grande", 1, 13));
        sideLabel.setText("Side");
        side.setEditable(false);

        fixedLabel.setFont(new Font("Lucida Grande", 1, 13));
        fixedLabel.setText("Fixed");

        GroupLayout portPanelLayout = new GroupLayout(portPanel);
        portPanel.setLayout(portPanelLayout);
        // Labels form the left column, and the fields form a right column that takes the extra
        // width, each field with a preferred width of 100 pixels.
        portPanelLayout.setHorizontalGroup(
            portPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(portPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(portPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(nameLabel)
                    .add(numberOfBitsLabel)
                    .add(sideLabel)
                    .add(fixedLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(portPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(name, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                    .add(numberOfBits, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                    .add(side, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                    .add(fixed, 0, 100, Short.MAX_VALUE))
                .addContainerGap())
        );
        portPanelLayout.setVerticalGroup(
            portPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(portPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(portPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(nameLabel)
                    .add(name, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(portPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(numberOfBitsLabel)
                    .add(numberOfBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(portPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(sideLabel)
                    .add(side, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(portPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(fixedLabel)
                    .add(fixed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        okButton.setText("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The Ok button is aligned to the trailing edge, under the port panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(portPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(okButton))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(portPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(okButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void okButtonActionPerformed(ActionEvent evt)
    {
        SPort port = (SPort) getElement();
        // A disabled combo means the port is not an input port, so no setter runs and the port's
        // fixed state is left as it was.
        if (fixed.isEnabled()) {
            switch (fixed.getSelectedIndex()) {
                case 0: port.setPortFree(); break;
                case 1: port.setPort2Gnd(); break;
                // Index 2, VCC, falls to the default branch.
                default: port.setPort2Vcc(); break;
            }
        }
        // The dialog is hidden, not disposed, whether or not a setter ran.
        setVisible(false);
    }
}
