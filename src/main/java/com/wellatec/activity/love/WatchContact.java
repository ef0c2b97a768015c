package com.wellatec.activity.love;

import java.io.Serializable;

/**
 * A contact of the watch (logon/watchContact); sosType is SOS1, SOS2 or SOS3. Serializable, as
 * it travels as the "contact" extra.
 */
public class WatchContact implements Serializable {
    private String id;
    private String watchDeviceId;
    private String name;
    private String phoneNumber;
    private String shortNumber;
    private String sosType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public String getSosType() {
        return sosType;
    }
}
