/*
 * Exception for module loading problems whose message always begins with a fixed text about
 * failing to load a module from a configuration file; the no-argument constructor is private, so
 * callers must supply the detail.
 */
package ist.ac.simulador.nucleo;

public class SModuleException extends SException{
		private static String defaultError = "Erro a carregar M\u00f3dulo do ficheiro de configura\u00e7\u00e3o. ";
		public SModuleException(String error){
			super(defaultError + error);
		}
		private SModuleException(){
			super();
		}
}
