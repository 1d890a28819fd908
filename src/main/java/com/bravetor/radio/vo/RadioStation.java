/*
 * Holds one station as the API lists it. Every field is fixed by the constructor except the parent
 * id, which starts null and can be changed later through setParentId. The getters return the
 * stored values without copying or checking them.
 */
package com.bravetor.radio.vo;

/**
 * A station as the API lists it; filled by JSONDataParserImpl, the parent id is set by the browse
 * command that lists it.
 */
public final class RadioStation {

    private final int mId;
    private final String mName;
    private final String mImageUrl;
    private final String mStreamURL;
    private final String mGenre;
    private final String mCountry;
    private final String mWebSite;
    private final String mArtUrl;
    private final String mSubTitle;
    private final int mSortId;
    /**
     * This is the only mutable field. The constructor never sets it, so getParentId returns null
     * until setParentId is called.
     */
    private String mParentId;

    /**
     * Takes every field except the parent id and stores the arguments as given, with no null or
     * range checks.
     */
    public RadioStation(int id, String name, String imageUrl, String streamURL, String genre, String country,
                        String webSite, String artUrl, String subTitle, int sortId) {
        mId = id;
        mName = name;
        mImageUrl = imageUrl;
        mStreamURL = streamURL;
        mGenre = genre;
        mCountry = country;
        mWebSite = webSite;
        mArtUrl = artUrl;
        mSubTitle = subTitle;
        mSortId = sortId;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getStreamURL() {
        return mStreamURL;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getWebSite() {
        return mWebSite;
    }

    public String getArtUrl() {
        return mArtUrl;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public int getSortId() {
        return mSortId;
    }

    public String getParentId() {
        return mParentId;
    }

    /**
     * Replaces any earlier parent id, so an instance records only one parent at a time.
     */
    public void setParentId(String parentId) {
        mParentId = parentId;
    }
}
