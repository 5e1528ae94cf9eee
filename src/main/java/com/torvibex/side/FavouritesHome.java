/*
 * Holds one page of favourites as ArticleInfo rows, with paging fields parsed by PageAble.
 * parseInfo reads the datalist array, stamps each row with the caller's typeId before ArticleInfo
 * parses it, and keeps only rows that parse successfully.
 */
package com.torvibex.side;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.ArticleInfo;
import com.torvibex.bean.PageAble;

import java.util.ArrayList;
import java.util.List;

public class FavouritesHome extends PageAble {
    private static final String TAG = FavouritesHome.class.getSimpleName();
    /** 收藏数据数组的JSONKEY */
    private static final String DATA_LIST_JSONKEY = "datalist";
    
    private List<ArticleInfo> favouritesList;
    
    public List<ArticleInfo> getFavouritesList() {
        return favouritesList;
    }

    public void setFavouritesList(List<ArticleInfo> favouritesList) {
        this.favouritesList = favouritesList;
    }

    /**
     * Returns true unless json is null or an exception is thrown; without datalist the list is
     * left untouched, and a non-array datalist gives this object an empty list without setting it
     * on info.
     */
    public boolean parseInfo(JSONObject json, FavouritesHome info,String typeId) {
        boolean success = false;
        super.parseInfo(json);
        if (null != json) {
            try {
                if (json.has(DATA_LIST_JSONKEY)) {
                    favouritesList = new ArrayList<ArticleInfo>();
                    JSONArray jsonArr = json.optJSONArray(DATA_LIST_JSONKEY);
                    if (null != jsonArr) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.optJSONObject(i);
                            ArticleInfo articleInfo = new ArticleInfo();
                            // The typeId comes from the caller, not from the JSON, and is applied
                            // before parsing.
                            articleInfo.setTypeId(typeId);
                            if (articleInfo.parseInfo(jsonObj, articleInfo)) {
                                favouritesList.add(articleInfo);
                            }
                        }
                        info.setFavouritesList(favouritesList);
                    }
                }
                success = true;
            } catch (Exception e) {
            }
        }
        return success;
    }
    
}
