package ist.ac.simulador.modules;

/**
 * Configuration parameters to be used in Pepe configuration.
 */
public interface IPepeCfg {
    // setters
    void setPeriod(int clockPeriod);

    void setCacheSize(int blockSize);

    void setTw(int Tw);

    void setTwd(int Twd);

    void setTr(int Tr);

    void setTa(int Ta);

    // getters
    int getPeriod();

    /**
     * Each getter returns the matching setter's parameter above.
     */
    int getCacheSize();

    int getTw();

    int getTwd();

    int getTr();

    int getTa();
}
