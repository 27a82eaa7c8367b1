/*
 * Builds a Swing window that shows a module's name, word size and port names, and on Ok writes the
 * name and the chosen word size back to the module. ConfigGui.setVisible(true) gives any port
 * lacking one a configuration window and then calls update(), so the form is reloaded from the
 * module each time it is shown. The combo index is always the word size minus one, which ties what
 * update() selects to what okButtonActionPerformed reads. Clicking a port name opens that port's
 * window, and Cancel hides this one and drops the edits.
 */
package ist.ac.simulador.confguis;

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
 * Properties dialog of a plain module (adder, tri-state buffer, counter, push buttons, gates): edits
 * its name and word size and lists its ports. Each user overrides setWordSize to resize its ports.
 */
public class GuiModuleProperties
    extends ConfigGui
{
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JPanel modulePanel;
    private JTextField name;
    private JLabel nameLabel;
    private JComboBox numberOfBits;
    private JLabel numberOfBitsLabel;
    private JButton okButton;
    private JList portsList;
    private JPanel portsPanel;
    private JScrollPane portsScrollPanel;

    public GuiModuleProperties()
    {
        // The combo is created empty here and gets its entries in the lines below.
        initComponents();
        // The entries run from 1 to MAX_WORD_SIZE, so index i holds the word size i + 1.
        Integer[] bits = new Integer[SElement.MAX_WORD_SIZE];
        for (int i = 0; i != SElement.MAX_WORD_SIZE; i++) {
            bits[i] = new Integer(i + 1);
        }
        numberOfBits.setModel(new DefaultComboBoxModel<>(bits));
    }

    @Override
    public void update()
    {
        // Runs from ConfigGui.setVisible(true); the element must be an SModule, or the cast throws
        // ClassCastException.
        SModule sMod = (SModule) getElement();
        name.setText(sMod.getName());
        Object[] ports = sMod.getPorts();
        String[] portsNames = new String[ports.length];
        for (int i = 0; i != ports.length; i++) {
            portsNames[i] = ((SPort) ports[i]).getName();
        }
        // setListData replaces the whole list, so names from an earlier showing do not linger, and
        // a change in the ports shows up at the next showing.
        portsList.setListData(portsNames);
        // A word size outside 1..MAX_WORD_SIZE has no entry; JComboBox rejects the index.
        numberOfBits.setSelectedIndex(sMod.getWordSize() - 1);
    }

    private void initComponents()
    {
        modulePanel = new JPanel();
        name = new JTextField();
        nameLabel = new JLabel();
        numberOfBitsLabel = new JLabel();
        numberOfBits = new JComboBox<>();
        bottomPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        portsPanel = new JPanel();
        portsScrollPanel = new JScrollPane();
        portsList = new JList<>();

        // Closing through the window frame disposes the window, while Ok and Cancel only hide it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        modulePanel.setBorder(BorderFactory.createTitledBorder("Module"));

        // Style 1 is Font.BOLD, so both labels are bold at 13 points.
        nameLabel.setFont(new Font("Lucida Grande", 1, 13));
        nameLabel.setText("Name");

        numberOfBitsLabel.setFont(new Font("Lucida Grande", 1, 13));
        numberOfBitsLabel.setText("Number of Bits");

        GroupLayout modulePanelLayout = new GroupLayout(modulePanel);
        modulePanel.setLayout(modulePanelLayout);
        // The name field starts at 133 pixels and can stretch, the combo keeps its preferred size,
        // and a fixed 18-pixel gap ends both rows.
        modulePanelLayout.setHorizontalGroup(
            modulePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(modulePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(modulePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(nameLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(name, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE))
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(numberOfBitsLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(numberOfBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .add(18, 18, 18))
        );
        // Name and number of bits form two rows, each aligned on its text baseline.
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
        // widens with the panel.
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

        // The handler reads the list's selection rather than the click position, so a click on the
        // selected name reopens its window.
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
        // The scroll pane is fixed at 81 pixels high, so a longer port list scrolls inside it.
        portsPanelLayout.setVerticalGroup(
            portsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(portsScrollPanel, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(modulePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(portsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The gap above the button row can grow, which keeps the buttons at the bottom of a taller
        // window.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(modulePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(portsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pack sizes the window from the preferred sizes the layouts compute, so it must run after
        // them.
        pack();
    }

    private void portsListMouseClicked(MouseEvent evt)
    {
        // Ports are fetched when the click happens; those present at the last showing got a
        // configuration window from ConfigGui.setVisible.
        Object[] ports = ((SModule) getElement()).getPorts();
        // With nothing selected this is null and no port matches.
        String selectedPortName = (String) portsList.getSelectedValue();
        // The loop does not stop at a match, so every port with the selected name opens its
        // window.
        for (int i = 0; i != ports.length; i++) {
            if (((SPort) ports[i]).getName().equals(selectedPortName)) {
                ((SPort) ports[i]).getConfigGui().setVisible(true);
            }
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        // Only hides the window; nothing is written, and the next showing reloads every field
        // through update().
        setVisible(false);
    }

    private void okButtonActionPerformed(ActionEvent evt)
    {
        // An empty name beeps and keeps the window open with nothing written; a name made only of
        // spaces is accepted.
        if (name.getText().length() == 0) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // The name is stored first, then the word size from the selected entry: for example, index
        // 3 holds the Integer 4 and leads to setWordSize(4). syncWithGraphicalRepresentation then
        // reads the new name back from the element to label the editor figure.
        getElement().setName(name.getText());
        ((SModule) getElement()).setWordSize((Integer) numberOfBits.getSelectedItem());
        syncWithGraphicalRepresentation();
        setVisible(false);
    }
}
