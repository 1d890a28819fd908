/*
 * A plain mutable bean of nine fields, each with one getter and one setter. It runs no logic and
 * checks nothing: a setter stores exactly what it is given, null included, and a getter returns it
 * unchanged.
 */
package com.bravetor.radio;

/**
 * A station as the older Session stores and restores it (the last one played).
 */
public class Radio {

    /**
     * A primitive, so an id that was never set reads as 0, not null. The string fields read as
     * null and the boolean flags as false until they are set.
     */
    private int id;
    private String name;
    private String url;
    private String logo;
    private String code;
    private String tags;
    private int categoryId;
    private boolean playWithVitamio;
    private boolean promoted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isPlayWithVitamio() {
        return playWithVitamio;
    }

    public void setPlayWithVitamio(boolean playWithVitamio) {
        this.playWithVitamio = playWithVitamio;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public void setPromoted(boolean promoted) {
        this.promoted = promoted;
    }
}
