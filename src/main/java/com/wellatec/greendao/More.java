package com.wellatec.greendao;

import java.io.Serializable;

/** Entity mapped to table MORE, the to-one target of PushMessage.moreId. */
public class More implements Serializable {

    private Long id;

    public More() {
    }

    public More(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
