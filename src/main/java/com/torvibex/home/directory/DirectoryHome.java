/*
 * Parses the directory JSON reply into the carousel, store, region and category lists that
 * DirectoryFragment reads through its getters. The three-argument parseInfo fills this object's
 * fields and copies them to the given target. It first calls PageAble's parse for the paging data,
 * then handles each key only when it is present. The region and category lists get fixed "All" and
 * "Nearby" entries whose ids DirectoryFragment matches when a choice is made.
 */
package com.torvibex.home.directory;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.CarouselInfo;
import com.torvibex.bean.Node;
import com.torvibex.bean.PageAble;
import com.torvibex.bean.StoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Directory 目录页
 */
public class DirectoryHome extends PageAble {

    private static final String TAG = "DirectoryHome";
    private List<Node> regionList;
    private List<Node> typeList;
    private List<CarouselInfo> carouselList;
    private List<StoreInfo> storeList;

    /**
     * These two keys are public and shared; the region and type keys are used only inside this
     * class.
     */
    public static final String DATA_SLIDE_JSONKEY = "data_slide";
    public static final String DATA_LIST_JSONKEY = "data_list";
    private static final String REGIONS_JSONKEY = "regions";
    private static final String TYPE_LIST_JSONKEY = "type_list";

    public List<Node> getRegionList() {
        return regionList;
    }

    public void setRegionList(List<Node> regionList) {
        this.regionList = regionList;
    }

    public List<Node> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<Node> typeList) {
        this.typeList = typeList;
    }

    public List<CarouselInfo> getCarouselList() {
        return carouselList;
    }

    public void setCarouselList(List<CarouselInfo> carouselList) {
        this.carouselList = carouselList;
    }

    public List<StoreInfo> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<StoreInfo> storeList) {
        this.storeList = storeList;
    }

    /**
     * Parses with page 0, so no StoreInfo is marked as first.
     */
    public boolean parseInfo(JSONObject json, DirectoryHome info) {
        return parseInfo(json, info, 0);
    }

    public boolean parseInfo(JSONObject json, DirectoryHome info, int page) {
        // The paging data, such as the current page and the more-data flag, is parsed before the
        // null check.
        super.parseInfo(json);

        boolean result = false;
        if (json == null) {
            return result;
        } else {
            try {
                if (json.has(DATA_SLIDE_JSONKEY)) {
                    carouselList = new ArrayList<>();
                    JSONArray carouselJsonArr = json.optJSONArray(DATA_SLIDE_JSONKEY);

                    if (carouselJsonArr != null) {
                        for (int i = 0; i < carouselJsonArr.length(); i++) {
                            JSONObject carouselJsonObj = carouselJsonArr.optJSONObject(i);

                            CarouselInfo carouselInfo = new CarouselInfo();
                            if (carouselInfo.parseInfo(carouselJsonObj, carouselInfo)) {
                                carouselList.add(carouselInfo);
                            }
                        }

                        // When a carousel array exists, storeList starts with one StoreInfo
                        // holding the carousel as its header row, marked first on page 1.
                        storeList = new ArrayList<>();
                        StoreInfo storeInfo = new StoreInfo();
                        if (page == 1) {
                            storeInfo.setFirst(true);
                        }
                        storeInfo.setCarouselInfoList(carouselList);
                        storeList.add(storeInfo);

                        info.setCarouselList(carouselList);
                    }
                }

                if (json.has(DATA_LIST_JSONKEY)) {
                    // Without a carousel, storeList is created here, unless an earlier parse
                    // already left one on this object.
                    if (storeList == null) {
                        storeList = new ArrayList<>();
                    }
                    JSONArray storeJsonArr = json.optJSONArray(DATA_LIST_JSONKEY);
                    if (storeJsonArr != null) {
                        for (int i = 0; i < storeJsonArr.length(); i++) {
                            JSONObject storeJsonObj = storeJsonArr.optJSONObject(i);

                            // With only the carousel row present, the first store's JSON is parsed
                            // into that same row, so it carries both the carousel and store 0. Its
                            // parse result is not checked.
                            if (i == 0 && storeList.size() == 1) {
                                StoreInfo storeInfo = storeList.get(0);
                                if (storeInfo.parseInfo(storeJsonObj, storeInfo)) {
                                }
                            } else {
                                StoreInfo storeInfo = new StoreInfo();
                                // Only item 0 of page 1 is marked first, and only when it was not
                                // merged into the carousel row.
                                if (page == 1) {
                                    if (i == 0) {
                                        storeInfo.setFirst(true);
                                    }
                                }
                                // Entries whose parse returns false are skipped, so the list can
                                // be shorter than the JSON array.
                                if (storeInfo.parseInfo(storeJsonObj, storeInfo)) {
                                    storeList.add(storeInfo);
                                }
                            }
                        }
                    }
                }
                // Set even when neither key was present, in which case the target gets whatever
                // storeList already held.
                info.setStoreList(storeList);

                if (json.has(REGIONS_JSONKEY)) {
                    regionList = new ArrayList<>();
                    // "0000" marks "All"; DirectoryFragment reads it as clearing the filter.
                    Node all = new Node(null, "All");
                    all.setId("0000");
                    regionList.add(all);
                    // Only "All" and this Nearby parent are added to regionList directly; the four
                    // distance nodes are built with Nearby as their parent node.
                    Node nearBy = new Node(null, "Nearby");
                    Node nearBy500 = new Node(nearBy, "Within 500m");
                    nearBy500.setId("-500");
                    Node nearBy1 = new Node(nearBy, "Within 1Km");
                    nearBy1.setId("-1");
                    Node nearBy5 = new Node(nearBy, "Within 5Km");
                    nearBy5.setId("-5");
                    Node nearBy10 = new Node(nearBy, "Within 10Km");
                    nearBy10.setId("-10");
                    regionList.add(nearBy);
                    JSONArray regionJsonArr = json.optJSONArray(REGIONS_JSONKEY);
                    if (regionJsonArr != null) {
                        for (int i = 0; i < regionJsonArr.length(); i++) {
                            JSONObject regionJsonObj = regionJsonArr.optJSONObject(i);

                            Node regionInfo = new Node();
                            if (regionInfo.parseInfo(regionJsonObj, regionInfo)) {
                                regionList.add(regionInfo);
                            }
                        }
                        // The target gets the list only when the array is non-null, although this
                        // object's field is replaced either way.
                        info.setRegionList(regionList);
                    }
                }

                if (json.has(TYPE_LIST_JSONKEY)) {
                    typeList = new ArrayList<>();
                    Node all = new Node(null, "All");
                    all.setId("0000");
                    typeList.add(all);
                    JSONArray typeJsonArr = json.optJSONArray(TYPE_LIST_JSONKEY);
                    if (typeJsonArr != null) {
                        for (int i = 0; i < typeJsonArr.length(); i++) {
                            JSONObject typeJsonObj = typeJsonArr.optJSONObject(i);

                            Node categoryInfo = new Node();
                            if (categoryInfo.parseInfo(typeJsonObj, categoryInfo)) {
                                typeList.add(categoryInfo);
                            }
                        }
                        info.setTypeList(typeList);
                    }
                }
                // Reached only when no exception was thrown. An exception leaves the result false,
                // while fields already assigned stay set.
                result = true;
            } catch (Exception e) {

            }
        }

        return result;
    }

}
