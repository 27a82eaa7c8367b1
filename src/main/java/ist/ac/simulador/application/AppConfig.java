package ist.ac.simulador.application;

/**
 * Classe usada para guardar parâmetros de configuração do simulador
 *
 */
public final class AppConfig implements java.io.Serializable {

    /**
     * Variável usada para guardar os parâmetros de configuração
     */
    private java.util.Hashtable config;
    /**
     * A fixed serialVersionUID keeps previously serialized configurations readable.
     */
    private static final long serialVersionUID = 3012006L;

    /**
     * Criação de um objecto do tipo AppConfig
     */
    public AppConfig() {

        String home = System.getProperty("user.home");
        String sep = java.io.File.separator;

        config = new java.util.Hashtable();
        // All defaults sit under user.home and use the platform's file separator.
        config.put("AppConfig:RootPath", home + sep + "simulador");
        config.put("AppConfig:ModulesPath", home + sep + "simulador" + sep + "modules");
        config.put("AppConfig:GUIsPath", home + sep + "simulador" + sep + "guis");
        config.put("AppConfig:CompoundModulesPath",
                home + sep + "simulador" + sep + "compound");
    }

    /**
     * Método usado para pedir o conteúdo da variável associada a class e aos
     * nome
     *
     * @param classe Parâmetro identificativo da classe da variável
     * @param name Parâmetro identificativo da variável
     * @return Conteúdo da variável
     */
    public String get(String classe, String name) {
        // Keys are "class:name", so get("AppConfig", "RootPath") reads "AppConfig:RootPath". An
        // unknown key returns null.
        return (String) config.get(classe + ":" + name);
    }

    /**
     * Método usado para remover uma variável definida pelos parâmetro
     * identificativos
     *
     * @param classe Parâmetro identificativo da classe da variável
     * @param name Parâmetro identificativo da variável
     */
    public void remove(String classe, String name) {
        config.remove(classe + ":" + name);
    }

    /**
     * Método usado para definir o conteúdo da variável referida pelos
     * parâmetros identificativos
     *
     * @param classe Parâmetro identificativo da classe da variável
     * @param name Parâmetro identificativo da variável
     * @param property Conteúdo da variável
     */
    public void set(String classe, String name, String property) {
        // Hashtable rejects null, so a null property throws NullPointerException.
        config.put(classe + ":" + name, property);
    }
}
