/*
 * Displays a light for a ModuleLightTriac element as the background color of a disabled AWT
 * button, using ten color steps that run from black through magenta, red, orange and yellow to
 * white. getUpdateMsg wraps a level from 0 to 9 in a RunningEvent; its execute hands the event to
 * the Swing event thread, where perform recolors the button. Closing the window only hides it.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModuleLightTriac;
import ist.ac.simulador.nucleo.RunningEvent;

import java.awt.Color;

public class GuiLightTriac extends Gui {

    /**
     * One color for each intensity level, indexed 0 to 9.
     */
    Color[] intensidade;
    Color cbase = Color.RED;

    class updateMsg extends RunningEvent {

        int data;

        public void execute() {
            // Queues this event on the Swing event thread; invokeLater accepts it as a Runnable.
            javax.swing.SwingUtilities.invokeLater(this);
        }

        protected void perform() {
            // A level outside 0-9 is ignored and the current color stays.
            if (data < 0 || data > 9) {
                return;
            }
            button1.setBackground(intensidade[data]);
        }

        public updateMsg(int d) {
            data = d;
        }
    }

    public RunningEvent getUpdateMsg(int data) {
        return new updateMsg(data);
    }

    public GuiLightTriac() {
        super(ModuleLightTriac.class);
        initComponents();
        int i;
        Color ccurr;
        intensidade = new Color[10];

        // Fills levels 4 down to 0 with ever darker shades of red. The assignments below replace
        // each of these except level 2, which keeps red darkened twice.
        for (ccurr = cbase, i = 4; i >= 0; i--, ccurr = ccurr.darker()) {
            intensidade[i] = ccurr;
        }
        intensidade[0] = Color.black;
        intensidade[1] = Color.magenta.darker().darker();
        intensidade[3] = Color.red.darker().darker();

        intensidade[3] = Color.magenta.darker();
        intensidade[4] = Color.red.darker();
        // cbase becomes magenta, which is also the color the button starts with.
        intensidade[5] = cbase = Color.magenta;
        intensidade[6] = Color.red;
        intensidade[7] = Color.orange;
        intensidade[8] = Color.yellow;
        intensidade[9] = Color.white;
        button1.setBackground(cbase);


    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        button1 = new java.awt.Button();

        setTitle("Leds");
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        getAccessibleContext().setAccessibleName("Controlled Light");

        // The button is disabled so that it only shows a color and takes no clicks.
        button1.setEnabled(false);
        getContentPane().add(button1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    /** Hides the window */
    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        setVisible(false);
    }//GEN-LAST:event_exitForm

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Opens the window on its own, with no element attached.
        new GuiLightTriac().setVisible(true);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private java.awt.Button button1;
// End of variables declaration//GEN-END:variables
}
