/*
 * Sets a model string and returns a boolean; getModel reads a string back.
 */
package tv.lanbefen.blemodule.ablilty;

public interface IModelable {
    boolean setModel(String model);

    String getModel();
}
