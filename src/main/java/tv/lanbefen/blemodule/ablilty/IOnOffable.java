/*
 * Sets an on/off flag through setOnOff; getOnOff returns a boolean.
 */
package tv.lanbefen.blemodule.ablilty;

public interface IOnOffable {
    boolean getOnOff();

    void setOnOff(boolean onOff);
}
