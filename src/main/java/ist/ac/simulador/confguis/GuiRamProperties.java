/*
 * A Swing dialog that edits a memory module's name, address width and data width, and lists the
 * module's ports. The constructor builds the widgets and fills both width combo boxes with the
 * values 1 to SElement.MAX_WORD_SIZE. update() reads the element returned by getElement() and
 * loads its name, port names and current widths into the controls, so it has to run after an
 * element is set and before the dialog is shown. Ok writes the edited values back to the element
 * and hides the dialog, Cancel only hides it, and clicking a port name opens that port's own
 * configuration window.
 */
package ist.ac.simulador.confguis;

import ist.ac.simulador.modules.IMemDefinition;
import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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
import org.jdesktop.layout.LayoutStyle;

@SuppressWarnings("serial")
public class GuiRamProperties extends ConfigGui {

	private JPanel bottomPanel;
	private JButton cancelButton;
	private JPanel modulePanel;
	private JTextField name;
	private JLabel nameLabel;
	/**
	 * Items are Integer widths, and the selected index is always the width minus one; update() and
	 * okButtonActionPerformed both depend on that mapping.
	 */
	private JComboBox numberOfAddressBits;
	private JLabel numberOfAddressBitsLabel;
	private JComboBox numberOfDataBits;
	private JLabel numberOfDataBitsLabel;
	private JButton okButton;
	/**
	 * Holds plain String port names in the order returned by getPorts(); portsListMouseClicked
	 * maps a clicked name back to its port by comparing names.
	 */
	private JList portsList;
	private JPanel portsPanel;
	private JScrollPane portsScrollPanel;

	/** Creates new form GuiRamProperties */
	public GuiRamProperties() {
		super();
		initComponents();
		// bits[i] = i + 1, so index 0 holds width 1 and index MAX_WORD_SIZE - 1 holds width
		// MAX_WORD_SIZE; for example, a stored width of 8 sits at index 7.
		Integer[] bits = new Integer[SElement.MAX_WORD_SIZE];
		for (int i = 0; i != SElement.MAX_WORD_SIZE; i++) {
			bits[i] = new Integer(i + 1);
		}
		// Both combo boxes are built from the same width array, so address and data widths share
		// the range 1..MAX_WORD_SIZE.
		numberOfAddressBits.setModel(new DefaultComboBoxModel<Object>(bits));
		numberOfDataBits.setModel(new DefaultComboBoxModel<Object>(bits));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ist.ac.simulador.confguis.ConfigGui#update()
	 */
	@Override
	public void update() {
		// The element must be both an SModule and, for the width calls below, an IMemDefinition;
		// otherwise a ClassCastException is thrown here or at the width lines.
		SModule sMod = (SModule) getElement();
		this.name.setText(sMod.getName());

		Object[] ports = sMod.getPorts();
		// Only names are copied into the list, so a module with no ports shows an empty list.
		String[] portsNames = new String[ports.length];
		int limit = ports.length;
		for (int i = 0; i != limit; i++) {
			portsNames[i] = ((SPort) ports[i]).getName();
		}
		portsList.setListData(portsNames);
		
		// Subtracting one turns the width into a combo index, so a width of 16 selects index 15. A
		// width of 0 gives index -1, which clears the selection. A width above MAX_WORD_SIZE gives
		// an index past the end, and setSelectedIndex rejects it with an IllegalArgumentException.
		numberOfAddressBits.setSelectedIndex(((IMemDefinition)sMod).getAddressBits() - 1);
		
		numberOfDataBits.setSelectedIndex(((IMemDefinition)sMod).getDataBits() - 1);
	}

	private void initComponents() {// GEN-BEGIN:initComponents
		modulePanel = new JPanel();
		name = new JTextField();
		nameLabel = new JLabel();
		numberOfAddressBitsLabel = new JLabel();
		numberOfAddressBits = new JComboBox();
		numberOfDataBitsLabel = new JLabel();
		numberOfDataBits = new JComboBox();
		portsPanel = new JPanel();
		portsScrollPanel = new JScrollPane();
		portsList = new JList();
		bottomPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		// Closing through the window frame disposes the dialog, while the Ok and Cancel handlers
		// only hide it with setVisible(false).
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		modulePanel.setBorder(BorderFactory.createTitledBorder("Module"));

		nameLabel.setFont(new java.awt.Font("Lucida Grande", 1, 13)); // NOI18N
		nameLabel.setText("Name");

		numberOfAddressBitsLabel.setFont(new java.awt.Font("Lucida Grande", 1,
				13)); // NOI18N
		numberOfAddressBitsLabel.setText("Number of Address Bits");

		numberOfAddressBits.setEnabled(true);

		numberOfDataBitsLabel.setFont(new java.awt.Font("Lucida Grande", 1, 13)); // NOI18N
		numberOfDataBitsLabel.setText("Number of Data Bits");

		numberOfDataBits.setEnabled(true);

		GroupLayout modulePanelLayout = new GroupLayout(modulePanel);
		modulePanel.setLayout(modulePanelLayout);
		modulePanelLayout.setHorizontalGroup(modulePanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(
						modulePanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(modulePanelLayout
										.createParallelGroup(
												GroupLayout.LEADING)
										.add(modulePanelLayout
												.createSequentialGroup()
												.add(numberOfDataBitsLabel)
												.addPreferredGap(
														LayoutStyle.RELATED,
														30,
														Short.MAX_VALUE)
												.add(numberOfDataBits,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
										.add(modulePanelLayout
												.createSequentialGroup()
												.add(nameLabel)
												.addPreferredGap(
														LayoutStyle.RELATED)
												.add(name,
														GroupLayout.DEFAULT_SIZE,
														162, Short.MAX_VALUE)
												.addPreferredGap(
														LayoutStyle.RELATED))
										.add(modulePanelLayout
												.createSequentialGroup()
												.add(numberOfAddressBitsLabel)
												.addPreferredGap(
														LayoutStyle.RELATED)
												.add(numberOfAddressBits,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)))
								.addContainerGap()));
		modulePanelLayout
				.setVerticalGroup(modulePanelLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(modulePanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(modulePanelLayout
										.createParallelGroup(
												GroupLayout.BASELINE)
										.add(nameLabel)
										.add(name, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(modulePanelLayout
										.createParallelGroup(
												GroupLayout.BASELINE)
										.add(numberOfAddressBitsLabel)
										.add(numberOfAddressBits,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(modulePanelLayout
										.createParallelGroup(
												GroupLayout.BASELINE)
										.add(numberOfDataBitsLabel)
										.add(numberOfDataBits,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap(
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));

		portsPanel.setBorder(BorderFactory.createTitledBorder("Ports"));

		// A click listener is used rather than a selection listener, so clicking an already
		// selected port opens its window again.
		portsList.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				portsListMouseClicked(evt);
			}
		});
		portsScrollPanel.setViewportView(portsList);

		GroupLayout portsPanelLayout = new GroupLayout(portsPanel);
		portsPanel.setLayout(portsPanelLayout);
		portsPanelLayout.setHorizontalGroup(portsPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						portsScrollPanel, GroupLayout.DEFAULT_SIZE, 248,
						Short.MAX_VALUE));
		// The ports area keeps a fixed preferred height of 81, so modules with many ports scroll
		// inside portsScrollPanel instead of growing the dialog.
		portsPanelLayout.setVerticalGroup(portsPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(portsScrollPanel,
						GroupLayout.PREFERRED_SIZE, 81,
						GroupLayout.PREFERRED_SIZE));

		okButton.setText("Ok");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		bottomPanelLayout.setHorizontalGroup(bottomPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						bottomPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(cancelButton)
								.addPreferredGap(LayoutStyle.RELATED, 76,
										Short.MAX_VALUE).add(okButton)
								.addContainerGap()));
		bottomPanelLayout.setVerticalGroup(bottomPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						bottomPanelLayout.createParallelGroup(
								GroupLayout.BASELINE).add(cancelButton).add(
								okButton)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(modulePanel, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.add(portsPanel, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.add(bottomPanel, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addContainerGap(GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(modulePanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(portsPanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(bottomPanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addContainerGap()));

		// Sizes the dialog to the preferred sizes set up in the layouts above; until this runs,
		// the window has no useful size.
		pack();
	}// GEN-END:initComponents

	private void cancelButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_cancelButtonActionPerformed
		// Nothing is written to the element, so any edits are dropped; the next update() reloads
		// the stored values into the fields.
		setVisible(false);
	}// GEN-LAST:event_cancelButtonActionPerformed

	private void okButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_okButtonActionPerformed
		// An empty name is refused with a beep and the dialog stays open with nothing written.
		// Only the length is checked, so a name made only of spaces is accepted.
		if (name.getText().length() == 0) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// The name is written first. The two width setters then take the Integer items currently
		// selected, which are the actual widths and not the combo indices.
		getElement().setName(name.getText());


		((IMemDefinition) getElement()).setAddressBits((Integer) numberOfAddressBits.getSelectedItem());
		((IMemDefinition) getElement()).setDataBits((Integer) numberOfDataBits.getSelectedItem());

		setVisible(false);
	}// GEN-LAST:event_okButtonActionPerformed

	private void portsListMouseClicked(MouseEvent evt) {// GEN-FIRST:event_portsListMouseClicked
		// Ports are fetched again from the element on every click rather than cached, so the
		// lookup uses the module's current ports.
		Object[] ports = ((SModule) getElement()).getPorts();
		// When nothing is selected, this is null and no port name matches it, so no window opens.
		String selectedPortName = (String) portsList.getSelectedValue();
		for (int i = 0; i != ports.length; i++) {
			// Every port whose name matches is opened, so two ports sharing a name would both show
			// their configuration windows.
			if (((SPort) ports[i]).getName().equals(selectedPortName)) {
				((SPort) ports[i]).getConfigGui().setVisible(true);
			}
		}
	}// GEN-LAST:event_portsListMouseClicked

}
