/*
 * Plain holder for base parameters: speed range, damp, slope and unit.
 */
package tv.lanbefen.blemodule.bean;

public class DataParsingBean1 {
    public float maxspeed;
    public int damp;
    public float minspeed;
    public int slope;
    public String unit;
}
