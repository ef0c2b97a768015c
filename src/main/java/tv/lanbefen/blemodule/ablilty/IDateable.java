/*
 * setDate takes no argument; getDate returns a boolean, not a date.
 */
package tv.lanbefen.blemodule.ablilty;

public interface IDateable {
    void setDate();

    boolean getDate();
}
