/*
 * Gives an int maximum slope and sets an int slope; getSlope returns a boolean.
 */
package tv.lanbefen.blemodule.ablilty;

public interface ISlopeable {
    int getMaxSlope();

    void setSlope(int slope);

    boolean getSlope();
}
