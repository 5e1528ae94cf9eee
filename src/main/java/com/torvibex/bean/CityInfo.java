/*
 * Holds one city as a Serializable bean filled from JSON. parseInfo copies each present key into
 * the target object through its setters and leaves absent fields unchanged.
 */
package com.torvibex.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * City Information
 *
 */
public class CityInfo implements Serializable {

    /**
     * The primary key is read from "city_id" into id, and the display name from "city_name" into
     * name.
     */
    private static final String CITY_ID_JSONKEY = "city_id";
    private static final String ALIAS_JSONKEY = "alias";
    private static final String CITY_NAME_JSONKEY = "city_name";
    private static final String KEYWORDS_JSONKEY = "keywords";
    private static final String DESCRIPTION_JSONKEY = "description";
    private static final String NEAR_JSONKEY = "near";
    public static final String JSON_ARR_KEY = "citys";
    private String id; //  Primary keys
    private String alias;
    private String name; //  City name
    private String keywords; //  Keywords
    private String description;
    private String near;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNear() {
        return near;
    }

    public void setNear(String near) {
        this.near = near;
    }

    /**
     * Resolve CityInfo information
     *
     * @param json
     * @param cityInfo
     * @return
     */
    public boolean parseInfo(JSONObject json, CityInfo cityInfo) {
        // Returns false for null json or when a read throws. The exception is swallowed, and any
        // fields already set on cityInfo remain.
        boolean ret = false;
        if (json == null) {
            return ret;
        }
        try {
            // Writes go to the cityInfo argument and happen only for keys that exist, so repeated
            // parsing into one object merges values.
            if (json.has(CITY_ID_JSONKEY)) {
                cityInfo.setId(json.optString(CITY_ID_JSONKEY));
            }
            if (json.has(ALIAS_JSONKEY)) {
                cityInfo.setAlias(json.optString(ALIAS_JSONKEY));
            }
            if (json.has(CITY_NAME_JSONKEY)) {
                cityInfo.setName(json.optString(CITY_NAME_JSONKEY));
            }
            if (json.has(KEYWORDS_JSONKEY)) {
                cityInfo.setKeywords(json.optString(KEYWORDS_JSONKEY));
            }
            if (json.has(DESCRIPTION_JSONKEY)) {
                cityInfo.setDescription(json.optString(DESCRIPTION_JSONKEY));
            }
            if (json.has(NEAR_JSONKEY)) {
                cityInfo.setNear(json.optString(NEAR_JSONKEY));
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

}
