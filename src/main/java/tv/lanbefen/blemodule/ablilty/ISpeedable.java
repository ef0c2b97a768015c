/*
 * Gives float speed limits and sets a float speed; getSpeed returns a boolean.
 */
package tv.lanbefen.blemodule.ablilty;

public interface ISpeedable {
    float getMaxSpeed();

    float getMinSpeed();

    boolean getSpeed();

    void setSpeed(float speed);
}
