/*
 * Shows the bits of a ModuleLeds element as a row of LED icons, one per bit of the element's word
 * size, with the highest bit on the left. Each LED is a radio button whose selected, plain and
 * disabled icons stand for a 1, a 0 and the Z state. update drives them from a value and a mask
 * that marks which bits are valid. init builds the LED row when setBaseElement is called; update,
 * clearLeds and the color setters then loop over that row. Icon colors are kept as names and
 * turned into image paths by getColor.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModuleLeds;
import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SModule;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;

public class GuiLeds extends Gui {

    /** Creates new form Leds */
    public GuiLeds() {
        super(ModuleLeds.class);
        initComponents();
    }

    @Override
    public void setBaseElement(SElement element) throws GException {
        // init reads the word size of the new element, so the superclass must store the element
        // first.
        super.setBaseElement(element);
        init();
    }

    public void init() {
        // The word size sets the number of LEDs; the cast to SModule gives access to getWordSize.
        int numberOfLeds = ((SModule) getBaseElement()).getWordSize();

        // Removes the LEDs of any earlier element so a second call to init does not add a second
        // row.
        panel.removeAll();

        ledPanels = new LedPanel[numberOfLeds];

        // Index 1 of getColor's result is the resource path of the icon image.
        ImageIcon lowIcon = new ImageIcon(getClass().getResource(getColor(lowColor)[1])),
                highIcon = new ImageIcon(getClass().getResource(getColor(highColor)[1])),
                zIcon = new ImageIcon(getClass().getResource(getColor(zColor)[1]));

        // Adding from the top index down puts bit numberOfLeds-1 first in panel and bit 0 last;
        // with 4 LEDs the labels read 3 2 1 0.
        for (int i = numberOfLeds - 1; i != -1; --i) {
            ledPanels[i] = new LedPanel();
            JRadioButton led = ledPanels[i].getLed();

            ledPanels[i].getLabel().setText(Integer.toString(i));

            // The disabled icon marks Z, the plain icon marks 0 and the selected icon marks 1.
            led.setDisabledIcon(zIcon);
            led.setIcon(lowIcon);
            led.setSelectedIcon(highIcon);

            // Every LED starts disabled, so it is shown as Z.
            led.setEnabled(false);
            led.setSelected(false);

            panel.add(ledPanels[i]);
        }

        pack();
    }

    public void update(int value, int mask) {
        // A whole-word Z shows every LED as Z, whatever the mask.
        if (value == SElement.Z) {
            clearLeds();
        } else {
            // Walks the bits from 0 upward, shifting value and mask right on each step; a mask bit
            // of 0 shows the LED as Z and leaves its selection alone. With 4 LEDs, value 0b0101
            // and mask 0b0111, bits 0 and 2 show 1, bit 1 shows 0 and bit 3 shows Z.
            for (int i = 0, limit = ledPanels.length; i != limit; ++i) {
                int ledValue = value & 0x01;
                JRadioButton led = ledPanels[i].getLed();

                if ((mask & 0x01) == 0) {
                    led.setEnabled(false);
                } else {
                    led.setEnabled(true);
                    if (ledValue == 1) {
                        led.setSelected(true);
                    } else {
                        led.setSelected(false);
                    }
                }

                value >>= 1;
                mask >>= 1;
            }
        }
    }

    @Override
    public void reset() {
        clearLeds();
        // Hides the window as well as clearing the LEDs.
        setVisible(false);
    }

    private String[] getColor(String color) {
        // Returns {name, path}: the name is stored back in a color field and the path is passed to
        // getResource. An unknown name prints an error and yields null.
        String c[] = {null, "/images/"};

        if (color.equals("Red")) {
            c[1] += "dot_red.png";
        } else if (color.equals("Green")) {
            c[1] += "dot_green.png";
        } else if (color.equals("Yellow")) {
            c[1] += "dot_yellow.png";
        } else if (color.equals("Grey")) {
            c[1] += "dot_grey.png";
        } else if (color.equals("Black")) {
            c[1] += "dot_black.png";
        } else {
            System.err.println("Erro: Cor " + color + " n\u00e3o existe.");
            return null;
        }

        c[0] = color;

        return c;
    }

    public void setHighColor(String highColor) {
        // If the color is unchanged, the icons are not reloaded. An unknown name leaves the old
        // color in place; otherwise every LED gets a new selected icon.
        if (this.highColor.equals(highColor)) {
            return;
        }

        String color[] = getColor(highColor);

        if (color != null) {
            this.highColor = color[0];
            for (int i = 0, limit = ledPanels.length; i != limit; ++i) {
                ledPanels[i].getLed().setSelectedIcon(new ImageIcon(getClass().getResource(color[1])));
            }
        }
    }

    public String getHighColor() {
        return highColor;
    }

    public void setLowColor(String lowColor) {
        // Works like setHighColor, but replaces the plain icon that shows a 0.
        if (this.lowColor.equals(lowColor)) {
            return;
        }

        String color[] = getColor(lowColor);

        if (color != null) {
            this.lowColor = color[0];
            for (int i = 0, limit = ledPanels.length; i != limit; ++i) {
                ledPanels[i].getLed().setIcon(new ImageIcon(getClass().getResource(color[1])));
            }
        }
    }

    public String getLowColor() {
        return lowColor;
    }

    public void setZColor(String zColor) {
        // Works like setHighColor, but replaces the disabled icon that shows Z.
        if (this.zColor.equals(zColor)) {
            return;
        }

        String color[] = getColor(zColor);

        if (color != null) {
            this.zColor = color[0];
            for (int i = 0, limit = ledPanels.length; i != limit; ++i) {
                ledPanels[i].getLed().setDisabledIcon(new ImageIcon(getClass().getResource(color[1])));
            }
        }
    }

    public String getZColor() {
        return zColor;
    }

    /**
     * One LED cell: an index label fixed at 26 pixels wide above a borderless radio button.
     */
    private class LedPanel extends JPanel {

        private JRadioButton led;
        private JLabel label;

        public LedPanel() {
            label = new JLabel();
            led = new JRadioButton();

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setText("0");
            label.setMaximumSize(new Dimension(26, 16));
            label.setMinimumSize(new Dimension(26, 16));
            label.setPreferredSize(new Dimension(26, 16));
            add(label);

            led.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            led.setHorizontalAlignment(SwingConstants.CENTER);
            led.setMargin(new Insets(0, 0, 0, 0));
            led.setMaximumSize(new Dimension(26, 18));
            led.setMinimumSize(new Dimension(26, 18));
            led.setPreferredSize(new Dimension(26, 18));
            add(led);

            // Swapping the toggle model for DefaultButtonModel means a click does not flip the
            // selected state, so only update changes what the LED shows; with focus turned off,
            // the LED also takes no keyboard input.
            led.setModel(new DefaultButtonModel());
            led.setFocusPainted(false);
            led.setFocusable(false);
            led.setRequestFocusEnabled(false);
            led.setVerifyInputWhenFocusTarget(false);

            led.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent evt) {
                    ledMousePressed(evt);
                }
            });
        }

        public JRadioButton getLed() {
            return led;
        }

        public JLabel getLabel() {
            return label;
        }

        /**
         * While the mouse is held on an enabled LED, the pressed icon is set to the icon it
         * already shows, so a click does not change its look.
         */
        private void ledMousePressed(MouseEvent evt) {
            if (led.isEnabled()) {
                if (led.isSelected()) {
                    led.setPressedIcon(led.getSelectedIcon());
                } else {
                    led.setPressedIcon(led.getIcon());
                }
            }
        }
    }

    /**
     * Shows every LED as Z.
     */
    private void clearLeds() {
        for (int i = 0, limit = ledPanels.length; i != limit; ++i) {
            ledPanels[i].getLed().setEnabled(false);
            ledPanels[i].getLed().setSelected(false);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // The content pane layout holds only panel and stretches it both ways from a 30 by 44
        // default; init later fills panel with LED cells.
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jRadioButton1 = new JRadioButton();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        panel = new JPanel();

        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("0");
        jLabel1.setMaximumSize(new Dimension(30, 16));
        jLabel1.setMinimumSize(new Dimension(30, 16));
        jLabel1.setPreferredSize(new Dimension(30, 16));
        jPanel1.add(jLabel1);

        jRadioButton1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButton1.setHorizontalAlignment(SwingConstants.CENTER);
        jRadioButton1.setMargin(new Insets(0, 0, 0, 0));
        jRadioButton1.setMaximumSize(new Dimension(30, 18));
        jRadioButton1.setMinimumSize(new Dimension(30, 18));
        jRadioButton1.setPreferredSize(new Dimension(30, 18));
        jPanel1.add(jRadioButton1);

        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));

        jLabel2.setText("Index:");
        jPanel2.add(jLabel2);

        jLabel3.setText("Bit:");
        jPanel2.add(jLabel3);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(panel, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(panel, GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE));

        pack();
    }

    /**
     * Each default must be a name getColor accepts: Red, Green, Yellow, Grey or Black.
     */
    private String highColor = "Red";
    private String lowColor = "Black";
    private String zColor = "Grey";
    /**
     * Stays null until init runs.
     */
    private LedPanel[] ledPanels = null;
    // Variables declaration - do not modify
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JRadioButton jRadioButton1;
    private JPanel panel;
    // End of variables declaration
}
