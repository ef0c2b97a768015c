/*
 * A response wrapper whose data list may be absent; getList and getSize treat a missing list as
 * empty.
 */
package com.wellatec.network;

import java.util.ArrayList;
import java.util.List;

public class BaseSequenceType<T> extends BaseHeader {

    public List<T> data;

    public List<T> getList() {
        return data == null ? new ArrayList<T>() : data;
    }

    public int getSize() {
        return data == null ? 0 : data.size();
    }
}
