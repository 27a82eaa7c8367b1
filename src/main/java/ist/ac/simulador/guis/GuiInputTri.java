/*
 * Provides a window for entering a hexadecimal value for a ModuleInputTri element and for
 * switching that element between driving the value and high impedance. The text field uses
 * HexaFormat, which accepts only hex digits up to a fixed count given to the constructor, and a
 * key listener beeps and drops keystrokes once that count is reached. Pressing Ok parses the text
 * in base 16, checks it against the element's word size and pushes it with setValue. The
 * Enable/Disable button calls setTristate and greys out the input controls, and its caption is the
 * only record of which state is active.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModuleInputTri;
import ist.ac.simulador.nucleo.SElement;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class GuiInputTri extends Gui {

    /**
     * hexaFormat must exist before initComponents runs, because initComponents hands it to the
     * JFormattedTextField; inputLength caps how many hex characters the field accepts.
     */
    public GuiInputTri(int inputLength) {
      super(ModuleInputTri.class);
      hexaFormat = new HexaFormat(inputLength);
      initComponents();
    }
    
    // Permite reiniciar o input aos valores default
    public void reset() {
      // Restores the same control state that the Enable branch of enableButtonActionPerformed
      // sets, but also empties the typed text and shows Z as the value.
      super.reset();
      enableButton.setText("Disable");
      hexaValueLabel.setEnabled(true);
      hexaValue.setEnabled(true);
      okButton.setEnabled(true);
      hexaValue.setText("");
      actualValue.setText("Z");
    }

    // Inicializacao dos elementos do panel.
    private void initComponents() {
      panel = new JPanel();
      hexaValueLabel = new JLabel();
      okButton = new JButton();
      // Binding the field to hexaFormat means its committed text passes through
      // HexaFormat.parseObject.
      hexaValue = new JFormattedTextField(hexaFormat);
      enableButton = new JButton();
      actualValue = new JLabel();
      valueLabel = new JLabel();

      // Style 1 is Font.BOLD.
      hexaValueLabel.setFont(new Font("Lucida Grande", 1, 13));
      hexaValueLabel.setText("Set");

      okButton.setText("Ok");
      okButton.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(java.awt.event.ActionEvent evt) {
          okButtonActionPerformed(evt);
        }
      });

      hexaValue.setHorizontalAlignment(SwingConstants.RIGHT);
      hexaValue.addKeyListener(new KeyAdapter() {

        public void keyTyped(KeyEvent evt) {
          hexaValueKeyTyped(evt);
        }
      });

      enableButton.setText("Disable");
      enableButton.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(java.awt.event.ActionEvent evt) {
          enableButtonActionPerformed(evt);
        }
      });

      // The value label starts at 0, while reset puts Z there instead.
      actualValue.setText("0");

      valueLabel.setFont(new Font("Lucida Grande", 1, 13));
      valueLabel.setText("Value:");

      // panel holds two rows: the label and field, then the value, each with a button on the
      // right; the outer layout below sets panel in the content pane at a fixed height of 65.
      GroupLayout panelLayout = new GroupLayout(panel);
      panel.setLayout(panelLayout);
      panelLayout.setHorizontalGroup(
              panelLayout.createParallelGroup(GroupLayout.LEADING).add(panelLayout.createSequentialGroup().add(panelLayout.createParallelGroup(GroupLayout.LEADING).add(panelLayout.createSequentialGroup().add(hexaValueLabel).addPreferredGap(LayoutStyle.RELATED).add(hexaValue, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)).add(panelLayout.createSequentialGroup().add(valueLabel).addPreferredGap(LayoutStyle.RELATED).add(actualValue))).addPreferredGap(LayoutStyle.RELATED).add(panelLayout.createParallelGroup(GroupLayout.LEADING).add(enableButton).add(okButton))));

      panelLayout.setVerticalGroup(
              panelLayout.createParallelGroup(GroupLayout.LEADING).add(panelLayout.createSequentialGroup().add(panelLayout.createParallelGroup(GroupLayout.BASELINE).add(hexaValueLabel).add(hexaValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(okButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(panelLayout.createParallelGroup(GroupLayout.BASELINE).add(valueLabel).add(actualValue).add(enableButton)).addContainerGap()));

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
              layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
      layout.setVerticalGroup(
              layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(panel, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

      pack();
    }

    // Habilita/Desabilita input
    private void enableButtonActionPerformed(ActionEvent evt) {
      // The button caption is the state flag: Disable means input is active, so this click
      // switches it to high impedance.
      if (enableButton.getText().equals("Disable")) {
        enableButton.setText("Enable");
        hexaValueLabel.setEnabled(false);
        hexaValue.setEnabled(false);
        okButton.setEnabled(false);
        actualValue.setText("Z");
        // coloca o input no estado de alta impedancia
        ((ModuleInputTri) getBaseElement()).setTristate(true);
      } else {
        enableButton.setText("Disable");
        hexaValueLabel.setEnabled(true);
        hexaValue.setEnabled(true);
        okButton.setEnabled(true);
        // On re-enable the typed text is shown as the value even if Ok was never pressed for it;
        // an empty field leaves Z showing.
        if (!hexaValue.getText().equals("")) {
          actualValue.setText(hexaValue.getText());
        }
        ((ModuleInputTri) getBaseElement()).setTristate(false);
      }
    }

    private void hexaValueKeyTyped(KeyEvent evt) {
      // Blocks a keystroke once the text already holds getNumberOfChars characters, unless it is
      // Delete or Backspace or some text is selected so that typing replaces it. With a limit of 4
      // and text "1A2F", typing 'B' beeps and is consumed.
      if (hexaValue.getText().length() >= hexaFormat.getNumberOfChars()) {
        if (evt.getKeyChar() != KeyEvent.VK_DELETE) {
          if (evt.getKeyChar() != KeyEvent.VK_BACK_SPACE) {
            if (hexaValue.getSelectedText() == null) {
              java.awt.Toolkit.getDefaultToolkit().beep();
              evt.consume();
              return;
            }
          }
        }
      }
    }

    private void okButtonActionPerformed(ActionEvent evt) {
      String hexa = hexaValue.getText();
      // An empty field has nothing to parse, so it beeps and leaves the element unchanged.
      if (hexa.equals("")) {
        java.awt.Toolkit.getDefaultToolkit().beep();
        return;
      }

      // The largest value allowed is 2^wordSize - 1; with a word size of 8 the limit is 255, so
      // "FF" passes and "100" (256) is rejected. Parsing in radix 16 relies on the format and key
      // listener having kept the text to hex digits.
      if (Integer.parseInt(hexa, 16) > (int) (Math.pow(2, ((ModuleInputTri) getBaseElement()).getWordSize()) - 1)) {
        Toolkit.getDefaultToolkit().beep();
        // On rejection the field rolls back to the element's current value in upper-case hex, or
        // is emptied when the element is at Z.
        int aux = ((ModuleInputTri) getBaseElement()).getValue();
        if (aux == SElement.Z) {
          hexaValue.setText("");
        } else {
          hexaValue.setText(Integer.toHexString(aux).toUpperCase());
        }
        return;
      } else {
        ((ModuleInputTri) getBaseElement()).setValue(Integer.parseInt(hexaValue.getText(), 16));
        actualValue.setText(hexaValue.getText());
      }
    }
    private HexaFormat hexaFormat;
    private JLabel actualValue;
    private JButton enableButton;
    private JFormattedTextField hexaValue;
    private JLabel hexaValueLabel;
    private JButton okButton;
    private JPanel panel;
    private JLabel valueLabel;

    /**
     * Format for the text field: it passes strings through, upper-casing them on output, and when
     * parsing accepts only up to numberOfChars hex digits.
     */
    class HexaFormat extends Format {

        private int numberOfChars;

        public HexaFormat(int numberOfChars) {
          this.numberOfChars = numberOfChars;
        }

        public int getNumberOfChars() {
          return numberOfChars;
        }

        public StringBuffer format(Object obj, StringBuffer appendTo, FieldPosition pos) {
          // obj must be a String, or the cast throws.
          appendTo.append(((String) obj).toUpperCase());
          System.out.println("format: " + obj.toString());
          System.out.println(appendTo.toString());
          return appendTo;
        }

        public Object parseObject(String text, ParsePosition pos) {
          System.out.println("parseObject: " + text);
          System.out.println(pos.toString());
          // Text that is too long reports the error at the first extra position, so with a limit
          // of 2, "ABC" gets error index 2.
          if (text.length() > getNumberOfChars()) {
            pos.setErrorIndex(getNumberOfChars());
            return null;
          } else {
            // Moves the parse index past each valid digit; at the first invalid character it sets
            // the index back to 0 and records that character's position, so "1G" gives error index
            // 1. Empty text passes and is returned as it is.
            for (int i = 0, limit = text.length(); i != limit; i++) {
              if (charValid(text.charAt(i))) {
                pos.setIndex(i + 1);
              } else {
                pos.setIndex(0);
                pos.setErrorIndex(i);
                return null;
              }
            }
          }
          return text;
        }

        private boolean charValid(char c) {
          // Accepts 0-9 and a-f in either case.
          if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
            return true;
          }
          return false;
        }
    }
}
