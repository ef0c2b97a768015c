/*
 * Declares one capability that takes two int values as user properties.
 */
package tv.lanbefen.blemodule.ablilty;

public interface IUserPropertyable {
    void setUserPropert(int num1, int num2);
}
