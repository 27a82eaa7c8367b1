/*
 * Tree cell renderer that starts from the default Swing rendering. For nodes whose user object is
 * a NodeElement, it swaps in that element's icon and a tooltip with a fixed help suffix.
 */
package ist.ac.simulador.application;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class XTreeRenderer extends DefaultTreeCellRenderer {
    Font bold;
    Font plain;

    public XTreeRenderer() {
        super();

        bold  = new Font("Dialog", Font.BOLD, 12);
        plain = new Font("Dialog", Font.PLAIN, 12);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // The superclass call must come first: it sets the text, colours and default icon that the
        // code below then overrides.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
                hasFocus);

        if (value != null) {
            if(DefaultMutableTreeNode.class.isAssignableFrom(value.getClass())){
            	
                Object obj = ((DefaultMutableTreeNode) value).getUserObject();

                // Other user objects keep the default look, and a null icon also leaves the
                // default icon in place.
                if(NodeElement.class.isAssignableFrom(obj.getClass())){
            	ImageIcon icon = ((NodeElement) obj).getIcon();

                if (icon != null) {
                    setIcon(icon);
                }

                setToolTipText(((NodeElement) obj).getToolTip()
                               + "[Duplo Click para mais ajuda]");
              }
            }
        }

        return (this);
    }
}
