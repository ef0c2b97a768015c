/*
 * Sets an int step through setStep; getStep returns only a boolean.
 */
package tv.lanbefen.blemodule.ablilty;

public interface IStepable {
    void setStep(int step);

    boolean getStep();
}
