/*
 * Holds a tree node's name, value and string attributes for the tree view. XTreeRenderer reads its
 * icon and tooltip, and toString supplies the label, which is the name attribute for nodes named
 * IC.
 */
package ist.ac.simulador.application;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class NodeElement {
	String name;
	String value;
	Hashtable hash = new Hashtable();
	boolean resolved = false;
	ImageIcon LinkIcon;
  
	public NodeElement(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public void addAttribute(String lname, String lvalue) {
		hash.put(lname, lvalue);
	}

	public String getAttribute(String name) {
		Object att = hash.get(name);   
		// An absent key yields null, which the callers below turn into their defaults.
		if (att == null) return null; else return att.toString();
	}

	public String toString() {
		if (name.equals("IC")) {
			String icType = getAttribute("name");
			if (icType == null)
		    return name; else return icType;		   
		}
		else return name;
	}

	public ImageIcon getIcon() {
		// The icon is resolved once and cached through resolved. This holds even when it stays
		// null because there is no iconimage attribute and the name is not IC.
		if (resolved == true)
			return LinkIcon;
		String iconImage = getAttribute("iconimage");
		URL iconURL;
		if (iconImage != null) {
			iconURL = ClassLoader.getSystemResource(iconImage);
			LinkIcon = new ImageIcon(iconURL);
		}
		else {
			if (name.equals("IC")) {
				iconURL = ClassLoader.getSystemResource("images/chip.jpg");
				LinkIcon = new ImageIcon(iconURL);
			}
		}
		resolved = true;
		return LinkIcon;
	}

	public String getToolTip() {
		String tooltip = getAttribute("tooltip");
		if (tooltip != null) return tooltip;
		return "";        
	}
}
