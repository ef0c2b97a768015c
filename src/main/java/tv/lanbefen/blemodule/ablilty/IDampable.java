/*
 * Gives an int maximum damp and sets damp; getDamp returns a boolean.
 */
package tv.lanbefen.blemodule.ablilty;

public interface IDampable {
    int getMaxDamp();

    boolean getDamp();

    void setDamp(int damp);
}
