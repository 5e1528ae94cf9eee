/*
 * Parses the home-data JSON into lists of cities, carousel slides, home category items, popular
 * keywords and root categories, and caches three of the raw arrays. parseInfo first passes the
 * JSON to PageAble.parseInfo, then handles each key it finds. The cities, popular_keyword and
 * app_root_cat arrays are written as JSON text to CacheSqliteHelper, while app_home_slide and
 * home_category are only parsed. Each list is built on this object and handed to the info argument
 * through its setter. HomeFragment reads the carousel, city and item lists from the result.
 */
package com.torvibex.home;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.CarouselInfo;
import com.torvibex.bean.CatInfo;
import com.torvibex.bean.CityInfo;
import com.torvibex.bean.PageAble;
import com.torvibex.util.CacheSqliteHelper;
import com.torvibex.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class HomeInfo extends PageAble {

    private static final String TAG = "HomeInfo";

    public final static String APP_HOME_SLIDE_JSONKEY = "app_home_slide";
    private static final String APP_ROOT_CAT_JSONKEY = "app_root_cat";
    private static final String POPULAR_KEYWORD_JSONKEY = "popular_keyword";

    public final static String HOME_CATEGORY_JSONKEY = "home_category";
    public static final String CITIES_JSONKEY = "cities";

    private List<CatInfo> channelList;
    private List<String> popularList;
    private List<CityInfo> cities;
    private List<CarouselInfo> carouselList;
    private List<HomeItem> homeItemList;

    public List<CatInfo> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<CatInfo> channelList) {
        this.channelList = channelList;
    }

    public List<String> getPopularList() {
        return popularList;
    }

    public void setPopularList(List<String> popularList) {
        this.popularList = popularList;
    }

    public List<CityInfo> getCities() {
        return cities;
    }

    public void setCities(List<CityInfo> cities) {
        this.cities = cities;
    }

    public List<CarouselInfo> getCarouselList() {
        return carouselList;
    }

    public void setCarouselList(List<CarouselInfo> carouselList) {
        this.carouselList = carouselList;
    }

    public List<HomeItem> getHomeItemList() {
        return homeItemList;
    }

    public void setHomeItemList(List<HomeItem> homeItemList) {
        this.homeItemList = homeItemList;
    }

    /**
     * Returns true whenever json is non-null and no exception is thrown, even if none of the keys
     * is present. Null json returns false. An exception stops parsing partway, so lists filled
     * before it stay set while false is returned.
     */
    public boolean parseInfo(Context context, JSONObject json, HomeInfo info) {
        boolean retval = false;
        super.parseInfo(json);
        if (json != null) {
            try {
                // cities: optJsonArray
                if (json.has(CITIES_JSONKEY)) {
                    cities = new ArrayList<>();
                    JSONArray cityArr = json.optJSONArray(CITIES_JSONKEY);
                    if (cityArr != null) {
                        // The raw array text is cached under "cities" before parsing, so entries
                        // that fail to parse are still in the cache.
                        CacheSqliteHelper.getInstance(context).putCacheData(CITIES_JSONKEY, cityArr.toString());
                        JSONObject cityJson;
                        for (int i = 0; i < cityArr.length(); i++) {
                            cityJson = cityArr.optJSONObject(i);
                            CityInfo cityInfo = new CityInfo();
                            // Only entries whose parseInfo returns true are kept. A non-object
                            // element reaches it as null from optJSONObject.
                            if (cityInfo.parseInfo(cityJson, cityInfo)) {
                                cities.add(cityInfo);
                            }
                        }
                        info.setCities(cities);
                    }
                }

                // app_home_slide: optJsonArray
                if (json.has(APP_HOME_SLIDE_JSONKEY)) {
                    carouselList = new ArrayList<>();
                    JSONArray carouselJsonArr = json.optJSONArray(APP_HOME_SLIDE_JSONKEY);
                    if (carouselJsonArr != null) {
                        JSONObject carouselJsonObj;
                        for (int i = 0; i < carouselJsonArr.length(); i++) {
                            carouselJsonObj = carouselJsonArr.optJSONObject(i);
                            CarouselInfo carouselInfo = new CarouselInfo();
                            // Slides are not cached, and their order here becomes the banner
                            // order.
                            if (carouselInfo.parseInfo(carouselJsonObj, carouselInfo)) {
                                carouselList.add(carouselInfo);
                            }
                        }
                        info.setCarouselList(carouselList);
                    }
                }

                // home_category: optJsonArray
                if (json.has(HOME_CATEGORY_JSONKEY)) {
                    homeItemList = new ArrayList<>();
                    JSONArray homeItemJsonArr = json.optJSONArray(HOME_CATEGORY_JSONKEY);
                    if (homeItemJsonArr != null) {
                        for (int i = 0; i < homeItemJsonArr.length(); i++) {
                            JSONObject jsonObject = homeItemJsonArr.optJSONObject(i);
                            HomeItem homeItem = new HomeItem();
                            // Items that fail HomeItem.parseInfo, such as the null from a
                            // non-object element, are skipped. This shifts later items down one
                            // index in the list.
                            if (homeItem.parseInfo(jsonObject, homeItem)) {
                                homeItemList.add(homeItem);
                            }
                        }
                        info.setHomeItemList(homeItemList);
                    }
                }

                // popular_keyword: optJsonArray
                if (json.has(POPULAR_KEYWORD_JSONKEY)) {
                    popularList = new ArrayList<>();
                    JSONArray jsonArray = json.optJSONArray(POPULAR_KEYWORD_JSONKEY);
                    if (jsonArray != null) {
                        // Cached under "popular" as the raw array text.
                        CacheSqliteHelper.getInstance(context).putCacheData("popular", jsonArray.toString());
                        String popular;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optString turns non-string elements into their text form. Values
                            // that Validator.isEffective rejects are skipped.
                            popular = jsonArray.optString(i);
                            if (Validator.isEffective(popular))
                                popularList.add(popular);
                        }
                        info.setPopularList(popularList);
                    }
                }

                // app_root_cat: JsonArray
                if (json.has(APP_ROOT_CAT_JSONKEY)) {
                    channelList = new ArrayList<>();
                    JSONArray rootCatInfoArr = json.optJSONArray(APP_ROOT_CAT_JSONKEY);
                    if (rootCatInfoArr != null) {
                        // Cached under "rootcatinfo" as the raw array text.
                        CacheSqliteHelper.getInstance(context).putCacheData("rootcatinfo", rootCatInfoArr.toString());
                        JSONObject rootCatInfoJson;
                        CatInfo catInfo;
                        for (int i = 0; i < rootCatInfoArr.length(); i++) {
                            rootCatInfoJson = rootCatInfoArr.optJSONObject(i);
                            catInfo = new CatInfo();
                            if (catInfo.parseInfo(rootCatInfoJson, catInfo)) {
                                channelList.add(catInfo);
                            }
                        }
                        info.setChannelList(channelList);
                    }
                }
                retval = true;
            } catch (Exception ex) {
                retval = false;
            }
        }
        return retval;
    }

}
