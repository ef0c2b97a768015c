/*
 * Sets an int time through setTime; getTime returns only a boolean.
 */
package tv.lanbefen.blemodule.ablilty;

public interface ITimeable {
    boolean getTime();

    void setTime(int time);
}
