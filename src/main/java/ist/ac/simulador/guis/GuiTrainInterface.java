/*
 * Simulates a control panel in a Swing window: two text LCDs, eight LEDs, two sliders, eight push
 * buttons, eight toggle buttons, a sixteen-key hex pad and a five-key directional pad. The
 * constructor first calls initComponents, which builds and lays out every widget and attaches the
 * listeners. It then gathers the widgets into arrays and gives each button a one-bit value. Mouse
 * and action handlers keep the current input state in a few fields, and the public getters return
 * those fields as bit masks. The public setters and write methods turn integers and characters
 * into LED, LCD and slider changes.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModuleTrack;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The superclass receives the ModuleTrack class. The window methods used here (setResizable,
 * getContentPane, pack) come from Gui.
 */
public class GuiTrainInterface extends Gui{
    // constants
    private static int maxLcdLength = 40;

    // toggle buttons
    private TrainToggleButton[] toggleButtons;
    /**
     * Bit i is set while toggle button i is selected, so the mask stays in 0 to 255.
     * toggleButtonActionPerformed updates it on every click, and getToggleButtonsValue returns it.
     */
    private int toggleButtonsValue = 0;

    // push buttons
    private TrainPushButton[] pushButtons;
    /**
     * Placeholder that is never put on screen. Its value stays 0, so reading it means no push
     * button is held.
     */
    private TrainPushButton defaultPushButton = new TrainPushButton();
    /**
     * The one slot always holds either the push button currently held down or defaultPushButton.
     * The mouse press and release handlers swap it, and getPushButtonsValue reads it.
     */
    private TrainPushButton[] pressedPushButton = new TrainPushButton[1];

    // Leds
    private TrainLed[] leds;

    // buttonPad
    private TrainPushButton[] buttonPadButtons;
    /**
     * One-bit value of the pad key 0 to 7 being held, or 0 if none is. Key k gives 1 << k, so
     * holding key 5 gives 32.
     */
    private int buttonPadLowerByte = 0;
    /**
     * One-bit value of the pad key 8 to F being held, or 0 if none is. Key k gives 1 << (k - 8),
     * so holding key A (10) gives 4 and key F gives 128.
     */
    private int buttonPadUpperByte = 0;


    /**
     * Builds the window and sets up the input state. initComponents must run first, because every
     * array below is filled from fields it creates. The casts succeed because it creates Train
     * subclasses, even though the fields are declared with plain Swing types.
     */
    public GuiTrainInterface() {
        super(ModuleTrack.class);

        // initialize components
        initComponents();

        // organize toggle buttons
        toggleButtons = new TrainToggleButton[8];
        // Index i holds the toggle button labelled i. Its bit value and its bit position in
        // toggleButtonsValue both come from i.
        toggleButtons[0] = (TrainToggleButton) toggleButton0;
        toggleButtons[1] = (TrainToggleButton) toggleButton1;
        toggleButtons[2] = (TrainToggleButton) toggleButton2;
        toggleButtons[3] = (TrainToggleButton) toggleButton3;
        toggleButtons[4] = (TrainToggleButton) toggleButton4;
        toggleButtons[5] = (TrainToggleButton) toggleButton5;
        toggleButtons[6] = (TrainToggleButton) toggleButton6;
        toggleButtons[7] = (TrainToggleButton) toggleButton7;

        // organize push buttons
        pushButtons = new TrainPushButton[8];
        // Index i holds the push button labelled i. The value loop below depends on this order.
        pushButtons[0] = (TrainPushButton) pushButton0;
        pushButtons[1] = (TrainPushButton) pushButton1;
        pushButtons[2] = (TrainPushButton) pushButton2;
        pushButtons[3] = (TrainPushButton) pushButton3;
        pushButtons[4] = (TrainPushButton) pushButton4;
        pushButtons[5] = (TrainPushButton) pushButton5;
        pushButtons[6] = (TrainPushButton) pushButton6;
        pushButtons[7] = (TrainPushButton) pushButton7;

        // Index i holds the pad key whose label is the hex digit i. So indices 10 to 15 are keys A
        // to F, and the handlers' hex parsing of the label agrees with the index.
        buttonPadButtons = new TrainPushButton[16];
        buttonPadButtons[0] = (TrainPushButton) button0;
        buttonPadButtons[1] = (TrainPushButton) button1;
        buttonPadButtons[2] = (TrainPushButton) button2;
        buttonPadButtons[3] = (TrainPushButton) button3;
        buttonPadButtons[4] = (TrainPushButton) button4;
        buttonPadButtons[5] = (TrainPushButton) button5;
        buttonPadButtons[6] = (TrainPushButton) button6;
        buttonPadButtons[7] = (TrainPushButton) button7;
        buttonPadButtons[8] = (TrainPushButton) button8;
        buttonPadButtons[9] = (TrainPushButton) button9;
        buttonPadButtons[10] = (TrainPushButton) buttonA;
        buttonPadButtons[11] = (TrainPushButton) buttonB;
        buttonPadButtons[12] = (TrainPushButton) buttonC;
        buttonPadButtons[13] = (TrainPushButton) buttonD;
        buttonPadButtons[14] = (TrainPushButton) buttonE;
        buttonPadButtons[15] = (TrainPushButton) buttonF;

        // set bit values on the toggle, push and button pad buttons
        int buttonValue = 1;
        // The loop runs eight times, once per toggle button, and shifts buttonValue left on each
        // pass. Pass i gives 1 << i to toggle button i, push button i, pad key i and pad key i +
        // 8. For i = 3, toggle 3, push 3, pad key 3 and pad key B all get 8. The bound and the i +
        // 8 index rely on the arrays holding 8, 8 and 16 entries.
        for( int i=0; i!=toggleButtons.length ; ++i ){
            toggleButtons[i].setValue( buttonValue );
            pushButtons[i].setValue( buttonValue );
            buttonPadButtons[i].setValue( buttonValue );
            buttonPadButtons[i+8].setValue( buttonValue );
            buttonValue<<=1;
        }

        // organize leds
        leds = new TrainLed[8];
        // Index i is the LED driven by bit i in setLedsValue.
        leds[0] = (TrainLed) led0;
        leds[1] = (TrainLed) led1;
        leds[2] = (TrainLed) led2;
        leds[3] = (TrainLed) led3;
        leds[4] = (TrainLed) led4;
        leds[5] = (TrainLed) led5;
        leds[6] = (TrainLed) led6;
        leds[7] = (TrainLed) led7;

        // set the default pushButton pressed
        pressedPushButton[0] = defaultPushButton;
    }

    // clears the specified LCD - 0=top, 1=bottom
    public void clearLcd( int lcdNumber ){
        // Empties one LCD. Any number other than 0 or 1 only prints an error to standard error and
        // leaves both LCDs unchanged.
        switch( lcdNumber ){
            case 0:
                topLcd.setText( "" );
                break;

            case 1:
                bottomLcd.setText( "" );
                break;

            default:
                System.err.println( "Error: Invalid LCD number - " + lcdNumber + "." );
        }
    }

    // writes a character on a specified LCD - 0=top, 1=bottom
    public void writeCharOnLcd( int lcdNumber, char c ){
        // Keeps only codes 32 to 127 inclusive. Anything else is shown as '?', so a newline (10)
        // or a character above 127 takes one '?' cell.
        if( c < (char) 32 || c > (char) 127 ){
            c = '?';
        }

        String lcdText = null;

        // Both cases follow the same steps on a different field. An invalid LCD number prints an
        // error, and the character is discarded.
        switch( lcdNumber ){
            case 0: 
                // top lcd
                lcdText = topLcd.getText();

                // if the lcd has reached the maximal number of characters
                if( lcdText.length() == maxLcdLength ){
                    lcdText =  lcdText.substring(1);
                }

                // New characters go on the right end. Because the field is right-aligned, the
                // latest character always shows at the right edge.
                topLcd.setText( lcdText + c );
                break;

            case 1:
                // bottom lcd
                lcdText = bottomLcd.getText();

                // if the lcd has reached the maximal number of characters
                if( lcdText.length() == maxLcdLength ){
                    lcdText =  lcdText.substring(1);
                }

                bottomLcd.setText( lcdText + c );
                break;

            default:
                System.err.println( "Error: Invalid LCD number - " + lcdNumber + "." );
        }
    }

    // get the value of the push buttons
    public int getPushButtonsValue(){
        // Returns the one-bit value (1 to 128) of the push button held down right now. It returns
        // 0 through the placeholder when none is held. Only one push button is recorded at a time.
        return pressedPushButton[0].getValue();
    }

    // get the value of the toggle buttons
    public int getToggleButtonsValue(){        
        // Mask of all selected toggle buttons. With toggles 0 and 5 selected it returns 33.
        return toggleButtonsValue;
    }

    // sets the value of the Leds
    public void setLedsValue( int value ){
        // Bit i of value lights leds[i], and a clear bit turns it off. Only the low eight bits
        // matter. For example 5 (binary 101) lights LEDs 0 and 2 and turns the other six off.
        for( int i=0 ; i!=leds.length ; ++i ){
            leds[i].setOn( (value&1) == 1 );
            // Shifting moves the next bit into position 0 so that the test above can read it.
            value>>=1;
        }
    }

    // set the value of a slider
    public void setSliderValue( int slider, int value ){
        // Index 0 is the top slider, 1 the bottom slider, and any other index only prints an
        // error. Both sliders run from -3 to 3, and the default Swing slider model keeps a value
        // outside that range at the nearer end.
        switch( slider ){
            case 0:
                // top slider
                topSlider.setValue( value );
                break;

            case 1:
                // bottom slider
                bottomSlider.setValue( value );
                break;

            default:
                System.err.println( "Error: Trying to access a Slider that doesn't exist - " + slider + "." );
        }
    }

    // get the value of a slider
    public int getSliderValue( int slider ){
        // Returns a value from -3 to 3. An unknown index prints an error and returns 0, which is
        // the same value a centred slider gives.
        switch( slider ){
            case 0:
                // top slider
                return topSlider.getValue();

            case 1:
                // bottom slider
                return bottomSlider.getValue();

            default:
                System.err.println( "Error: Trying to access a Slider that doesn't exist - " + slider + "." );
                return 0;
        }
    }

    // get the DirectionalPad value
    public int getDirectionalPadValue(){
        // Reads the button models when called, so no listener or field tracks this pad. Keys are
        // checked in a fixed order, and the first one held decides the result: 1 up, 2 down, 4
        // left, 8 right, 16 OK, 0 none.
        if( upButton.getModel().isPressed() ) return 1;
        if( downButton.getModel().isPressed() ) return 2;
        if( leftButton.getModel().isPressed() ) return 4;
        if( rightButton.getModel().isPressed() ) return 8;
        if( okButton.getModel().isPressed() )  return 16;
        return 0;
    }

    // get the ButtonPadLowerByteValue
    public int getButtonPadLowerByteValue(){
        // Value kept by the pad press and release handlers for keys 0 to 7. It is 0 while none of
        // those keys is held.
        return buttonPadLowerByte;
    }

    /**
     * Value kept by the pad press and release handlers for keys 8 to F. It is 0 while none of
     * those keys is held.
     */
    public int getButtonPadUpperByteValue(){
        return buttonPadUpperByte;
    }

    
    // GUI Builder
    private void initComponents() {
        // Each widget is created here as its Train subclass where the constructor later casts it.
        // The push buttons and pad keys react to mouse press and release so that their value lasts
        // only while held. The toggle buttons react to action events, which come once per click
        // after the selection changes.
        pushButtonsPanel = new JPanel();
        pushButton7 = new TrainPushButton();
        pushButton6 = new TrainPushButton();
        pushButton5 = new TrainPushButton();
        pushButton4 = new TrainPushButton();
        pushButton3 = new TrainPushButton();
        pushButton2 = new TrainPushButton();
        pushButton1 = new TrainPushButton();
        pushButton0 = new TrainPushButton();
        toggleButtonsPanel = new JPanel();
        toggleButton7 = new TrainToggleButton();
        toggleButton6 = new TrainToggleButton();
        toggleButton5 = new TrainToggleButton();
        toggleButton4 = new TrainToggleButton();
        toggleButton3 = new TrainToggleButton();
        toggleButton2 = new TrainToggleButton();
        toggleButton1 = new TrainToggleButton();
        toggleButton0 = new TrainToggleButton();
        lcdPanel = new JPanel();
        topLcd = new JTextField();
        bottomLcd = new JTextField();
        topLcdLabel = new JLabel();
        bottomLcdLabel = new JLabel();
        sliderPanel = new JPanel();
        topSlider = new JSlider();
        bottomSlider = new JSlider();
        buttonPadPanel = new JPanel();
        button1 = new TrainPushButton();
        button2 = new TrainPushButton();
        button3 = new TrainPushButton();
        buttonF = new TrainPushButton();
        button4 = new TrainPushButton();
        button5 = new TrainPushButton();
        button6 = new TrainPushButton();
        buttonE = new TrainPushButton();
        button7 = new TrainPushButton();
        button8 = new TrainPushButton();
        button9 = new TrainPushButton();
        buttonD = new TrainPushButton();
        buttonA = new TrainPushButton();
        button0 = new TrainPushButton();
        buttonB = new TrainPushButton();
        buttonC = new TrainPushButton();
        directionalPadPanel = new JPanel();
        upButton = new JButton();
        okButton = new JButton();
        leftButton = new JButton();
        downButton = new JButton();
        rightButton = new JButton();
        ledPanel = new JPanel();
        led7 = new TrainLed();
        led6 = new TrainLed();
        led5 = new TrainLed();
        led4 = new TrainLed();
        led3 = new TrainLed();
        led2 = new TrainLed();
        led1 = new TrainLed();
        led0 = new TrainLed();

        // The window keeps the size that pack gives it at the end of this method.
        setResizable(false);
        pushButtonsPanel.setBorder(BorderFactory.createTitledBorder("Push Buttons"));
        pushButton7.setText("7");
        pushButton7.setMaximumSize(new Dimension(60, 29));
        pushButton7.setMinimumSize(new Dimension(60, 29));
        pushButton7.setPreferredSize(new Dimension(60, 29));
        // A press records this button as held and a release puts back the placeholder. The same
        // pair of handlers is attached to all eight push buttons.
        pushButton7.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                pushButtonMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                pushButtonMouseReleased(evt);
            }
        });

        // The panel keeps JPanel's default flow layout, and the buttons are added from 7 down to
        // 0. So the row reads 7 to 0 left to right, with the highest bit on the left.
        pushButtonsPanel.add(pushButton7);

        pushButton6.setText("6");
        pushButton6.setMaximumSize(new Dimension(60, 29));
        pushButton6.setMinimumSize(new Dimension(60, 29));
        pushButton6.setPreferredSize(new Dimension(60, 29));
        pushButton6.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                pushButtonMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                pushButtonMouseReleased(evt);
            }
        });

        pushButtonsPanel.add(pushButton6);

        pushButton5.setText("5");
        pushButton5.setMaximumSize(new Dimension(60, 29));
        pushButton5.setMinimumSize(new Dimension(60, 29));
        pushButton5.setPreferredSize(new Dimension(60, 29));
        pushButton5.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                pushButtonMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                pushButtonMouseReleased(evt);
            }
        });

        pushButtonsPanel.add(pushButton5);

        pushButton4.setText("4");
        pushButton4.setMaximumSize(new Dimension(60, 29));
        pushButton4.setMinimumSize(new Dimension(60, 29));
        pushButton4.setPreferredSize(new Dimension(60, 29));
        pushButton4.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                pushButtonMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                pushButtonMouseReleased(evt);
            }
        });

        pushButtonsPanel.add(pushButton4);

        pushButton3.setText("3");
        pushButton3.setMaximumSize(new Dimension(60, 29));
        pushButton3.setMinimumSize(new Dimension(60, 29));
        pushButton3.setPreferredSize(new Dimension(60, 29));
        pushButton3.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                pushButtonMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                pushButtonMouseReleased(evt);
            }
        });

        pushButtonsPanel.add(pushButton3);

        pushButton2.setText("2");
        pushButton2.setMaximumSize(new Dimension(60, 29));
        pushButton2.setMinimumSize(new Dimension(60, 29));
        pushButton2.setPreferredSize(new Dimension(60, 29));
        pushButton2.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                pushButtonMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                pushButtonMouseReleased(evt);
            }
        });

        pushButtonsPanel.add(pushButton2);

        pushButton1.setText("1");
        pushButton1.setMaximumSize(new Dimension(60, 29));
        pushButton1.setMinimumSize(new Dimension(60, 29));
        pushButton1.setPreferredSize(new Dimension(60, 29));
        pushButton1.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                pushButtonMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                pushButtonMouseReleased(evt);
            }
        });

        pushButtonsPanel.add(pushButton1);

        pushButton0.setText("0");
        pushButton0.setMaximumSize(new Dimension(60, 29));
        pushButton0.setMinimumSize(new Dimension(60, 29));
        pushButton0.setPreferredSize(new Dimension(60, 29));
        pushButton0.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                pushButtonMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                pushButtonMouseReleased(evt);
            }
        });

        pushButtonsPanel.add(pushButton0);

        toggleButtonsPanel.setBorder(BorderFactory.createTitledBorder("Toggle Buttons"));
        toggleButton7.setText("7");
        toggleButton7.setMaximumSize(new Dimension(60, 29));
        toggleButton7.setMinimumSize(new Dimension(60, 29));
        toggleButton7.setPreferredSize(new Dimension(60, 29));
        // Toggle buttons use action events, so the handler sees the selection state after the
        // click has flipped it.
        toggleButton7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleButtonActionPerformed(evt);
            }
        });

        // Added from 7 down to 0, like the push buttons, so the highest bit sits on the left.
        toggleButtonsPanel.add(toggleButton7);

        toggleButton6.setText("6");
        toggleButton6.setMaximumSize(new Dimension(60, 29));
        toggleButton6.setMinimumSize(new Dimension(60, 29));
        toggleButton6.setPreferredSize(new Dimension(60, 29));
        toggleButton6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleButtonActionPerformed(evt);
            }
        });

        toggleButtonsPanel.add(toggleButton6);

        toggleButton5.setText("5");
        toggleButton5.setMaximumSize(new Dimension(60, 29));
        toggleButton5.setMinimumSize(new Dimension(60, 29));
        toggleButton5.setPreferredSize(new Dimension(60, 29));
        toggleButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleButtonActionPerformed(evt);
            }
        });

        toggleButtonsPanel.add(toggleButton5);

        toggleButton4.setText("4");
        toggleButton4.setMaximumSize(new Dimension(60, 29));
        toggleButton4.setMinimumSize(new Dimension(60, 29));
        toggleButton4.setPreferredSize(new Dimension(60, 29));
        toggleButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleButtonActionPerformed(evt);
            }
        });

        toggleButtonsPanel.add(toggleButton4);

        toggleButton3.setText("3");
        toggleButton3.setMaximumSize(new Dimension(60, 29));
        toggleButton3.setMinimumSize(new Dimension(60, 29));
        toggleButton3.setPreferredSize(new Dimension(60, 29));
        toggleButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleButtonActionPerformed(evt);
            }
        });

        toggleButtonsPanel.add(toggleButton3);

        toggleButton2.setText("2");
        toggleButton2.setMaximumSize(new Dimension(60, 29));
        toggleButton2.setMinimumSize(new Dimension(60, 29));
        toggleButton2.setPreferredSize(new Dimension(60, 29));
        toggleButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleButtonActionPerformed(evt);
            }
        });

        toggleButtonsPanel.add(toggleButton2);

        toggleButton1.setText("1");
        toggleButton1.setMaximumSize(new Dimension(60, 29));
        toggleButton1.setMinimumSize(new Dimension(60, 29));
        toggleButton1.setPreferredSize(new Dimension(60, 29));
        toggleButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleButtonActionPerformed(evt);
            }
        });

        toggleButtonsPanel.add(toggleButton1);

        toggleButton0.setText("0");
        toggleButton0.setMaximumSize(new Dimension(60, 29));
        toggleButton0.setMinimumSize(new Dimension(60, 29));
        toggleButton0.setPreferredSize(new Dimension(60, 29));
        toggleButton0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleButtonActionPerformed(evt);
            }
        });

        toggleButtonsPanel.add(toggleButton0);

        lcdPanel.setBorder(BorderFactory.createTitledBorder(null, "LCDs"));
        // The LCDs are not editable, so only writeCharOnLcd and clearLcd change their text. Right
        // alignment keeps the newest character at the right edge.
        topLcd.setEditable(false);
        topLcd.setHorizontalAlignment(JTextField.RIGHT);
        bottomLcd.setEditable(false);
        bottomLcd.setHorizontalAlignment(JTextField.RIGHT);
        topLcdLabel.setText("Top:");
        bottomLcdLabel.setText("Bottom:");
        GroupLayout lcdPanelLayout = new GroupLayout(lcdPanel);
        lcdPanel.setLayout(lcdPanelLayout);
        lcdPanelLayout.setHorizontalGroup(
            lcdPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, lcdPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(lcdPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(topLcdLabel)
                    .add(bottomLcdLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lcdPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(bottomLcd, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
                    .add(topLcd, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE))
                .addContainerGap())
        );
        lcdPanelLayout.setVerticalGroup(
            lcdPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(lcdPanelLayout.createSequentialGroup()
                .add(lcdPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(topLcd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(topLcdLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lcdPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(bottomLcd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(bottomLcdLabel))
                .addContainerGap(15, Short.MAX_VALUE))
        );
        sliderPanel.setBorder(BorderFactory.createTitledBorder("Sliders"));
        // Each slider has the integer positions -3 to 3, with a labelled tick on every step and
        // snapping to ticks, and starts centred at 0. getSliderValue and setSliderValue assume
        // this range.
        topSlider.setFont(new Font("Arial", 0, 10));
        topSlider.setMajorTickSpacing(1);
        topSlider.setMaximum(3);
        topSlider.setMinimum(-3);
        topSlider.setMinorTickSpacing(1);
        topSlider.setPaintLabels(true);
        topSlider.setPaintTicks(true);
        topSlider.setSnapToTicks(true);
        topSlider.setValue(0);
        // The bottom slider gets the same font, range, ticks, snapping and starting value as the
        // top one.
        bottomSlider.setFont(new Font("Arial", 0, 10));
        bottomSlider.setMajorTickSpacing(1);
        bottomSlider.setMaximum(3);
        bottomSlider.setMinimum(-3);
        bottomSlider.setMinorTickSpacing(1);
        bottomSlider.setPaintLabels(true);
        bottomSlider.setPaintTicks(true);
        bottomSlider.setSnapToTicks(true);
        bottomSlider.setValue(0);
        GroupLayout sliderPanelLayout = new GroupLayout(sliderPanel);
        sliderPanel.setLayout(sliderPanelLayout);
        sliderPanelLayout.setHorizontalGroup(
            sliderPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(topSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(bottomSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        sliderPanelLayout.setVerticalGroup(
            sliderPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(sliderPanelLayout.createSequentialGroup()
                .add(topSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 36, Short.MAX_VALUE)
                .add(bottomSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(15, 15, 15))
        );
        buttonPadPanel.setBorder(BorderFactory.createTitledBorder("Button Pad"));
        // The pad keys get no bit value here; the constructor's loop assigns it. The handlers rely
        // on each key's text being a single hex digit, because they parse it to choose the lower
        // or upper byte.
        button1.setText("1");
        button1.setMargin(new Insets(2, 2, 2, 2));
        button1.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        button2.setText("2");
        button2.setMargin(new Insets(2, 2, 2, 2));
        button2.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        button3.setText("3");
        button3.setMargin(new Insets(2, 2, 2, 2));
        button3.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        buttonF.setText("F");
        buttonF.setMargin(new Insets(2, 2, 2, 2));
        buttonF.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        button4.setText("4");
        button4.setMargin(new Insets(2, 2, 2, 2));
        button4.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        button5.setText("5");
        button5.setMargin(new Insets(2, 2, 2, 2));
        button5.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        button6.setText("6");
        button6.setMargin(new Insets(2, 2, 2, 2));
        button6.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        buttonE.setText("E");
        buttonE.setMargin(new Insets(2, 2, 2, 2));
        buttonE.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        button7.setText("7");
        button7.setMargin(new Insets(2, 2, 2, 2));
        button7.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        button8.setText("8");
        button8.setMargin(new Insets(2, 2, 2, 2));
        button8.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        button9.setText("9");
        button9.setMargin(new Insets(2, 2, 2, 2));
        button9.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        buttonD.setText("D");
        buttonD.setMargin(new Insets(2, 2, 2, 2));
        buttonD.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        buttonA.setText("A");
        buttonA.setMargin(new Insets(2, 2, 2, 2));
        buttonA.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        button0.setText("0");
        button0.setMargin(new Insets(2, 2, 2, 2));
        button0.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        buttonB.setText("B");
        buttonB.setMargin(new Insets(2, 2, 2, 2));
        buttonB.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        buttonC.setText("C");
        buttonC.setMargin(new Insets(2, 2, 2, 2));
        buttonC.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                buttonPadMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                buttonPadMouseReleased(evt);
            }
        });

        // Sets the pad out as four rows: 1 2 3 F, 4 5 6 E, 7 8 9 D, A 0 B C. The screen position
        // does not affect a key's value, which comes from its array index.
        GroupLayout buttonPadPanelLayout = new GroupLayout(buttonPadPanel);
        buttonPadPanel.setLayout(buttonPadPanelLayout);
        buttonPadPanelLayout.setHorizontalGroup(
            buttonPadPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(buttonPadPanelLayout.createSequentialGroup()
                .add(button1, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(button2, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(button3, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonF, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE))
            .add(buttonPadPanelLayout.createSequentialGroup()
                .add(button4, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(button5, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(button6, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonE, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE))
            .add(buttonPadPanelLayout.createSequentialGroup()
                .add(button7, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(button8, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(button9, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonD, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE))
            .add(buttonPadPanelLayout.createSequentialGroup()
                .add(buttonA, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(button0, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonB, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonC, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE))
        );
        buttonPadPanelLayout.setVerticalGroup(
            buttonPadPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(buttonPadPanelLayout.createSequentialGroup()
                .add(buttonPadPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(button1)
                    .add(button2)
                    .add(button3)
                    .add(buttonF))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonPadPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(button4)
                    .add(button5)
                    .add(button6)
                    .add(buttonE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonPadPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(button7)
                    .add(button8)
                    .add(button9)
                    .add(buttonD))
                .addPreferredGap(LayoutStyle.RELATED, 30, Short.MAX_VALUE)
                .add(buttonPadPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(buttonA)
                    .add(button0)
                    .add(buttonB)
                    .add(buttonC))
                .addContainerGap())
        );
        directionalPadPanel.setBorder(BorderFactory.createTitledBorder("Directional Pad"));
        // Images are looked up on the class path. If a resource is missing, getResource returns
        // null, and building the icon from it throws, so the window is never constructed.
        upButton.setIcon(new ImageIcon(getClass().getResource("/images/trains/arrow-up.gif")));
        okButton.setText("OK");
        leftButton.setIcon(new ImageIcon(getClass().getResource("/images/trains/arrow-left.gif")));
        downButton.setIcon(new ImageIcon(getClass().getResource("/images/trains/arrow-down.gif")));
        rightButton.setIcon(new ImageIcon(getClass().getResource("/images/trains/arrow-right.gif")));
        GroupLayout directionalPadPanelLayout = new GroupLayout(directionalPadPanel);
        directionalPadPanel.setLayout(directionalPadPanelLayout);
        // The up, down and OK buttons share the middle column, between the left and right buttons.
        directionalPadPanelLayout.setHorizontalGroup(
            directionalPadPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(directionalPadPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(leftButton, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(directionalPadPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(downButton, GroupLayout.DEFAULT_SIZE, 55, Short.MAX_VALUE)
                    .add(upButton, GroupLayout.DEFAULT_SIZE, 55, Short.MAX_VALUE)
                    .add(okButton, 0, 0, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rightButton, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        directionalPadPanelLayout.setVerticalGroup(
            directionalPadPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(directionalPadPanelLayout.createSequentialGroup()
                .add(upButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(directionalPadPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(leftButton)
                    .add(okButton)
                    .add(rightButton))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(downButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Each LED shows the on image while enabled and the off image while disabled.
        // TrainLed.setOn switches only the enabled state, and every LED starts disabled, which
        // means off.
        ledPanel.setLayout(new GridBagLayout());
        led7.setIcon(new ImageIcon(getClass().getResource("/images/trains/led-on.gif")));
        led7.setDisabledIcon(new ImageIcon(getClass().getResource("/images/trains/led-off.gif")));
        led7.setEnabled(false);
        // The LEDs are added from 7 down to 0 with default grid-bag constraints, which place them
        // in one row. So led7 is leftmost, matching the bit order of the button rows.
        ledPanel.add(led7, new GridBagConstraints());
        led6.setIcon(new ImageIcon(getClass().getResource("/images/trains/led-on.gif")));
        led6.setDisabledIcon(new ImageIcon(getClass().getResource("/images/trains/led-off.gif")));
        led6.setEnabled(false);
        ledPanel.add(led6, new GridBagConstraints());
        led5.setIcon(new ImageIcon(getClass().getResource("/images/trains/led-on.gif")));
        led5.setDisabledIcon(new ImageIcon(getClass().getResource("/images/trains/led-off.gif")));
        led5.setEnabled(false);
        ledPanel.add(led5, new GridBagConstraints());
        led4.setIcon(new ImageIcon(getClass().getResource("/images/trains/led-on.gif")));
        led4.setDisabledIcon(new ImageIcon(getClass().getResource("/images/trains/led-off.gif")));
        led4.setEnabled(false);
        ledPanel.add(led4, new GridBagConstraints());
        led3.setIcon(new ImageIcon(getClass().getResource("/images/trains/led-on.gif")));
        led3.setDisabledIcon(new ImageIcon(getClass().getResource("/images/trains/led-off.gif")));
        led3.setEnabled(false);
        ledPanel.add(led3, new GridBagConstraints());
        led2.setIcon(new ImageIcon(getClass().getResource("/images/trains/led-on.gif")));
        led2.setDisabledIcon(new ImageIcon(getClass().getResource("/images/trains/led-off.gif")));
        led2.setEnabled(false);
        ledPanel.add(led2, new GridBagConstraints());
        led1.setIcon(new ImageIcon(getClass().getResource("/images/trains/led-on.gif")));
        led1.setDisabledIcon(new ImageIcon(getClass().getResource("/images/trains/led-off.gif")));
        led1.setEnabled(false);
        ledPanel.add(led1, new GridBagConstraints());
        led0.setIcon(new ImageIcon(getClass().getResource("/images/trains/led-on.gif")));
        led0.setDisabledIcon(new ImageIcon(getClass().getResource("/images/trains/led-off.gif")));
        led0.setEnabled(false);
        ledPanel.add(led0, new GridBagConstraints());
        // Top to bottom the window holds the LCDs, then the pad, the directional pad above the
        // LEDs and the sliders side by side, then the push button row, then the toggle button row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(toggleButtonsPanel, GroupLayout.DEFAULT_SIZE, 627, Short.MAX_VALUE)
                            .add(pushButtonsPanel, GroupLayout.DEFAULT_SIZE, 627, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(buttonPadPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(ledPanel, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                                    .add(directionalPadPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(sliderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .add(layout.createSequentialGroup()
                        .add(85, 85, 85)
                        .add(lcdPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lcdPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(sliderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(directionalPadPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(ledPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(buttonPadPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pushButtonsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(toggleButtonsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the window to its components' preferred sizes, and setResizable(false) keeps it at
        // that size.
        pack();
    }

    /**
     * Parses the key's label as hex to find which half it belongs to, then clears that whole half.
     * Releasing C (12) sets the upper byte to 0 whatever upper key was recorded.
     */
    private void buttonPadMouseReleased(MouseEvent evt) {
        TrainPushButton buttonPressed = (TrainPushButton) evt.getSource();

        if( Integer.parseInt( buttonPressed.getText(), 16 ) < 8 ){
            buttonPadLowerByte = 0;
        }else{
            buttonPadUpperByte = 0;
        }
    }
    
    /**
     * Keys 0 to 7 write the lower byte and keys 8 to F the upper byte. Pressing 7 gives a lower
     * byte of 128 and pressing 8 gives an upper byte of 1. A later press in the same half
     * overwrites the earlier value.
     */
    private void buttonPadMousePressed(MouseEvent evt) {
        TrainPushButton buttonPressed = (TrainPushButton) evt.getSource();

        if( Integer.parseInt( buttonPressed.getText(), 16 ) < 8 ){
            buttonPadLowerByte = buttonPressed.getValue();
        }else{
            buttonPadUpperByte = buttonPressed.getValue();
        }
    }

    /**
     * Runs once per click. Selecting sets the button's bit with OR and deselecting clears it with
     * AND NOT, so the other bits are untouched. With mask 1, selecting toggle 5 gives 33, and
     * deselecting it returns the mask to 1.
     */
    private void toggleButtonActionPerformed(ActionEvent evt) {
        TrainToggleButton toggleButton = (TrainToggleButton) evt.getSource();

        if( toggleButton.isSelected() ){
            toggleButtonsValue |= toggleButton.getValue();
        }else{
            toggleButtonsValue &= ~toggleButton.getValue();
        }
    }

    /**
     * Putting the placeholder back makes getPushButtonsValue return 0 as soon as the mouse is
     * released.
     */
    private void pushButtonMouseReleased(MouseEvent evt) {
        pressedPushButton[0] = defaultPushButton;
    }
    
    /**
     * The event source is always a TrainPushButton, because this handler is attached only to the
     * eight push buttons built as that type.
     */
    private void pushButtonMousePressed(MouseEvent evt) {
        pressedPushButton[0] = (TrainPushButton) evt.getSource();
    }

    /**
     * A JButton that carries the one-bit value the constructor assigns. It is used for the push
     * buttons, the pad keys and the placeholder, and its value is 0 until set.
     */
    private class TrainPushButton extends JButton{
        private int value = 0;

        public TrainPushButton(){
            // nothing to do here
        }

        public void setValue( int value ){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * A JToggleButton that carries the bit it adds to or removes from toggleButtonsValue when
     * selected or deselected.
     */
    private class TrainToggleButton extends JToggleButton{
        private int value = 0;

        public TrainToggleButton(){
            // nothing to do here
        }

        public void setValue( int value ){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * A label whose enabled state stands for lit. With the on icon as its normal icon and the off
     * icon as its disabled icon, setOn switches the image shown.
     */
    private class TrainLed extends JLabel{

        public TrainLed(){
            // nothing to do here
        }

        public void setOn( boolean on ){
            setEnabled( on );
        }

        public boolean getOn(){
            return isEnabled();
        }
    }

    
    /**
     * These widgets are created in initComponents. Where they are declared with a plain Swing
     * type, the instance is the matching Train subclass, which the constructor's casts need.
     */
    private JPanel buttonPadPanel;
    private JButton button0;
    private JButton button1;
    private JButton button2;
    private JButton button3;
    private JButton button4;
    private JButton button5;
    private JButton button6;
    private JButton button7;
    private JButton button8;
    private JButton button9;
    private JButton buttonA;
    private JButton buttonB;
    private JButton buttonC;
    private JButton buttonD;
    private JButton buttonE;
    private JButton buttonF;
    private JPanel directionalPadPanel;
    private JButton downButton;
    private JPanel lcdPanel;
    private JLabel led0;
    private JLabel led1;
    private JLabel led2;
    private JLabel led3;
    private JLabel led4;
    private JLabel led5;
    private JLabel led6;
    private JLabel led7;
    private JPanel ledPanel;
    private JButton leftButton;
    private JButton okButton;
    private JButton pushButton0;
    private JButton pushButton1;
    private JButton pushButton2;
    private JButton pushButton3;
    private JButton pushButton4;
    private JButton pushButton5;
    private JButton pushButton6;
    private JButton pushButton7;
    private JPanel pushButtonsPanel;
    private JButton rightButton;
    private JPanel sliderPanel;
    private JToggleButton toggleButton0;
    private JToggleButton toggleButton1;
    private JToggleButton toggleButton2;
    private JToggleButton toggleButton3;
    private JToggleButton toggleButton4;
    private JToggleButton toggleButton5;
    private JToggleButton toggleButton6;
    private JToggleButton toggleButton7;
    private JPanel toggleButtonsPanel;
    private JTextField topLcd;
    private JLabel topLcdLabel;
    private JSlider topSlider;
    private JButton upButton;
    private JTextField bottomLcd;
    private JLabel bottomLcdLabel;
    private JSlider bottomSlider;
}
