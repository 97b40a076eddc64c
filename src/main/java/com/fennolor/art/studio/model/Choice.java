/*
 * Holds either a text label or an int code array; each constructor sets one and leaves the other
 * null.
 */
package com.fennolor.art.studio.model;

public class Choice {
    private String text;
    private int[] codes;

    public Choice(String text) {
        this.text = text;
    }

    public Choice(int[] codes) {
        this.codes = codes;
    }

    public String getText() {
        return text;
    }

    public int[] getCodes() {
        return codes;
    }
}
