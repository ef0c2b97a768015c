/*
 * getSecurity takes a string and returns nothing; setSecurity takes no argument.
 */
package tv.lanbefen.blemodule.ablilty;

public interface ISecurityable {
    void getSecurity(String data);

    void setSecurity();
}
