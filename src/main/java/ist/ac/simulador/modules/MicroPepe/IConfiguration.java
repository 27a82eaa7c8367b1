/*
 * Configuration that derives a value from a register array, reports and toggles pipeline mode and
 * its type, and saves or reloads settings.
 */
package ist.ac.simulador.modules.MicroPepe;

public interface IConfiguration {

    int getCfReg(int[] registers);

    boolean pipeline();

    int pipeType();

    void setPipeline();

    void resetPipeline();

    void saveConfig();

    void reloadConfig();

}
