/*
 * Builds a Swing window whose update() copies a clock module's name, port names, word size and
 * period into the form, and whose Ok button checks the name and the period before writing them
 * back. ConfigGui.setVisible(true) gives any port without one a configuration window and then
 * calls update(), so the form is reloaded every time it is shown. The period is read and written
 * only through getPeriod and setPeriod, so a subclass can redirect both without touching the form.
 * Clicking a port name opens that port's own window, and Cancel only hides this one.
 */
package ist.ac.simulador.confguis;

import ist.ac.simulador.modules.ModuleClock;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Properties dialog for a ModuleClock. It edits the name and the period, shows the word size,
 * and lists the module's ports. The period is read and written through getPeriod/setPeriod, which
 * GuiMUARTProperties overrides; the internal clock check box is shown only by that subclass.
 */
public class GuiClockProperties
    extends ConfigGui
{
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JPanel modulePanel;
    private JTextField name;
    private JLabel nameLabel;
    private JComboBox numberOfBits;
    /**
     * Protected so GuiMUARTProperties can show it and read its state; this class never reads it.
     */
    protected JCheckBox internalClock;
    private JLabel numberOfBitsLabel;
    private JButton okButton;
    /**
     * No formatter is installed, so the field acts as plain text that okButtonActionPerformed
     * parses itself.
     */
    private JFormattedTextField period;
    private JLabel periodLabel;
    private JList portsList;
    private JPanel portsPanel;
    private JScrollPane portsScrollPanel;

    public GuiClockProperties()
    {
        initComponents();
        // The combo holds the sizes 1 to MAX_WORD_SIZE in order, so index i holds i + 1; for
        // example, index 4 holds 5.
        Integer[] bits = new Integer[SElement.MAX_WORD_SIZE];
        for (int i = 0; i != SElement.MAX_WORD_SIZE; i++) {
            bits[i] = new Integer(i + 1);
        }
        numberOfBits.setModel(new DefaultComboBoxModel<>(bits));
        // The word size is only displayed here and OK does not write it back.
        numberOfBits.setEnabled(false);
    }

    @Override
    public void update()
    {
        // Runs from ConfigGui.setVisible(true) before the window appears; the element must be an
        // SModule here and a ModuleClock for getPeriod, or the casts throw ClassCastException.
        SModule sMod = (SModule) getElement();
        name.setText(sMod.getName());
        Object[] ports = sMod.getPorts();
        String[] portsNames = new String[ports.length];
        for (int i = 0; i != ports.length; i++) {
            portsNames[i] = ((SPort) ports[i]).getName();
        }
        portsList.setListData(portsNames);
        // The index is the word size minus one, so an 8-bit module selects index 7, which holds
        // the entry 8.
        numberOfBits.setSelectedIndex(sMod.getWordSize() - 1);
        // Goes through the getPeriod hook, so an override decides where the shown value comes
        // from.
        updatePeriod();
    }

    /**
     * Refreshes the period field; the module calls it whenever its period changes.
     */
    public void updatePeriod()
    {
        // Integer.toString writes plain decimal with a leading minus for negatives, e.g. -1
        // becomes "-1", which Integer.parseInt in okButtonActionPerformed reads back unchanged.
        period.setText(Integer.toString(getPeriod()));
    }

    /**
     * Hook that GuiMUARTProperties overrides; the cast fails if the element is not a ModuleClock.
     */
    protected int getPeriod()
    {
        return ((ModuleClock) getElement()).getPeriod();
    }

    /**
     * Hook called only after the text has parsed; no range check is made here, so zero or a
     * negative number reaches ModuleClock.setPeriod exactly as typed.
     */
    protected void setPeriod(int newPeriod)
    {
        ((ModuleClock) getElement()).setPeriod(newPeriod);
    }

    /**
     * Creates the widgets, wires the buttons and the port list to the private handlers, stacks the
     * Module panel, the Ports panel and the button row from top to bottom, and packs the window.
     */
    private void initComponents()
    {
        modulePanel = new JPanel();
        name = new JTextField();
        nameLabel = new JLabel();
        numberOfBitsLabel = new JLabel();
        numberOfBits = new JComboBox<>();
        periodLabel = new JLabel();
        period = new JFormattedTextField();
        internalClock = new JCheckBox();
        bottomPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        portsPanel = new JPanel();
        portsScrollPanel = new JScrollPane();
        portsList = new JList<>();

        // Closing through the window frame disposes the window, while Ok and Cancel only hide it
        // with setVisible(false).
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        modulePanel.setBorder(BorderFactory.createTitledBorder("Module"));

        // Style 1 is Font.BOLD, so each label is bold at 13 points.
        nameLabel.setFont(new Font("Lucida Grande", 1, 13));
        nameLabel.setText("Name");

        numberOfBitsLabel.setFont(new Font("Lucida Grande", 1, 13));
        numberOfBitsLabel.setText("Number of Bits");

        periodLabel.setFont(new Font("Lucida Grande", 1, 13));
        periodLabel.setText("Period");

        period.setHorizontalAlignment(JFormattedTextField.RIGHT);
        // A placeholder until update() writes the module's period.
        period.setText("0");

        internalClock.setText("Internal Clock");
        // Hidden in this class; GuiMUARTProperties makes it visible and calls pack again.
        internalClock.setVisible(false);

        GroupLayout modulePanelLayout = new GroupLayout(modulePanel);
        modulePanel.setLayout(modulePanelLayout);
        // The name field is fixed at 122 pixels and the period field at 62, because minimum,
        // preferred and maximum are equal. The check box shares the period row, so showing it
        // needs no change to this layout. The trailing gap is at least 29 pixels and can grow.
        modulePanelLayout.setHorizontalGroup(
            modulePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(modulePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(modulePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(nameLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(name, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE))
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(periodLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(period, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(internalClock))
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(numberOfBitsLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(numberOfBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(29, Short.MAX_VALUE))
        );
        // The rows run name, number of bits, then period, and each row is aligned on its text
        // baseline.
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
                .addPreferredGap(LayoutStyle.RELATED)
                .add(modulePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(periodLabel)
                    .add(period, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(internalClock))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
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
        // Cancel sits on the left and Ok on the right, with a gap of at least 48 pixels that
        // stretches as the panel widens.
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(cancelButton)
                .addPreferredGap(LayoutStyle.RELATED, 48, Short.MAX_VALUE)
                .add(okButton)
                .addContainerGap())
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(cancelButton)
                .add(okButton))
        );

        portsPanel.setBorder(BorderFactory.createTitledBorder("Ports"));

        // The handler acts on the current selection rather than on the click position, so clicking
        // the already selected name opens its window again.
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
            .add(portsScrollPanel, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
        );
        // The scroll pane is fixed at 38 pixels high, so a longer port list scrolls inside it.
        portsPanelLayout.setVerticalGroup(
            portsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(portsScrollPanel, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(portsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(modulePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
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

        // pack has to follow the layout setup, because it sizes the window from the preferred
        // sizes that the layouts compute.
        pack();
    }

    private void portsListMouseClicked(MouseEvent evt)
    {
        // Ports are read from the module when the click happens; each port present when this
        // window was last shown was given a configuration window by ConfigGui.setVisible.
        Object[] ports = ((SModule) getElement()).getPorts();
        // With nothing selected this is null and no port matches.
        String selectedPortName = (String) portsList.getSelectedValue();
        // The loop does not stop at the first match, so ports that share a name each open their
        // window.
        for (int i = 0; i != ports.length; i++) {
            if (((SPort) ports[i]).getName().equals(selectedPortName)) {
                ((SPort) ports[i]).getConfigGui().setVisible(true);
            }
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        // Only hides the window; nothing typed is written, and the next showing runs update()
        // again, which replaces any edits with the module's values.
        setVisible(false);
    }

    private void okButtonActionPerformed(ActionEvent evt)
    {
        // An empty name is refused with a beep and nothing is applied.
        if (name.getText().length() == 0) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // The period must be a whole number; otherwise nothing is written, a beep sounds and the
        // dialog stays open.
        int newPeriod;
        try {
            // parseInt takes an optional sign but no spaces or decimals, so "10" and "-3" pass,
            // while " 10" and "2.5" beep.
            newPeriod = Integer.parseInt(period.getText());
        } catch (NumberFormatException e) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // Writing starts only after both checks pass, so a rejected period also leaves the name
        // unchanged. The name is set first because syncWithGraphicalRepresentation copies
        // getElement().getName() to the editor figure.
        getElement().setName(name.getText());
        syncWithGraphicalRepresentation();
        // Goes through the hook, so in GuiMUARTProperties the state of the check box also decides
        // the clock type.
        setPeriod(newPeriod);
        setVisible(false);
    }

}
