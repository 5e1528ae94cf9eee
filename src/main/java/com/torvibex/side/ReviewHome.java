/*
 * Parses a JSON reply into review items and store records for a review home screen, on top of the
 * paging fields that PageAble reads. parseInfo first hands the whole object to the parent parser.
 * It then reads the "datalist" and "stores" arrays and lets CommentsAndReviewItem and StoreInfo
 * each parse their own element. The resulting lists are kept on this object and also pushed into
 * the info argument, which callers can pass as this same instance.
 */
package com.torvibex.side;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.PageAble;
import com.torvibex.bean.StoreInfo;

import java.util.ArrayList;
import java.util.List;

public class ReviewHome extends PageAble {

    private static final String TAG = "ReviewHome";

    //JSONKEY
    private static final String DATALIST_JSONKEY = "datalist";
    /**
     * Stays null until parseInfo sees a "datalist" key; after that it is a fresh list holding only
     * the entries whose own parse reported success.
     */
    private List<CommentsAndReviewItem> commentsAndReviewItemList;
    private List<StoreInfo> storeInfoList;

    public List<CommentsAndReviewItem> getCommentsAndReviewItemList() {
        return commentsAndReviewItemList;
    }

    public void setCommentsAndReviewItemList(List<CommentsAndReviewItem> commentsAndReviewItemList) {
        this.commentsAndReviewItemList = commentsAndReviewItemList;
    }

    public List<StoreInfo> getStoreInfoList() {
        return storeInfoList;
    }

    public void setStoreInfoList(List<StoreInfo> storeInfoList) {
        this.storeInfoList = storeInfoList;
    }

    public void getHome(ReviewHome info) {
    }

    /**
     * Returns true only when json is non-null and nothing throws; any exception leaves result
     * false. Each key is optional, so a reply with only "stores" leaves the review list as it was.
     * If a key holds something other than an array, optJSONArray gives null: a new empty list
     * replaces the field, but info is not updated. Example: a datalist of three elements where the
     * second fails its own parse yields a two-item list.
     */
    public boolean parseInfo(JSONObject json, ReviewHome info) {
        boolean result = false;
        super.parseInfo(json);
        try {
            if (json != null) {
                if (json.has(DATALIST_JSONKEY)) {
                    commentsAndReviewItemList = new ArrayList<CommentsAndReviewItem>();
                    JSONArray jsonArr = json.optJSONArray(DATALIST_JSONKEY);
                    if( jsonArr != null ){
                        JSONObject jsonObj;
                        for (int i = 0; i < jsonArr.length(); i++) {
                            jsonObj = jsonArr.optJSONObject(i);
                            CommentsAndReviewItem commentsAndReviewItem = new CommentsAndReviewItem();
                            if( commentsAndReviewItem.parseInfo(jsonObj, commentsAndReviewItem) ){
                                commentsAndReviewItemList.add(commentsAndReviewItem);
                            }
                        }
                        info.setCommentsAndReviewItemList(commentsAndReviewItemList);
                    }
                }
                if (json.has("stores")) {
                    storeInfoList = new ArrayList<StoreInfo>();
                    JSONArray jsonArr = json.optJSONArray("stores");
                    if( jsonArr != null ){
                        JSONObject jsonObj;
                        for (int i = 0; i < jsonArr.length(); i++) {
                            jsonObj = jsonArr.optJSONObject(i);
                            StoreInfo storeInfo = new StoreInfo();
                            if (storeInfo.parseInfo(jsonObj, storeInfo)) {
                                storeInfoList.add(storeInfo);
                            }
                        }
                        info.setStoreInfoList(storeInfoList);
                    }
                }
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

}
