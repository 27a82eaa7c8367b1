/*
 * Shows an HTML help page from the classpath in a read-only, scrollable window. The String
 * constructor resolves the resource, builds the components, sets the title and loads the page, and
 * reports failures in a message dialog. Activated links are handled by the inner listener. Links
 * aimed at a frame go to the document, and any other link is loaded into the same pane through
 * loadPage. The constructor never makes the frame visible.
 */
package ist.ac.simulador.application;

import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Classe responsável por mostrar as ajudas no formato HTML
 *
 */
public class AHelpScreen extends javax.swing.JFrame {
    
    /**
     * Janela com a ajuda
     */
    private javax.swing.JEditorPane jEditorPane;
    
    /**
     * Barras de Scroll
     */
    private javax.swing.JScrollPane jScrollPane1;
    
    /**
     * Builds the window without any page or link listener, so the pane stays empty; main uses this
     * constructor.
     */
    public AHelpScreen() {
        
        initComponents();
    }    
    
    public AHelpScreen(String help) {     
        
        // The name is looked up as a resource through the system class loader, and a null URL
        // means it was not found.
        URL url = ClassLoader.getSystemResource( help );
        
        if ( url == null ) {
            JOptionPane.showMessageDialog(null, "Help file for " + help
            + " could not be found", "Error", JOptionPane.INFORMATION_MESSAGE);
            // Returns before initComponents, so when the resource is missing the frame gets no
            // editor or scroll pane and only the dialog tells the user.
            return;
        }
        
        initComponents();
        
        try {
            
            setTitle("Help file for " + help);
            
            // Links in every loaded page go to this listener, which keeps all navigation inside
            // this one pane.
            jEditorPane.addHyperlinkListener( new HyperactiveAdapter() );
            
            // Any exception from loading the page shows the second message, but the frame keeps
            // the components it already built.
            jEditorPane.setPage( url );
            
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Help file for " + help
            + " could not be shown", "Error", JOptionPane.INFORMATION_MESSAGE);
        }
        
    }
    
    /**
     * Listener dos hyperlinks existentes nos ficheiros HTML
     */
    class HyperactiveAdapter implements HyperlinkListener {
        
        public void hyperlinkUpdate( HyperlinkEvent e ) {
            
            // Hover events such as ENTERED and EXITED are ignored; only a click that activates a
            // link navigates.
            if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) {
                
                JEditorPane pane = (JEditorPane) e.getSource();
                
                // A link that targets a frame is handed to the HTMLDocument, which replaces only
                // that frame's content and not the whole page.
                if ( e instanceof HTMLFrameHyperlinkEvent ) {
                    
                    HTMLFrameHyperlinkEvent  evt =
                    (HTMLFrameHyperlinkEvent)e;
                    
                    HTMLDocument doc = (HTMLDocument)pane.getDocument();
                    
                    doc.processHTMLFrameHyperlinkEvent(evt);
                    
                } else {
                    
                    // Any other link replaces the whole page with the link's URL.
                    loadPage( e.getURL().toString() );
                }
            }
        }
    }
    
    /**
     * Metodo usa para carregar a pagina HTML
     */
    private void loadPage( final String url ) {
        
        // The page load is queued on the event thread, so it runs after this hyperlink event has
        // finished dispatching instead of inside it.
        javax.swing.SwingUtilities.invokeLater( new Runnable() {
            
            public void run() {
                
                try {
                    
                    jEditorPane.setPage( url );
                    
                } catch ( Exception e ) {
                    JOptionPane.showMessageDialog(null, "Error loading page! " + e.toString(),
                    "Error", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
    }
    
    
    private void initComponents() {
        
        jScrollPane1 = new javax.swing.JScrollPane();
        
        jEditorPane = new javax.swing.JEditorPane();
        
        addWindowListener(new java.awt.event.WindowAdapter() {
            
            public void windowClosing(java.awt.event.WindowEvent evt) {
                
                exitForm(evt);
            }
        });
        
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        // JEditorPane only reports hyperlink activation when the pane is not editable, so this
        // line is what makes the links work.
        jEditorPane.setEditable(false);
        
        jEditorPane.setPreferredSize(new java.awt.Dimension(750, 580));
        
        jScrollPane1.setViewportView(jEditorPane);
        
        getContentPane().add(jScrollPane1,
        java.awt.BorderLayout.CENTER);
        
        // pack sizes the frame from the editor's preferred 750x580 plus the scroll pane border.
        pack();
        
    }
    
    
    /**
     * Hides and disposes the window only; the JVM keeps running unless this was its last window.
     */
    private void exitForm(java.awt.event.WindowEvent evt) {
        
        setVisible(false);
        
        dispose();
        
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        
        new AHelpScreen().setVisible(true);
        
    }
    
}
