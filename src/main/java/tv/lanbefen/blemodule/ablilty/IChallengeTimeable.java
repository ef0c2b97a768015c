/*
 * Declares one capability: setting a challenge time from an int value.
 */
package tv.lanbefen.blemodule.ablilty;

public interface IChallengeTimeable {
    void setChallengeTime(int minuter);
}
