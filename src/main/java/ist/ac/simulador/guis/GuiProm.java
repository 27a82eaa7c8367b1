package ist.ac.simulador.guis;

/**
 * Contents window of the memories with a single data bus (ModuleMemory and the PROMs) and of the
 * RAM with separate input and output buses: GuiRam's views and menus. Those memories have no
 * "DATA_P" port, so GuiRam never offers them the Code tab.
 */
public class GuiProm extends GuiRam {

    public GuiProm() {
        // GuiRam builds the whole window; this subclass adds no views or menus of its own.
        super();
    }

    /** main function for testing purposes
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        new GuiProm().setVisible(true);
    }
}
