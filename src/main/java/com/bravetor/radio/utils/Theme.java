package com.bravetor.radio.utils;

/**
 * Six app themes, each carrying a string type equal to its constant name.
 */
public enum Theme {

    LIGHT("LIGHT"), DARK("DARK"), BLUE("BLUE"),
    PINK("PINK"),COSMOS("COSMOS"), SUNSET("SUNSET");

    private String type;

    Theme(final String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

}
