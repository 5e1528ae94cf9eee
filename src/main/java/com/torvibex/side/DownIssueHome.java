/*
 * Holds one page of downloadable issues: paging fields come from PageAble and the rows come from a
 * JSON array whose objects are each parsed by IssueInfo. parseInfo fills it from a server reply,
 * while getHome gives an instance three fixed entries built from constant strings without reading
 * any JSON.
 */
package com.torvibex.side;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.PageAble;

import java.util.ArrayList;
import java.util.List;

public class DownIssueHome extends PageAble {
    private static final String TAG = DownIssueHome.class.getSimpleName();
    private static final String DATA_LIST_JSONKEY = "data_list";
    
    private List<IssueInfo> issueInfoList;

    public List<IssueInfo> getIssueInfoList() {
        return issueInfoList;
    }


    public void setIssueInfoList(List<IssueInfo> issueInfoList) {
        this.issueInfoList = issueInfoList;
    }


    /**
     * Returns false only when json is null or parsing throws; a reply without data_list still
     * returns true and leaves the list as it was.
     */
    public boolean parseInfo(JSONObject json, DownIssueHome info) {
        boolean success = false;
        // The PageAble fields are parsed before the null check, so super.parseInfo also receives a
        // null json.
        super.parseInfo(json);
        if (null != json) {
            try {
                if (json.has(DATA_LIST_JSONKEY)) {
                    // Rows collect in this object's field and are then set on info, so the caller
                    // finds them on whichever instance it passed.
                    issueInfoList = new ArrayList<IssueInfo>();
                    JSONArray jsonArr = json.optJSONArray(DATA_LIST_JSONKEY);
                    if (null != jsonArr) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.optJSONObject(i);
                            IssueInfo issueInfo = new IssueInfo();
                            // Only entries whose IssueInfo.parseInfo returns true are kept; a
                            // three-element array with one rejected entry, for example, yields two
                            // rows.
                            if (issueInfo.parseInfo(jsonObj, issueInfo)) {
                                issueInfoList.add(issueInfo);
                            }
                        }
                        // If data_list is present but not an array, this object gets an empty list
                        // while info is left unchanged.
                        info.setIssueInfoList(issueInfoList);
                    }
                }
                success = true;
            } catch (Exception e) {
            }
        }
        return success;
    }
    /**
     * Uses no parsed data: info receives a new list with the three fixed entries from
     * getIssueData.
     */
    public void getHome(DownIssueHome info) {
        info.setIssueInfoList(getIssueData());
    }
    
    private List<IssueInfo> getIssueData(){
        List<IssueInfo> issueInfoList = new ArrayList<IssueInfo>();
        IssueInfo issueInfo = new IssueInfo();
        issueInfo.setImageUrl("http://www.magazine.example/image/view/201607/smartticket14690685831.jpg");
        issueInfo.setTitle("The Timeless Swiss");
        issueInfo.setTime("NOVEMEER 2015");
        issueInfo.setClickUrl("http://www.magazine.example/shanghai/directory/19821/sample-venue");
        issueInfo.setDownloadUrl("http://www.magazine.example/uploads/pdf/1608sh.pdf");
        issueInfoList.add(issueInfo);
        
        IssueInfo issueInfo2 = new IssueInfo();
        issueInfo2.setDownloadUrl("http://www.magazine.example/uploads/pdf/1608bj.pdf");
        issueInfo2.setImageUrl("http://www.magazine.example/image/view/201607/smartticket14690685831.jpg");
        issueInfo2.setTitle("Holday Season Special");
        issueInfo2.setTime("NOVEMEER 2015");
        issueInfo2.setClickUrl("http://www.magazine.example/shanghai/directory/19821/sample-venue");
        issueInfoList.add(issueInfo2);
        
        IssueInfo issueInfo3 = new IssueInfo();
        issueInfo3.setDownloadUrl("http://www.magazine.example/uploads/pdf/1608gz.pdf");
        issueInfo3.setImageUrl("http://www.magazine.example/image/view/201607/smartticket14690685831.jpg");
        issueInfo3.setTitle("The Timeless Swiss");
        issueInfo3.setTime("NOVEMEER 2015");
        issueInfo3.setClickUrl("http://www.magazine.example/shanghai/directory/19821/sample-venue");
        issueInfoList.add(issueInfo3);
        
        return issueInfoList;
    }
    

}
