/*
 * Holds one home category entry, with its prefix, image and name, read from a JSON object;
 * HomeFragment uses the prefix to choose which screen to open.
 */
package com.torvibex.home;

import org.json.JSONObject;

public class HomeItem {

    private static final String TAG = "HomeItem";

    public static final String PREFIX_JSONKEY = "prefix";
    public static final String IMG_JSONKEY = "img";
    public static final String NAME_JSONKEY = "name";

    private String prefix;
    private String img;
    private String name;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes onto info, not this. A key that is absent leaves info's current value unchanged, and
     * optString turns a non-string value into text. Returns false only for null json or an
     * exception.
     */
    public boolean parseInfo(JSONObject json, HomeItem info) {
        boolean retval = false;
        if (json != null) {
            try {
                // prefix: optString
                if (json.has(PREFIX_JSONKEY)) {
                    info.setPrefix(json.optString(PREFIX_JSONKEY));
                }

                // img: optString
                if (json.has(IMG_JSONKEY)) {
                    info.setImg(json.optString(IMG_JSONKEY));
                }

                // name: optString
                if (json.has(NAME_JSONKEY)) {
                    info.setName(json.optString(NAME_JSONKEY));
                }
                retval = true;
            } catch (Exception e) {
                retval = false;
            }
        }
        return retval;
    }
}
