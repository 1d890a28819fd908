/*
 * Display limits for a template, held as four boxed Integers with plain accessors.
 */
package com.zennenix.sdk.models;

import java.io.Serializable;

public class ZennenixTemplateOptions implements Serializable {
    /**
     * Integer rather than int, so a value missing from the JSON stays null and can be told apart
     * from 0; a caller that unboxes one must check for null first.
     */
    private Integer minFrequency;
    private Integer maxTimes;
    private Integer duration;
    private Integer showCount;

    public void setMinFrequency(Integer minFrequency) {
        this.minFrequency = minFrequency;
    }

    public void setMaxTimes(Integer maxTimes) {
        this.maxTimes = maxTimes;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setShowCount(Integer showCount) {
        this.showCount = showCount;
    }

    public Integer getMinFrequency() {
        return minFrequency;
    }

    public Integer getMaxTimes() {
        return maxTimes;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getShowCount() {
        return showCount;
    }

    /**
     * Prints null for any limit that was never set.
     */
    @Override
    public String toString() {
        return "ZennenixTemplateOptions{" +
                "minFrequency=" + minFrequency +
                ", maxTimes=" + maxTimes +
                ", duration=" + duration +
                ", showCount=" + showCount +
                '}';
    }
}
