/*
 * A text field whose document holds at most one character: any insertion longer than one character
 * is dropped, and any shorter one replaces the whole content whatever the offset.
 */
package ist.ac.simulador.guis;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class WholeCharField extends JTextField {
   private Toolkit toolkit;
   
   public WholeCharField(int columns) {
      super(columns);
      toolkit = Toolkit.getDefaultToolkit();
   }

   protected Document createDefaultModel() {
      return new WholeCharDocument();
   }

   protected class WholeCharDocument extends PlainDocument {
     public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
        if (text.length()>1)
          return;

        // Clearing first makes typing overwrite the single character instead of appending to it.
        super.remove(0,getLength());
        super.insertString(0, text, attributes);
     }
   }      
}
