/*
 * Holds one slideshow entry filled from a JSON object. parseInfo copies each present key into the
 * target's fields and leaves the other fields unchanged. It reads the same key names AdInfo uses
 * for id, adtype, fulltitle, dcode, coverpic and link. Unlike AdInfo, these key constants are
 * public and the class is not Serializable.
 */
package com.torvibex.bean;

import org.json.JSONObject;

/**
 * Rotated chart information
 *
 */
public class CarouselInfo {

    /**
     * Public so other code can read the same keys. The subject is read from "fulltitle" and the
     * picture from "coverpic".
     */
    public static final String ID_JSONKEY = "id";

    public static final String ADTYPE_JSONKEY = "adtype";

    public static final String SUBJECT_JSONKEY = "fulltitle";

    public static final String DCODE_JSONKEY = "dcode";

    public static final String IMAGEURL_JSONKEY = "coverpic";

    public static final String CLICKURL_JSONKEY = "link";

    /**  id */
    private String id;
    /**  Advertising Type */
    private String adtype;
    /**  Theme */
    private String subject;
    private String dcode;
    /** Linked with the object's picture */
    private String fileurl;
    /**  Links */
    private String clickUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdtype() {
        return adtype;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDcode() {
        return dcode;
    }

    public void setDcode(String dcode) {
        this.dcode = dcode;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Resolve CarouselInfo information.
     *
     * @param json
     * @param carouselInfo
     * @return
     */
    public boolean parseInfo(JSONObject json, CarouselInfo carouselInfo) {
        // Returns false for null json or a thrown exception, which is swallowed. Fields written
        // before the failure remain on the target.
        boolean ret = false;
        if (json == null) {
            return ret;
        }
        try {
            // Writes go to the carouselInfo argument. Keys that are missing leave its values
            // alone, so repeated calls merge.
            if (json.has(ID_JSONKEY)) {
                carouselInfo.setId(json.optString(ID_JSONKEY));
            }
            if (json.has(ADTYPE_JSONKEY)) {
                carouselInfo.setAdtype(json.optString(ADTYPE_JSONKEY));
            }
            if (json.has(SUBJECT_JSONKEY)) {
                carouselInfo.setSubject(json.optString(SUBJECT_JSONKEY));
            }
            if (json.has(DCODE_JSONKEY)) {
                carouselInfo.setDcode(json.optString(DCODE_JSONKEY));
            }
            // The "coverpic" value is stored as fileurl.
            if (json.has(IMAGEURL_JSONKEY)) {
                carouselInfo.setFileurl(json.optString(IMAGEURL_JSONKEY));
            }
            if (json.has(CLICKURL_JSONKEY)) {
                carouselInfo.setClickUrl(json.optString(CLICKURL_JSONKEY));
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

}
