package com.normefen.coffee;

/**
 * One choice of a spinner: the spinners' ArrayAdapter shows toString(), the title.
 */
public class Places {
    private String id;
    private String title;

    public Places(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
