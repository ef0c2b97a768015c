/*
 * Plain holder for one cloud resource's id, name, date, url, admin and type.
 */
package com.wellatec.model.technology;

public class CloudResource {
    public String cloudID;
    public String name;
    public String date;
    public String url;
    public String admin;
    public int type;
}
