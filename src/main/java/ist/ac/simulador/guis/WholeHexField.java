package ist.ac.simulador.guis;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class WholeHexField extends JTextField {
   private Toolkit toolkit;
   
   public WholeHexField(int value, int columns) {
      super(columns);
      toolkit = Toolkit.getDefaultToolkit();
      setValue(value);
   }

   public int getValue() {
      int retVal = 0;
      try {
         // Empty or non-hex text beeps and yields 0.
         retVal = Integer.parseInt(getText(),16);
      } catch (Exception e) {
         toolkit.beep();
      }
      return retVal;
   }

   public void setValue(int value) {
      setText(Integer.toHexString(value));
   }

   protected Document createDefaultModel() {
      return new WholeNumberDocument();
   }

   protected class WholeNumberDocument extends PlainDocument {

     public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {

      //only hex digits are kept, anything else beeps
      //if the text doesn't fit in the field, it is adjusted so the field
      //never holds more than its number of columns

        text=text.toUpperCase();

        char[] source = text.toCharArray();
        char[] result = new char[source.length];
        int j=0;

        for (int i=0;i<result.length;i++){
            // After uppercasing, 65..70 are 'A'..'F'. Rejected characters are simply skipped.
            if (Character.isDigit(source[i]) || (Character.isLetter(source[i]) && source[i]>=65 && source[i]<=70))
                result[j++] = source[i];
            else {
                //An invalid character tried to be entered
                toolkit.beep();
                System.err.println("insertString: " + source[i]);
            }
        }
        
        // Typing at the end of a full field shifts the digits left. With 4 columns holding "12AB",
        // typing "C" removes "1" and gives "2ABC".
        if(offs==getColumns()){
        	if(j>getColumns()){
        		toolkit.beep();
        		j=getColumns();
      		}
      		offs=getColumns()-j;
      		super.remove(0,getLength()+j-getColumns());
        }else{
        	// Inside the field, new digits overwrite those under them and slide left if they would
        	// run past the end. With 4 columns holding "1234", "AB" at offset 3 gives "12AB".
        	if(offs+j>getColumns()){									// If the value inserted is bigger than allows 
        		offs=getColumns()-j;									// offset is placed so it moves the complete word to the left
        		// More digits than columns: the field is cleared and only the first columns digits
        		// are kept.
        		if(offs<0){												// If the value inserted is biggest than complete word space
        			toolkit.beep();											// the complete word is cleared
     				offs=0;
     				j=getColumns();
     			}
        	}
        	if(getLength()>offs){
        		super.remove(offs, Math.min(j,getLength()-offs));
        	}
        } 
        
        super.insertString(offs, new String(result, 0, j), attributes);
      }
   }   
}
