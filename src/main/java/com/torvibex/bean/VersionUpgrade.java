/*
 * Carries the version string and download URL of an app upgrade, filled from a JSON object by the
 * static parseInfo, printed by toString and Serializable so it can be passed in serialized form.
 */
package com.torvibex.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * version upgrade bean
 */
public class VersionUpgrade implements Serializable {
    private static final String TAG=VersionUpgrade.class.getSimpleName();
    private String version;
    private String downUrl;

    private static final String DOWN_URL_JSONKEY = "down_url";
    private static final String VERSION_JSONKEY = "version";

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    /**
     * 从jsonobj解析版本升级数据
     */
    public static boolean parseInfo(JSONObject jsonObj, VersionUpgrade versionUpgrade){
        // Copies each key only if present; a null jsonObj makes has() throw, which the catch
        // absorbs, so false is returned and versionUpgrade is left untouched.
        boolean result=false;
        try {
            if(jsonObj.has(VERSION_JSONKEY)){
                versionUpgrade.setVersion(jsonObj.optString(VERSION_JSONKEY));
            }

            if(jsonObj.has(DOWN_URL_JSONKEY)){
                versionUpgrade.setDownUrl(jsonObj.optString(DOWN_URL_JSONKEY));
            }

            result=true;
        }catch (Exception e){
        }
        return result;
    }

    @Override
    public String toString() {
        return "VersionUpgrade{" +
                "version='" + version + '\'' +
                ", downUrl='" + downUrl + '\'' +
                '}';
    }
}
