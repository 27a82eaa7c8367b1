/*
 * Lets the user view and edit a real-time clock module's name and period, see its word size, and
 * open the settings window of any of its ports. update() fills the widgets from the element given
 * by getElement() and ends by calling updatePeriod(). updatePeriod() can also be called on its own
 * to refresh just the period text. The OK handler checks the name and the period, then writes the
 * name, word size and period back and hides the window; Cancel hides it and writes nothing. The
 * element must be set before update() or any handler runs, since they all read it through
 * getElement().
 */
package ist.ac.simulador.confguis;

import ist.ac.simulador.modules.ModuleRTClock;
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
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The element is cast to SModule for its name, ports and word size, and to ModuleRTClock for its
 * period, so it must be a ModuleRTClock that is also an SModule.
 */
public class GuiRTClockProperties
    extends ConfigGui
{
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JPanel modulePanel;
    private JTextField name;
    private JLabel nameLabel;
    /**
     * The constructor disables this box, so it only shows the word size. The OK handler still
     * writes its selection back, which stores again the value update() selected.
     */
    private JComboBox numberOfBits;
    private JLabel numberOfBitsLabel;
    private JButton okButton;
    /**
     * No formatter is set on this field, so its text is read back as a plain string and parsed
     * when OK is pressed; it shows 0 until updatePeriod() runs.
     */
    private JFormattedTextField period;
    private JLabel periodLabel;
    private JList portsList;
    private JPanel portsPanel;
    private JScrollPane portsScrollPanel;

    public GuiRTClockProperties()
    {
        initComponents();
        // The entries run from 1 to MAX_WORD_SIZE, so a word size n sits at index n-1.
        Integer[] bits = new Integer[SElement.MAX_WORD_SIZE];
        for (int i = 0; i != SElement.MAX_WORD_SIZE; i++) {
            bits[i] = new Integer(i + 1);
        }
        numberOfBits.setModel(new DefaultComboBoxModel<>(bits));
        // The box is disabled after its model is set, so the user cannot change the word size in
        // this window.
        numberOfBits.setEnabled(false);
    }

    @Override
    public void update()
    {
        SModule sMod = (SModule) getElement();
        name.setText(sMod.getName());
        Object[] ports = sMod.getPorts();
        String[] portsNames = new String[ports.length];
        int limit = ports.length;
        for (int i = 0; i != limit; i++) {
            portsNames[i] = ((SPort) ports[i]).getName();
        }
        portsList.setListData(portsNames);
        int bitNumber = sMod.getWordSize();
        // A word size above MAX_WORD_SIZE has no entry in the list. Instead of selecting one, the
        // code prints a message to standard error giving the limit, then ends the whole program.
        if (bitNumber > SElement.MAX_WORD_SIZE) {
            System.err.println("ERRO: O simulador apenas permite componentes com " + Integer.toString(SElement.MAX_WORD_SIZE) + " bits no máximo. A abortar Simulador.");
            // System.exit(0) stops the JVM with status 0, so nothing after this runs and the
            // window is never shown.
            System.exit(0);
        }
        // A word size n selects index n-1, so 16 bits selects index 15; a word size of 0 gives
        // index -1 and leaves nothing selected.
        numberOfBits.setSelectedIndex(bitNumber-1);
        updatePeriod();

    }

    /**
     * Reads the period from the element on each call and replaces the field text with its decimal
     * form, so a period of 250 shows 250. Any text the user typed without pressing OK is lost.
     */
    public void updatePeriod()
    {
        period.setText(Integer.toString(((ModuleRTClock) getElement()).getPeriod()));
    }

    /**
     * Builds a module panel with rows for the name, word size and period, a ports list and a row
     * with Cancel and OK. It stacks the module, ports and button panels in that order from top to
     * bottom, then packs the window to their preferred sizes.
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
        bottomPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        portsPanel = new JPanel();
        portsScrollPanel = new JScrollPane();
        portsList = new JList<>();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        modulePanel.setBorder(BorderFactory.createTitledBorder("Module"));

        nameLabel.setFont(new Font("Lucida Grande", 1, 13));
        nameLabel.setText("Name");

        numberOfBitsLabel.setFont(new Font("Lucida Grande", 1, 13));
        numberOfBitsLabel.setText("Number of Bits");

        periodLabel.setFont(new Font("Lucida Grande", 1, 13));
        periodLabel.setText("Period");

        // The right alignment and the starting text of 0 only matter until updatePeriod() replaces
        // the text.
        period.setHorizontalAlignment(JFormattedTextField.RIGHT);
        period.setText("0");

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
                        .add(name, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE))
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(periodLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(period, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE))
                    .add(modulePanelLayout.createSequentialGroup()
                        .add(numberOfBitsLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(numberOfBits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(29, Short.MAX_VALUE))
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
                .addPreferredGap(LayoutStyle.RELATED)
                .add(modulePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(periodLabel)
                    .add(period, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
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

        // Each click reopens the matching port's window, even a click on the row that is already
        // selected.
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

        pack();
    }

    /**
     * Looks up the ports by the selected name at click time and shows the window of every port
     * whose name matches. With no selection the name is null, so nothing matches and no window
     * opens.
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

    /**
     * Hides the window without writing, so the element keeps its values; the next update()
     * overwrites whatever was typed.
     */
    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        setVisible(false);
    }

    /**
     * Both checks run before any write, so an empty name or a bad period leaves the element
     * unchanged.
     */
    private void okButtonActionPerformed(ActionEvent evt)
    {
        // A name of any nonzero length passes, including one made only of spaces.
        if (name.getText().length() == 0) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // Values are written in order: name, then word size, then period. A period that is not a
        // whole number, such as "1.5", writes nothing: a beep sounds and the dialog stays open.
        int newPeriod;
        try {
            // Integer.parseInt accepts a leading sign, so -5 is stored as -5. An empty field, or
            // digits with spaces around them, throws and takes the beep path.
            newPeriod = Integer.parseInt(period.getText());
        } catch (NumberFormatException e) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // The word size written is the Integer shown in the disabled combo box, which update() set
        // from getWordSize(), so the user cannot change it here.
        getElement().setName(name.getText());
        ((SModule) getElement()).setWordSize((Integer) numberOfBits.getSelectedItem());
        ((ModuleRTClock) getElement()).setPeriod(newPeriod);
        setVisible(false);
    }

}
