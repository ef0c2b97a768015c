/*
 * Takes distance as a float through setDistance; getDistance returns only a boolean.
 */
package tv.lanbefen.blemodule.ablilty;

public interface IDistanceable {
    boolean getDistance();

    void setDistance(float distance);
}
