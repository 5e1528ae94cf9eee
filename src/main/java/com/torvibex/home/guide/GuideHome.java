/*
 * Holds one page of guides home data: the carousel slides and the root categories, plus the paging
 * values read by PageAble. parseInfo first lets the parent read the paging fields. It then builds
 * each list from its JSON array, keeps only the entries whose own parseInfo returns true, and
 * stores each list both in this object's field and in the object passed as info.
 */
package com.torvibex.home.guide;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.CarouselInfo;
import com.torvibex.bean.CatInfo;
import com.torvibex.bean.PageAble;

import java.util.ArrayList;
import java.util.List;

public class GuideHome extends PageAble {
    private static final String TAG = "GuideHome";
    private static final String ROOT_CAT_JSONKEY = "root_cat";
    private static final String DATA_SLIDE_JSONKEY = "data_slide";

    private List<CarouselInfo> carouselList;
    private List<CatInfo> rootCatInfo;

    public List<CarouselInfo> getCarouselList() {
        return carouselList;
    }

    public void setCarouselList(List<CarouselInfo> carouselList) {
        this.carouselList = carouselList;
    }

    public List<CatInfo> getRootCatInfo() {
        return rootCatInfo;
    }

    public void setRootCatInfo(List<CatInfo> rootCatInfo) {
        this.rootCatInfo = rootCatInfo;
    }

    /**
     * Returns true when json is non-null and nothing throws, even if both keys are missing or
     * every entry is rejected. If a key is present but its value is not an array, this object's
     * field becomes an empty list while info's list is not set.
     */
    public boolean parseInfo(JSONObject json, GuideHome info) {
        boolean result = false;
        super.parseInfo(json);

        if (json != null) {
            try {
                if (json.has(DATA_SLIDE_JSONKEY)) {
                    carouselList = new ArrayList<>();
                    JSONArray carouselJsonArr = json.optJSONArray(DATA_SLIDE_JSONKEY);
                    if (carouselJsonArr != null) {
                        for (int i = 0; i < carouselJsonArr.length(); i++) {
                            // A non-object element yields null here; CarouselInfo.parseInfo then
                            // decides whether the entry is kept.
                            JSONObject carouselJsonObj = carouselJsonArr.optJSONObject(i);
                            CarouselInfo carouselInfo = new CarouselInfo();
                            if (carouselInfo.parseInfo(carouselJsonObj, carouselInfo)) {
                                carouselList.add(carouselInfo);
                            }
                        }
                        info.setCarouselList(carouselList);
                    }
                }
                if (json.has(ROOT_CAT_JSONKEY)) {
                    rootCatInfo = new ArrayList<>();
                    JSONArray rootCatInfoArr = json.optJSONArray(ROOT_CAT_JSONKEY);
                    if (rootCatInfoArr != null) {
                        for (int i = 0; i < rootCatInfoArr.length(); i++) {
                            // A non-object element yields null here; CatInfo.parseInfo then
                            // decides whether the entry is kept.
                            JSONObject rootCatInfoJson = rootCatInfoArr.optJSONObject(i);
                            CatInfo catInfo = new CatInfo();
                            if (catInfo.parseInfo(rootCatInfoJson, catInfo)) {
                                rootCatInfo.add(catInfo);
                            }
                        }
                        info.setRootCatInfo(rootCatInfo);
                    }
                }
                result = true;
            } catch (Exception e) {

            }
        }

        return result;
    }



}
