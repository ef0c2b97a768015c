package tv.lanbefen.blemodule.bean;

/**
 * One offline record kept by the device; handed on as JSON, so the field names are the keys.
 */
public class RidingDataBean {
    public String dataTime;
    public String time;
    public String distance;
    public String calorie;
    public String speed;
    public String pulse;
    public String slope;
    public String group;
    public String damp;
}
