package ist.ac.simulador.guis;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModulePushButtons;
import ist.ac.simulador.nucleo.SElement;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;

/**
 * Window of a ModulePushButtons: one momentary button per bit, the most significant on the left.
 * Pressing a button sets its bit in the module value; releasing it clears the bit.
 */
public class GuiPushButtons extends Gui {

    /** Creates new form GuiPushButtons */
    public GuiPushButtons() {
        super(ModulePushButtons.class);
        initComponents();
    }

    @Override
    public void setBaseElement(SElement element) throws GException {
        // The module calls this again after every word-size change, so the buttons are rebuilt.
        super.setBaseElement(element);
        // init reads the word size, so it has to come after super.setBaseElement has set element.
        init();
    }

    /**
     * Rebuilds one button per bit of the module word. Adding from the highest index puts the
     * most significant bit on the left.
     */
    private void init() {
        // The old buttons go first, so a smaller word leaves no stale ones behind.
        panel.removeAll();
        if (element != null) {
            for (int i = ((ModulePushButtons) element).getWordSize() - 1; i >= 0; --i) {
                panel.add(new ButtonPanel(i));
            }
        }
        // The window is not resizable, so pack is what fits it to the new number of buttons.
        pack();
    }

    /**
     * Index label over a momentary button for one bit.
     */
    private class ButtonPanel extends JPanel {

        public ButtonPanel(final int bit) {
            JLabel label = new JLabel(Integer.toString(bit));
            JButton button = new JButton();

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setAlignmentX(CENTER_ALIGNMENT);
            // The label and button sizes are fixed, so every column has the same width and each
            // label stays over its button.
            label.setMaximumSize(new Dimension(26, 16));
            label.setMinimumSize(new Dimension(26, 16));
            label.setPreferredSize(new Dimension(26, 16));
            add(label);

            button.setAlignmentX(CENTER_ALIGNMENT);
            button.setMargin(new Insets(0, 0, 0, 0));
            button.setMaximumSize(new Dimension(22, 22));
            button.setMinimumSize(new Dimension(22, 22));
            button.setPreferredSize(new Dimension(22, 22));
            // Without focus the keyboard cannot press the button, so bits change only through the
            // mouse listener below.
            button.setFocusable(false);
            // Press and release rather than an action listener: the bit is 1 only while the
            // button is held down.
            button.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent evt) {
                    ModulePushButtons buttons = (ModulePushButtons) element;
                    // Reads the value and writes it back, so bits of other buttons held down stay
                    // set.
                    buttons.setValue(buttons.getValue() | (1 << bit));
                }

                public void mouseReleased(MouseEvent evt) {
                    ModulePushButtons buttons = (ModulePushButtons) element;
                    // Clears only this bit. AWT delivers the release to the button that took the
                    // press, even if the pointer has left it.
                    buttons.setValue(buttons.getValue() & ~(1 << bit));
                }
            });
            add(button);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        panel = new JPanel();

        setResizable(false);

        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(panel, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(panel, GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Opens the window of an 8-bit module.
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        ((Gui) new ModulePushButtons("", "8@1").getGUI()).setVisible(true);
    }

    // Variables declaration - do not modify
    private JPanel panel;
    // End of variables declaration
}
