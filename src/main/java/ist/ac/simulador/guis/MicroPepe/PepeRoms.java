/*
 * Shows the mapping ROM of a ModuleMicroPepe as a table inside a scroll pane at the top of a
 * BorderLayout panel. The constructor builds the pane first, then wraps the module's mapping
 * memory in a MappingMemModel for the table. wake() makes the table reread every row, and reset()
 * does nothing.
 */
package ist.ac.simulador.guis.MicroPepe;

import ist.ac.simulador.modules.MicroPepe.PepeMappingMem;
import ist.ac.simulador.modules.ModuleMicroPepe;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class PepeRoms extends JPanel
{
    ModuleMicroPepe element;
    protected PepeMappingMem mapMem;
    
    /** Creates new form PepeRoms */
    public PepeRoms (ModuleMicroPepe element)
    {
        this.element=element;
        // Must run before the table is built, because the table is placed into the scroll pane
        // created here.
        initComponents();
        
        // mapping ROM table
        table=new JTable(mapmodel = new MappingMemModel(mapMem=element.getMappingRom()));
        jScrollPane1.setViewportView(table);
    }
    
    public void reset()
    {
    }
   
    public void wake()
    {
        mapmodel.fireTableDataChanged();
    }
    
    private void initComponents()
    {
        jScrollPane1 = new JScrollPane();
        
        setLayout(new BorderLayout());
        add(jScrollPane1, "North");
        
    }
    
    private JScrollPane jScrollPane1;
    private JLabel[] auxRegLabel;
    private JLabel[] labelMemLabel;
    private JTextField[] auxRegText;
    private JTextField[] labelMemText;
    private JTable table;
    private MappingMemModel mapmodel;
    
}
