/*
 * Picks the image source to give Glide. A numeric path becomes an Integer resource id, and any
 * other path stays a String. An empty path or IMAGE_DEFAULT yields the default resource.
 */
package com.bravetor.radio.utils;

public class GlideImageUtils {

    public static final String IMAGE_DEFAULT = "IMAGE_DEFAULT";

    public static Object getImagePathForGlide(String path, int defaultImagePath) {
        if (!Utils.isEmpty(path) && !path.equals(IMAGE_DEFAULT)) {
            Object object = path;
            try {
                object = Integer.parseInt(path);
            }
            catch (Exception ignored) {
            }
            return object;
        }
        else {
            return defaultImagePath;
        }
    }
}
