/*
 * Gson target for the init response: a result, an access token, five timing settings kept as
 * strings, and a list of UUID strings. Each timing field starts from a ZennenixConstant default
 * turned into decimal text by Long.toString. Getters therefore return strings whether the value
 * came from the JSON or from the default, and callers must parse them themselves.
 */
package com.zennenix.sdk.models;

import com.google.gson.annotations.SerializedName;
import com.zennenix.sdk.util.ZennenixConstant;

import java.util.ArrayList;

public class ZennenixInitModel {
    private String result;
    private String accessToken;
    /**
     * Gson builds the object through the implicit no-argument constructor, so these initializers
     * run first and a key missing from the JSON keeps its default. The keys GeneralInterval and
     * SearchInterval start with a capital letter, unlike their fields; the other three annotations
     * repeat their field names.
     */
    @SerializedName("GeneralInterval")
    private String generalInterval = Long.toString(ZennenixConstant.ZENNENIX_DEFAULT_GENERAL_INTERVAL_MILLISECONDS);
    @SerializedName("SearchInterval")
    private String searchInterval = Long.toString(ZennenixConstant.ZENNENIX_DEFAULT_SEARCH_INTERVAL_MILLISECONDS);
    @SerializedName("exitInterval")
    private String exitInterval = Long.toString(ZennenixConstant.ZENNENIX_DEFAULT_EXIT_EVENT_INTERVAL_MILLISECONDS);
    @SerializedName("scanPeriod")
    private String scanPeriod = Long.toString(ZennenixConstant.ZENNENIX_DEFAULT_SCAN_PERIOD_MILLISECONDS);
    @SerializedName("betweenScanPeriod")
    private String betweenScanPeriod = Long.toString(ZennenixConstant.ZENNENIX_DEFAULT_BETWEEN_SCAN_MILLISECONDS);
    /**
     * Read from the JSON key UUIDList by field name; it has no default, so it stays null when that
     * key is absent.
     */
    private ArrayList<String> UUIDList;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getGeneralInterval() {
        return generalInterval;
    }

    public void setGeneralInterval(String generalInterval) {
        this.generalInterval = generalInterval;
    }

    public String getSearchInterval() {
        return searchInterval;
    }

    public void setSearchInterval(String searchInterval) {
        this.searchInterval = searchInterval;
    }

    public String getExitInterval() {
        return exitInterval;
    }

    public void setExitInterval(String exitInterval) {
        this.exitInterval = exitInterval;
    }

    public String getScanPeriod() {
        return scanPeriod;
    }

    public void setScanPeriod(String scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public String getBetweenScanPeriod() {
        return betweenScanPeriod;
    }

    public void setBetweenScanPeriod(String betweenScanPeriod) {
        this.betweenScanPeriod = betweenScanPeriod;
    }

    public ArrayList<String> getUUIDList() {
        return UUIDList;
    }

    public void setUUIDList(ArrayList<String> UUIDList) {
        this.UUIDList = UUIDList;
    }

    @Override
    public String toString() {
        // Prints every field, accessToken included.
        return "ZennenixInitModel{" +
                "result='" + result + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", generalInterval='" + generalInterval + '\'' +
                ", searchInterval='" + searchInterval + '\'' +
                ", exitInterval='" + exitInterval + '\'' +
                ", scanPeriod='" + scanPeriod + '\'' +
                ", betweenScanPeriod='" + betweenScanPeriod + '\'' +
                ", UUIDList=" + UUIDList +
                '}';
    }
}
