package ist.ac.simulador.application;

/**
 * Superclasse de todas as interfaces gráficas de cada módulo ou simulação
 *
 * Esta classe deve ser estendida para criar uma Gui para um módulo
 *
 */
public class Gui extends javax.swing.JFrame {

    /**
     * Uma gui está sempre associada a uma simulação especificada aqui pela interface
     *
     */
    protected ISimulatorOrchestrator simulator = null;
    
    /**
     * Um Gui está sempre associada a um módulo
     */
    protected ist.ac.simulador.nucleo.SElement element = null;
    private static final long serialVersionUID = 3012006L;
    
    /**
     * Identificação da classe ao qual o modulo pertence
     */
    private Class elementClass = null;

    /**
     * Identificar se a GUI já foi desenhada no ecrã
     */
    protected boolean isShowing = false;

    /**
     * Cria uma Janela associada a uma dada ligação
     * @param elementClass Identificação do módulo
     */
    public Gui(Class elementClass) {
        // setBaseElement checks elements against this class; a null class fails there with
        // NullPointerException for any non-null element.
        this.elementClass = elementClass;
    }    
    
    /** 
     * Faz com que o estado actual do módulo assoiado à GUI actual seja 
     * "acordado", isto é, propague para os ports de saida, os valors 
     * correspondentes ao estado actual.<br>
     * Por exemplo, se tiver interrupdores...accionou-se o botão coloca a
     * correspondente ligação activo...coloca no estado actual o interuptor!
     * Nesta classe não faz nada; deve ser redefinido pelas subclasses.
     */
    public void wake() {}

    /**
     * Obter o módulo ao qual a GUI está associada
     *
     * @return Módulo associado a GUI
     */
    public ist.ac.simulador.nucleo.SElement getBaseElement () {
        return element;
    }
    
    /**
     * Obter o objecto responsável ao controlo da simulação
     *
     * @return Objecto responsável ao controlo da simulação
     */
    public ISimulatorOrchestrator getSimulation () {
        return simulator;
    }
    
    /**
     * Define para que simulação vai ser associada a GUI actual
     *
     * @param cmp Identificação do objecto que tem o controlo da simulação
     * @exception GException Ocorreu um problema associado a GUI
     */
    public void setParent(Object cmp) throws GException {
        
        // A null cmp throws NullPointerException. Any class implementing the interface is
        // accepted.
        if ( !ISimulatorOrchestrator.class.isAssignableFrom( cmp.getClass()) )
            throw new GException("Parent / Gui mismatch"); 
        
        simulator = (ISimulatorOrchestrator) cmp;
    }
    
    /**
     * Define para que móodulo vai ser associada a GUI actual
     * Também define o título da GUI com o nome do módulo
     *
     * @param e Módulo a associar à GUI
     * @exception GException Ocorreu um problema associado a GUI
     */
    public void setBaseElement ( ist.ac.simulador.nucleo.SElement e)
                                                        throws GException {
        
        // A null element is accepted without a type check and leaves the title unchanged.
        if (e==null) {
            element = null;
            return;
        } 
        
        // isInstance also accepts subclasses of elementClass.
        if ( !elementClass.isInstance(e) )
            throw new GException("Module / Gui msimatch");
        
        element = e;
                
        setTitle (e.getName());
        
    }
    
    /**
     * Mostrar Gui
     *
     * @param visible GUI visível
     */
    public void setVisible(boolean visible) {
        // isShowing only ever goes from false to true, so it records that the GUI was shown at
        // least once.
        if (visible && !isShowing){
            isShowing = true;
        }
        super.setVisible(visible);
    }
    
    /**
     * Fechar Gui
     *
     * @param evt Eventos que podem interferir no fecho da GUI
     */
    private void exitForm(java.awt.event.WindowEvent evt) {
        setVisible(false);
    }

    /**
     * Mostrar uma mensagem na janela de erros do simulador
     *
     * @param msg Mensagem a ser apresentada
     */
    protected void reportMsg( String msg ) {
        
        // Messages sent before setParent are dropped.
        if ( simulator == null ) return;
        
        simulator.getMessager().dbgErrorMsg( msg );
    }

    public String toString() {
        return "GUI for: " + ( element == null ? "(null)" : element.getName () );
    }
    
    /**
     * Faz o reset à GUI
     */
    public void reset() {
        // Only hides the window; isShowing stays true.
        setVisible(false);
    }
    
}
