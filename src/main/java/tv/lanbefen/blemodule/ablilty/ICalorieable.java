/*
 * Pairs a float calorie setter with a getCalorie that returns only a boolean.
 */
package tv.lanbefen.blemodule.ablilty;

public interface ICalorieable {
    boolean getCalorie();

    void setCalorie(float calorie);
}
