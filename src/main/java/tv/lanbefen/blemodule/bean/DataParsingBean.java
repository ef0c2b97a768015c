/*
 * Plain holder for parsed sport readings. Most values are strings, plus an integer type code and a
 * nested DataParsingBean1 with base parameters.
 */
package tv.lanbefen.blemodule.bean;

public class DataParsingBean {
    public String deviceTime;
    public String speed;
    public String model;
    public int type;
    public String pulse;
    public String date;
    public String time;
    public String version;
    public String step;
    public String distance;
    public String damp;
    public String slope;
    public String calorie;
    public String offlinedata;
    public DataParsingBean1 baseParameter;
}
