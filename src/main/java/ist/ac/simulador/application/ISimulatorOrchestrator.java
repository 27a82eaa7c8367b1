package ist.ac.simulador.application;

import ist.ac.simulador.nucleo.IMessager;

import javax.swing.DefaultListModel;

/**
 * Interface que define as funções que o orquestrador da simulação deve
 * definir.
 * Notas relevantes:<br>
 * - Para ponteiro para o orquestrador, obter sempre o parentElement do PE
 * correspondente<BR>
 * - Efectuar sempre um cast para esta classe do objecto devolvido pelo
 * representante do wrapper do simulador<br>
 * - Associar uma GUI ao orquestrador da simulação, fazendo um
 * ptElement.setParent( SimulatorOrchestrator )<br>
 * - Para abrir uma determinado janela SW ou HW da simulação (Gui), usar 
 * o método wakeThis da classe
 * <br>E nunca por si próprio
 *
 * @see ISimulatorOrchestrator#wakeThis(Gui)
 */
public interface ISimulatorOrchestrator {
    
    /**
     * Obter a configuração do simulador
     *
     * @return Objecto AppConfig com as configurações definidas
     */
    public AppConfig getConfig();
    
    /**
     * Obter o identificador das mensagens de estado
     *
     * @return Objecto responsável pela apresentação das mensagens
     */
    public IMessager getMessager();
    
    /**
     * Obter a lista de breakpoints
     *
     * @return Uma lista (DefaultListModel) com os breakpoints definidos
     */
    public DefaultListModel getBreakPointListModel();
    
    /**
     * Correr a simulação
     */
    public void run();
    
    /**
     * Executar uma instrução
     */
    public void step();
    
    /**
     * Correr até X tempo
     */
    public void runEvents();
    
    /**
     * Parar a exceução correr
     */
    public void stop();
        
    /**
     * Mostrar janelas de simulação
     *
     * @param e Identifica a GUI que vai ser apresentada
     */
    public void wakeThis(ist.ac.simulador.application.Gui e);
    
    /**
     * Reset ao orquestrador
     *
     * Este método vai chamar o método reset das caixas que tiverem
     * associadas
     */
    public void reset();
    
}
