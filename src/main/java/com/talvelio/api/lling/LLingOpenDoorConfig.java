package com.talvelio.api.lling;

/**
 * What one open command carries: the open mode, the member's door keys and the door codes they
 * belong to.
 */
public class LLingOpenDoorConfig {

    public final int openType;
    public final String[] keys;
    public final String[] recode;

    public LLingOpenDoorConfig(int openType, String[] keys, String[] recode) {
        this.openType = openType;
        this.keys = keys;
        this.recode = recode;
    }
}
