/*
 * Holds one category as a Serializable bean filled from JSON. parseInfo copies each present key
 * into the target object through its setters, leaving absent fields as they were. The display name
 * can come from either of two keys, with catename preferred over name.
 */
package com.torvibex.bean;

import org.json.JSONObject;

import java.io.Serializable;

public class CatInfo implements Serializable {

    private static final String ID_JSONKEY = "id";
    private static final String CHANNEL_ID_JSONKEY = "channel_id";
    private static final String CATENAME_JSONKEY = "catename";
    private static final String NAME_JSONKEY = "name";
    private static final String ALIAS_JSONKEY = "alias";
    private static final String COVERPIC_JSONKEY = "coverpic";
    private static final String APP_CATNAME_JSONKEY = "app_catname";
    private static final String APP_CHANNEL_JSONKEY = "app_channel";
    public static final String JSON_ARR_KEY = "ads";
    private String id;
    private String channelId;
    private String catename;
    private String alias;
    private String coverpic;
    private String appCatname;
    private String appChannel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCoverpic() {
        return coverpic;
    }

    public void setCoverpic(String coverpic) {
        this.coverpic = coverpic;
    }

    public String getAppCatname() {
        return appCatname;
    }

    public void setAppCatname(String appCatname) {
        this.appCatname = appCatname;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    /**
     * Resolve CatInfo information .
     *
     * @param json
     * @param catInfo
     * @return
     */
    public boolean parseInfo(JSONObject json, CatInfo catInfo) {
        // Returns false for null json or a swallowed exception. Fields written before the
        // exception stay on catInfo.
        boolean ret = false;
        if (json == null) {
            return ret;
        }
        try {
            // Fields are set on the catInfo argument only when their key exists, so parsing into a
            // filled object keeps values for missing keys.
            if (json.has(ID_JSONKEY)) {
                catInfo.setId(json.optString(ID_JSONKEY));
            }
            if (json.has(CHANNEL_ID_JSONKEY)) {
                catInfo.setChannelId(json.optString(CHANNEL_ID_JSONKEY));
            }
            // catename wins when both keys exist, and name is read only when catename is absent. A
            // present but empty catename therefore still takes priority over a non-empty name.
            if (json.has(CATENAME_JSONKEY)) {
                catInfo.setCatename(json.optString(CATENAME_JSONKEY));
            } else if (json.has(NAME_JSONKEY)) {
                catInfo.setCatename(json.optString(NAME_JSONKEY));
            }
            if (json.has(ALIAS_JSONKEY)) {
                catInfo.setAlias(json.optString(ALIAS_JSONKEY));
            }
            if (json.has(COVERPIC_JSONKEY)) {
                catInfo.setCoverpic(json.optString(COVERPIC_JSONKEY));
            }
            // The app_catname and app_channel keys fill separate fields from catename and
            // channel_id and never replace them.
            if (json.has(APP_CATNAME_JSONKEY)) {
                catInfo.setAppCatname(json.optString(APP_CATNAME_JSONKEY));
            }
            if (json.has(APP_CHANNEL_JSONKEY)) {
                catInfo.setAppChannel(json.optString(APP_CHANNEL_JSONKEY));
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

}
