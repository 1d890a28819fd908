/*
 * Holds one action from a template: its type, value, value type and a JSON properties string, from
 * which a frame rect and a font size are derived lazily. getFrame parses properties once and
 * caches the rect, and it fills fontSize along the way. getFontSize therefore reflects properties
 * only after getFrame or setFrame has run. getParams and getUrlParams build the same three-key
 * JSON body of access token, guid and action value.
 */
package com.zennenix.sdk.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class ZennenixAction implements Serializable {
    public static final String TAG = "ZennenixAction";

    private String type;
    private String value;
    private String valueType;
    private String properties;
    private ZennenixRect mFrame;
    private int fontSize;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Calls getFrame first so the lazy parse of properties happens now, then hands rect to setAll
     * on the cached instance; a later getFrame returns that instance without parsing again, so the
     * parse cannot overwrite what was set here.
     */
    public void setFrame(ZennenixRect rect) {
        getFrame().setAll(rect);
    }

    public ZennenixRect getFrame() {
        if (mFrame == null) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            HashMap<String, Object> map = null;
            try {
                // Gson returns null for a null properties string, and a parse failure is printed
                // and leaves map null; either way the rect keeps its defaults and fontSize keeps
                // its current value.
                map = gson.fromJson(getProperties(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mFrame = new ZennenixRect();
            if (map != null) {
                // "frame" is "x;y;w;h"
                String frame = (String) map.get("frame");
                String frameParts[] = frame != null ? frame.split(";") : new String[0];
                // A missing frame or any other number of parts leaves the rect at its defaults. For
                // example, "10;20;100;50" gives x=10, y=20, w=100, h=50.
                if (frameParts.length == 4) {
                    mFrame.setX(Float.parseFloat(frameParts[0]));
                    mFrame.setY(Float.parseFloat(frameParts[1]));
                    mFrame.setW(Float.parseFloat(frameParts[2]));
                    mFrame.setH(Float.parseFloat(frameParts[3]));
                }

                try {
                    String fontSizeText = (String) map.get("font-size");
                    // For example "14px" becomes "14" and then 14; text that is not a number, or a
                    // non-string value such as a bare JSON number, throws and is caught below,
                    // which sets fontSize to 0.
                    if (fontSizeText != null) fontSize = Integer.valueOf(fontSizeText.replace("px", ""));
                } catch (Exception e) {
                    fontSize = 0;
                }

            }
        }

        return mFrame;
    }

    public String getUrlParams(String actionValue, String guid, String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("guid", guid);
        params.put("actionValue", actionValue);
        // Gson leaves out null map entries by default, so a null token, guid or value drops that
        // key; HashMap gives no fixed key order in the output.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(params);
    }

    public String getParams(String guid, String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("guid", guid);
        params.put("actionValue", getValue());
        Gson gson = new GsonBuilder().create();
        return gson.toJson(params);
    }

    /**
     * Only null and the empty string count as having no value; a string of spaces counts as a
     * value.
     */
    public boolean hasValue() {
        return value != null && !value.isEmpty();

    }

}
