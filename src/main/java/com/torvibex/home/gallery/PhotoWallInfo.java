/*
 * Holds one parsed photo-wall page: paging fields from PageAble, the gallery's article, its list
 * of photos and whether the user has favourited it. parseInfo fills these from a JSON reply.
 */
package com.torvibex.home.gallery;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.ArticleInfo;
import com.torvibex.bean.PageAble;

import java.util.ArrayList;
import java.util.List;

public class PhotoWallInfo extends PageAble {

    private static final String TAG = "PhotoWallInfo";

    private static final String FAV_STATUS_JSON_KEY = "fav_status";
    private static final String DATA_JSON_KEY = "data";
    private static final String DATA_LIST_JSON_KEY = "data_list";

    private ArticleInfo articleInfo;

    public ArticleInfo getArticleInfo() {
        return articleInfo;
    }

    public void setArticleInfo(ArticleInfo articleInfo) {
        this.articleInfo = articleInfo;
    }

    private List<PhotoInfo> photoInfoList;

    public List<PhotoInfo> getPhotoInfoList() {
        return photoInfoList;
    }

    public void setPhotoInfoList(List<PhotoInfo> photoInfoList) {
        this.photoInfoList = photoInfoList;
    }

    private boolean favStatus;

    public boolean isFavStatus() {
        return favStatus;
    }

    public void setFavStatus(boolean favStatus) {
        this.favStatus = favStatus;
    }

    /**
     * Returns true unless json is null or a step throws. Paging fields are parsed onto this object
     * and the list is built in this object's field, while fav status, article and list are set on
     * info, so all land on one object only when info is this.
     */
    public boolean parseInfo(JSONObject json, final PhotoWallInfo info) {
        super.parseInfo(json);
        boolean result = false;
        if (json != null) {
            try {
                if (json.has(FAV_STATUS_JSON_KEY)) {
                    String fav = json.optString(FAV_STATUS_JSON_KEY);
                    // Only the string "1" sets the flag; any other value or a missing key leaves
                    // the default false.
                    if ("1".equals(fav)) {
                        info.setFavStatus(true);
                    }
                }

                if (json.has(DATA_JSON_KEY)) {
                    JSONObject jsonObject = json.optJSONObject(DATA_JSON_KEY);
                    ArticleInfo articleInfo = new ArticleInfo();
                    // The article is kept only when its own parse reports success.
                    if(articleInfo.parseInfo(jsonObject,articleInfo)){
                        info.setArticleInfo(articleInfo);
                    }
                }

                if (json.has(DATA_LIST_JSON_KEY)) {
                    // A fresh list per parse; entries whose parse fails are skipped, so 5 items
                    // with one bad give 4. If data_list is not an array, info's list stays unset.
                    photoInfoList = new ArrayList<PhotoInfo>();
                    JSONArray jsonArr = json.optJSONArray(DATA_LIST_JSON_KEY);
                    if (jsonArr != null) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.optJSONObject(i);
                            PhotoInfo photoInfo = new PhotoInfo();
                            if(photoInfo.parseInfo(jsonObj,photoInfo)){
                                photoInfoList.add(photoInfo);
                            }
                        }
                        info.setPhotoInfoList(photoInfoList);
                    }
                }
                // True even when none of the keys are present; on an exception false is returned,
                // and fields set before it stay set.
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }
}
