/*
 * Holds one page of voice messages; content stays null when the reply omits it, because the field
 * has no initializer.
 */
package com.wellatec.activity.love;

import java.util.List;

/**
 * One page of voice messages: {"content":[...],"lastPage":bool}.
 */
public class AudioContent {
    private List<Audio> content;
    private boolean lastPage;

    public List<Audio> getContent() {
        return content;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
