/*
 * One method, getData, which returns a boolean rather than data.
 */
package tv.lanbefen.blemodule.ablilty;

public interface IDataable {
    boolean getData();
}
