package ist.ac.simulador.application;

import ist.ac.simulador.nucleo.IBreakpoint;
import ist.ac.simulador.nucleo.IValue;
import ist.ac.simulador.nucleo.SConnection;

//~--- classes ----------------------------------------------------------------

/**
 * ValueBreakpoint
 *
 *
 */
class ValueBreakpoint implements IBreakpoint {

    /** the compare signs */
    private static final String[] compares = { "==", ">", "<", ">=", "<=" };

    /** For doing an == comparison for generating the breakpoint */
    public static final int EQUAL = 0;

    /** For doing an > comparison for generating the breakpoint */
    public static final int MORE = 1;

    /** For doing an < comparison for generating the breakpoint */
    public static final int LESS = 2;

    /** For doing an >= comparison for generating the breakpoint */
    public static final int MOREEQ = 3;

    /** For doing an <= comparison for generating the breakpoint */
    public static final int LESSEQ = 4;

    /** the observed connection */
    private IValue elem;

    /** the compare sign */
    private int compsign;

    /** the compare value */
    private int value;

    /** the result of the last check: the breakpoint fires when it becomes true */
    private boolean oldresult = false;

    //~--- constructors -------------------------------------------------------

    /**
     * Constructor ValueBreakpoint
     *
     *
     * @param elem
     * @param compsign
     * @param value
     */
    public ValueBreakpoint(IValue elem, int compsign, int value) {
        this.elem     = elem;
        this.compsign = compsign;
        this.value    = value;
    }

    //~--- methods ------------------------------------------------------------

    /**
     * Method isActive
     *
     *
     * @return true if active
     */
    public boolean isActive() {
        boolean result    = false;
        
        // The last signal of the observed element is compared with value using the operator
        // selected by compsign.
        int     sig = elem.getLastSignal();

        switch (compsign) {
        case EQUAL:
            result = (sig == value);

            break;

        case MORE:
            result = (sig > value);

            break;

        case LESS:
            result = (sig < value);

            break;

        case MOREEQ:
            result = (sig >= value);

            break;

        case LESSEQ:
            result = (sig <= value);

            break;
        // An unknown compsign leaves result false, so the breakpoint never fires.
        default:
        	break;
        }
        
        if(oldresult == result) return false;
        else oldresult = result;
        return result;
    }

    /**
     * Method toString
     *
     *
     * @return a description of the breakpoint
     */
    public String toString() {
        
    	// elem must be an SConnection or this throws ClassCastException, and compsign must be 0..4
    	// because it indexes compares.
    	Object[] ports = ((SConnection) elem).getSubElements();
    	return "Break when " + ((ports.length > 0) ? ports[0] : elem)
               + compares[compsign] + Integer.toHexString(value).toUpperCase();
    }
}
