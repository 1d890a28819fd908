/*
 * Holds one rule of a template: the device and range it applies to, its type, the index of its
 * template, a merchant list key and two long time values, all with plain accessors.
 */
package com.zennenix.sdk.models;

import java.io.Serializable;

public class ZennenixTemplateRule implements Serializable {
    private String device;
    private String range;
    /**
     * Boxed, so it is null when absent; templateIndex is a primitive and reads 0 instead, which
     * cannot be told apart from a real index of 0.
     */
    private Integer type;
    private int templateIndex;

    private String merchantListKey;
    /**
     * Both times start at 0 and change only through their setters. With identity equality, setting
     * them on a rule already in a HashSet leaves its place in the set valid.
     */
    private long deviceEncounterTime;
    private long lastDisplayTime;

    public void setDevice(String device) {
        this.device = device;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setTemplateIndex(int templateIndex) {
        this.templateIndex = templateIndex;
    }

    public void setMerchantListKey(String merchantListKey) {
        this.merchantListKey = merchantListKey;
    }

    public void setDeviceEncounterTime(long deviceEncounterTime) {
        this.deviceEncounterTime = deviceEncounterTime;
    }

    public void setLastDisplayTime(long lastDisplayTime) {
        this.lastDisplayTime = lastDisplayTime;
    }

    public String getDevice() {
        return device;
    }

    public String getRange() {
        return range;
    }

    public Integer getType() {
        return type;
    }

    public int getTemplateIndex() {
        return templateIndex;
    }

    public String getMerchantListKey() {
        return merchantListKey;
    }

    public long getDeviceEncounterTime() {
        return deviceEncounterTime;
    }

    public long getLastDisplayTime() {
        return lastDisplayTime;
    }

    @Override
    public String toString() {
        return "ZennenixTemplateRule{" +
                "device='" + device + '\'' +
                ", range='" + range + '\'' +
                ", type=" + type +
                ", templateIndex=" + templateIndex +
                ", merchantListKey='" + merchantListKey + '\'' +
                ", deviceEncounterTime=" + deviceEncounterTime +
                ", lastDisplayTime=" + lastDisplayTime +
                '}';
    }
}
