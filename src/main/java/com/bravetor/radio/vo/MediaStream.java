/*
 * Value holder for one stream with an id, a url and a bitrate. It is built by makeDefaultInstance
 * and filled in through setters.
 */
package com.bravetor.radio.vo;

public final class MediaStream {

    private int mId;
    private String mUrl;
    private int mBitrate;

    /**
     * The defaults are an empty url, a bitrate of 128 and an id of 0.
     */
    private MediaStream() {
        mUrl = "";
        mBitrate = 128;
    }

    //===========================================================================
    // Getters & Setter
    //===========================================================================

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        // The url is stored as given, so getUrl may return null after this call.
        this.mUrl = url;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }


    //===========================================================================
    // Default instance
    //===========================================================================

    public static MediaStream makeDefaultInstance() {
        return new MediaStream();
    }

}
