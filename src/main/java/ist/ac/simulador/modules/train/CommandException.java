package ist.ac.simulador.modules.train;

/**
 * Thrown by CommandFactory.getResult when a response does not answer the command that was sent.
 */
class CommandException extends Exception {

  /**
 * Empty constructor.
  */

  public CommandException () {  /* empty method body do nothing */ }

}
