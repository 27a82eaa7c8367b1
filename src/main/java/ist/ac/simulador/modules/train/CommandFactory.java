package ist.ac.simulador.modules.train;

class CommandFactory {

  private CommandFactory() {
    /*Please do not instantiate this class*/
  }

  /**
   * Builds one newline-terminated command line, with a single space before the arguments when
   * there are any.
   */
  public static String create(String command, String arguments) {
    return (arguments == null ? command + '\n' : command + " " + arguments + '\n');
  }

  /**
   * Expects "command:xpayload" and returns the payload with its first and last characters cut off,
   * so ": 5;" gives "5".
   */
  public static String getResult(String command, String response) throws CommandException {
    String[] splitS = response.split(":");

    // A response with no colon or an empty payload fails on the indexing or substring below rather
    // than with a CommandException.
    if (command.equals(splitS[0]))  { // Checks Whether the Answer is the Desired
      System.out.println("CommandFactory.getResult: " + splitS[1]);
      return splitS[1].substring(1, splitS[1].length() - 1);        
    } else {
      throw new CommandException();
    }
  }

}
