/*
 * Declares a setter taking program and level ints, paired with a boolean getProgram query.
 */
package tv.lanbefen.blemodule.ablilty;

public interface IProgramable {
    void setProgram(int program, int level);
    boolean getProgram();
}
