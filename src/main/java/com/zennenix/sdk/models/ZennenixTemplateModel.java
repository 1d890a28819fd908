/*
 * Template as delivered in JSON and passed around as a Serializable object: display text and
 * image, distance and flags, timing options, a set of rules and a list of actions. Most fields are
 * plain strings or boxed Integers with getters and setters and no checks, so any of them is null
 * when its key is absent. The ZennenixAction entries do their own frame and font-size parsing
 * through getFrame.
 */
package com.zennenix.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Serializable, so every field type must be serializable too. ZennenixTemplateOptions,
 * ZennenixTemplateRule, ZennenixAction, HashSet and ArrayList all are.
 */
public class ZennenixTemplateModel implements Serializable {
    /**
     * Boxed so that a missing type stays null rather than 0; unboxing it into an int would then
     * throw.
     */
    private Integer type;
    private String result;
    private String templateImage;
    private String pushText;
    private String distance;
    private String visibilityFlag;
    private String transactionId;
    private String notificationSound;
    /**
     * Read from the JSON key imageGUID, whose spelling differs from the field name; without an
     * annotation, Gson's default naming uses the field names as keys.
     */
    @SerializedName("imageGUID")
    private String imageGuid;
    /**
     * Holds the Integer limits from ZennenixTemplateOptions; it is null when the JSON has no
     * options object.
     */
    private ZennenixTemplateOptions options;
    /**
     * ZennenixTemplateRule does not override equals or hashCode. This set therefore compares by
     * identity, and two rules with equal fields are both kept.
     */
    private HashSet<ZennenixTemplateRule> rules;
    /**
     * Keeps the order of the JSON array, unlike rules, whose HashSet gives no defined iteration
     * order.
     */
    private ArrayList<ZennenixAction> actions;
    private String device;


    public void setType(Integer type) {
        this.type = type;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTemplateImage(String templateImage) {
        this.templateImage = templateImage;
    }

    public void setPushText(String pushText) {
        this.pushText = pushText;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setVisibilityFlag(String visibilityFlag) {
        this.visibilityFlag = visibilityFlag;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setNotificationSound(String notificationSound) {
        this.notificationSound = notificationSound;
    }

    public void setImageGuid(String imageGuid) {
        this.imageGuid = imageGuid;
    }

    public void setOptions(ZennenixTemplateOptions options) {
        this.options = options;
    }

    public void setRules(HashSet<ZennenixTemplateRule> rules) {
        this.rules = rules;
    }

    public void setActions(ArrayList<ZennenixAction> actions) {
        this.actions = actions;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public Integer getType() {
        return type;
    }

    public String getResult() {
        return result;
    }

    public String getTemplateImage() {
        return templateImage;
    }

    public String getPushText() {
        return pushText;
    }

    public String getDistance() {
        return distance;
    }

    public String getVisibilityFlag() {
        return visibilityFlag;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getNotificationSound() {
        return notificationSound;
    }

    public String getImageGuid() {
        return imageGuid;
    }

    public ZennenixTemplateOptions getOptions() {
        return options;
    }

    public HashSet<ZennenixTemplateRule> getRules() {
        return rules;
    }

    public ArrayList<ZennenixAction> getActions() {
        return actions;
    }

    public String getDevice() {
        return device;
    }

    /**
     * Calls isEmpty on actions directly, so actions must be set before this is called; an empty
     * list gives false.
     */
    public boolean hasAction() {
        return !actions.isEmpty();
    }

    @Override
    public String toString() {
        // Lists every field except notificationSound and device.
        return "ZennenixTemplateModel{" +
                "type=" + type +
                ", result='" + result + '\'' +
                ", templateImage='" + templateImage + '\'' +
                ", pushText='" + pushText + '\'' +
                ", distance='" + distance + '\'' +
                ", visibilityFlag='" + visibilityFlag + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", imageGuid='" + imageGuid + '\'' +
                ", options=" + options +
                ", rules=" + rules +
                ", actions=" + actions +
                '}';
    }
}
