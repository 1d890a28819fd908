/*
 * Builds a URL string step by step: a root, then slash-joined path parts, then key=value query
 * pairs joined with & after a ?.
 */
package com.bravetor.radio.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UrlGenerator {
    StringBuilder builder;
    HashMap<String, String> params;
    List<String> queryStringList;

    /**
     * Leaves builder and list null, so a usable instance has to come from root.
     */
    public UrlGenerator() {
    }

    public static UrlGenerator root(String root) {
        StringBuilder builder = new StringBuilder(root);
        UrlGenerator urlGenerator = new UrlGenerator();
        urlGenerator.builder = builder;
        urlGenerator.queryStringList = new ArrayList<>();
        return urlGenerator;
    }

    /**
     * A slash goes in only after existing text: root("h") then appendPath("a") gives h/a, while an
     * empty root gives just a.
     */
    public UrlGenerator appendPath(String paths) {
        if (builder.length() > 0) {
            builder.append("/");
        }
        builder.append(paths);
        return this;
    }

    public UrlGenerator appendPathVariable(String paths, String params) {
        if (builder.length() > 0) {
            builder.append("/");
        }
        builder.append(paths).append("/").append(params);
        return this;
    }

    /**
     * Key and value go in as given, without encoding.
     */
    public UrlGenerator addQueryParam(String key, String param) {
        queryStringList.add(key + "=" + param);
        return this;
    }

    /**
     * Appends to the builder itself, so a second call adds the query again. With no params,
     * nothing is added.
     */
    public String getUrl() {
        if (queryStringList.size() > 0) {
            builder.append("?");
        }
        String paramString = TextUtils.join("&", queryStringList);
        builder.append(paramString);
        return builder.toString();
    }

}
