/*
 * Represents one place record decoded from a JSON object and exposed through plain getters and
 * setters. The public *_JSONKEY constants spell out the JSON keys, and parseInfo walks them in a
 * fixed order, copying each present key into the target object and leaving the field of every
 * absent key as it was. Among the conversions, rate is divided by ten and cut to an int, and the
 * author_data array becomes an AuthorInfo. parseInfo never reads or writes the isFirst flag or the
 * carousel list; they change only through their setters.
 */
package com.torvibex.bean;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.util.MyLogger;
import com.torvibex.util.Validator;

import java.util.List;

/**
 * 景点信息类
 */
public class StoreInfo {
    /**
     * Names the array key for a list of these records; parseInfo handles a single object and never
     * reads this constant.
     */
    public static final String JSON_ARR_KEY = "stores";

    /**
     * Each constant below is the literal key parseInfo passes to has() and the opt methods, so
     * changing a value changes which JSON key fills the field, not which field is filled.
     */
    public static final String ID_JSONKEY = "id";
    public static final String CID_JSONKEY = "cid";
    public static final String CAT_ID_JSONKEY = "cat_id";
    public static final String REGION_JSONKEY = "region";
    public static final String ALIAS_JSONKEY = "alias";
    public static final String PUBLISH_JSONKEY = "publish";
    public static final String ISCHECK_JSONKEY = "ischeck";
    public static final String COMMENT_AMOUNT_JSONKEY = "comment_amount";
    public static final String FOLLOWER_AMOUNT_JSONKEY = "follower_amount";
    public static final String PICTURE_AMOUNT_JSONKEY = "picture_amount";
    public static final String CREATETIME_JSONKEY = "createtime";
    public static final String COVERPIC_JSONKEY = "coverpic";
    public static final String ATTRIB_JSONKEY = "attrib";
    public static final String KEYWORDS_JSONKEY = "keywords";
    public static final String DESCRIPTION_JSONKEY = "description";
    /**
     * The view counter is filled from this key even though the constant and field speak of total
     * views; search for TOTAL_VIEWS_JSONKEY, not the field name, when tracing it.
     */
    public static final String TOTAL_VIEWS_JSONKEY = "review_count";
    public static final String ENTITLE_JSONKEY = "entitle";
    public static final String ENBRANCH_JSONKEY = "enbranch";
    public static final String PHONE_JSONKEY = "phone";
    public static final String CNADDRESS_JSONKEY = "cnaddress";
    public static final String ENADDRESS_JSONKEY = "enaddress";
    public static final String HOURS_JSONKEY = "hours";
    public static final String OPENDATE_JSONKEY = "opendate";
    public static final String VEMAIL_JSONKEY = "vemail";
    public static final String WEBSITE_JSONKEY = "website";
    public static final String ENV_JSONKEY = "env";
    public static final String FEATURE_JSONKEY = "feature";
    public static final String PRICE_JSONKEY = "price";
    public static final String RATE_JSONKEY = "rate";
    public static final String MAPLAT_JSONKEY = "maplat";
    public static final String MAPLNG_JSONKEY = "maplng";
    public static final String MATCH_MATCH_REGION_JSONKEY = "match_match_region";
    public static final String LINK_JSONKEY = "link";
    public static final String PUBTIME_JSONKEY = "pubtime";
    public static final String PUBTIME_STRING_JSONKEY = "pubtime_string";
    public static final String SUBJECT_JSONKEY = "subject";
    public static final String SUBTITLE_JSONKEY = "subtitle";
    public static final String OPENDATE_DT_JSONKEY = "opendate_dt";
    public static final String FULLTITLE_JSONKEY = "fulltitle";
    public static final String AUTHOR_JSONKEY = "author";
    /**
     * This key holds an array, unlike the flat keys around it; its elements become AuthorInfo
     * objects.
     */
    public static final String AUTHOR_DATA_JSONKEY = "author_data";
    public static final String COVERPIC_URL_JSONKEY = "coverpic_url";
    public static final String COVERPIC_SMALL_JSONKEY = "coverpic_small";
    public static final String COVERPIC_MIDDLE_JSONKEY = "coverpic_middle";
    public static final String DISTANCE_JSONKEY = "distance";
    public static final String NEXT_DATE_JSONKEY = "next_date";
    /**
     * Fields start as null, 0, 0.0 or false and keep that value until a setter or parseInfo
     * assigns them. Most are Strings even where the data is a number, such as comment_amount or
     * price, because parseInfo reads them with optString.
     */
    private String id;//景点ID
    private String cid;
    private String catId;//景点分类ID
    private String region;
    private String alias;
    private String publish;
    private String ischeck;
    private String commentAmount;
    private String followerAmount;
    private String pictureAmount;
    private String createtime;
    private String coverpic;
    private String attrib;
    private String keywords;
    private String description;
    /**
     * Read with optInt and default 0, so a numeric string is converted and a non-numeric value
     * becomes 0 rather than failing the parse.
     */
    private int totalViews;
    private String entitle;
    private String enbranch;
    private String cnaddress;
    private String enaddress;
    private String phone;//电话
    private String hours;//营业时间
    private String opendate;//开放日期
    private String vemail;
    private String website;
    private String env;
    private String feature;
    private String price;//人均消费
    /**
     * Holds the integer part of the JSON rate divided by ten, e.g. 45 is stored as 4; keeps its
     * previous value, initially 0, when rate is absent or cannot be parsed.
     */
    private int rate;//评分
    /**
     * Coordinates come from optDouble, which yields NaN when the value is not a number, so NaN
     * means the key was present but unreadable, while 0.0 is what a fresh object keeps when the
     * key is missing.
     */
    private double maplat;//地图纬度
    private double maplng;//地图经度
    private String matchMatchRegion;
    private String link;
    private String pubtime;
    private String pubtimeString;
    private String subject;
    private String subtitle;
    private String opendateDt;
    private String fulltitle;
    private String author;
    /**
     * Copied as the string the JSON sends; nothing in this class computes it from maplat and
     * maplng.
     */
    private String distance;//与用户之间的距离
    private String nextDate;

    /**
     * Holds a single author even though author_data is an array: each accepted element replaces
     * the previous one, so the last one wins.
     */
    private AuthorInfo authorInfo;//作者信息，对应json上的author_data
    /**
     * These three come from their own keys and are not derived from coverpic or from each other;
     * any of them can be set while the others stay null.
     */
    private String coverpicUrl;//封面图片地址url
    private String coverpicSmall;//小图片
    private String coverpicMiddle;//中等大小图片
    /**
     * Not filled from JSON; null until setCarouselInfoList is called.
     */
    private List<CarouselInfo> carouselInfoList;
    /**
     * Not part of the JSON; defaults to false, and its accessors are isFirst() and
     * setFirst(boolean) rather than a get/set pair.
     */
    private boolean isFirst;//当前Info数据是否为第一个

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public List<CarouselInfo> getCarouselInfoList() {
        return carouselInfoList;
    }

    public void setCarouselInfoList(List<CarouselInfo> carouselInfoList) {
        this.carouselInfoList = carouselInfoList;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public int getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(int totalViews) {
        this.totalViews = totalViews;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public String getIscheck() {
        return ischeck;
    }

    public void setIscheck(String ischeck) {
        this.ischeck = ischeck;
    }

    public String getCommentAmount() {
        return commentAmount;
    }

    public void setCommentAmount(String commentAmount) {
        this.commentAmount = commentAmount;
    }

    public String getFollowerAmount() {
        return followerAmount;
    }

    public void setFollowerAmount(String followerAmount) {
        this.followerAmount = followerAmount;
    }

    public String getPictureAmount() {
        return pictureAmount;
    }

    public void setPictureAmount(String pictureAmount) {
        this.pictureAmount = pictureAmount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCoverpic() {
        return coverpic;
    }

    public void setCoverpic(String coverpic) {
        this.coverpic = coverpic;
    }

    public String getAttrib() {
        return attrib;
    }

    public void setAttrib(String attrib) {
        this.attrib = attrib;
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

    public String getEntitle() {
        return entitle;
    }

    public void setEntitle(String entitle) {
        this.entitle = entitle;
    }

    public String getEnbranch() {
        return enbranch;
    }

    public void setEnbranch(String enbranch) {
        this.enbranch = enbranch;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getEnaddress() {
        return enaddress;
    }

    public void setEnaddress(String enaddress) {
        this.enaddress = enaddress;
    }

    public String getCnaddress() {
        return cnaddress;
    }

    public void setCnaddress(String cnaddress) {
        this.cnaddress = cnaddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getOpendate() {
        return opendate;
    }

    public void setOpendate(String opendate) {
        this.opendate = opendate;
    }

    public String getVemail() {
        return vemail;
    }

    public void setVemail(String vemail) {
        this.vemail = vemail;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public double getMaplat() {
        return maplat;
    }

    public void setMaplat(double maplat) {
        this.maplat = maplat;
    }

    public double getMaplng() {
        return maplng;
    }

    public void setMaplng(double maplng) {
        this.maplng = maplng;
    }

    public String getMatchMatchRegion() {
        return matchMatchRegion;
    }

    public void setMatchMatchRegion(String matchMatchRegion) {
        this.matchMatchRegion = matchMatchRegion;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPubtime() {
        return pubtime;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }

    public String getPubtimeString() {
        return pubtimeString;
    }

    public void setPubtimeString(String pubtimeString) {
        this.pubtimeString = pubtimeString;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getOpendateDt() {
        return opendateDt;
    }

    public void setOpendateDt(String opendateDt) {
        this.opendateDt = opendateDt;
    }

    public String getFulltitle() {
        return fulltitle;
    }

    public void setFulltitle(String fulltitle) {
        this.fulltitle = fulltitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public AuthorInfo getAuthorInfo() {
        return authorInfo;
    }

    public void setAuthorInfo(AuthorInfo authorInfo) {
        this.authorInfo = authorInfo;
    }

    public String getCoverpicUrl() {
        return coverpicUrl;
    }

    public void setCoverpicUrl(String coverpicUrl) {
        this.coverpicUrl = coverpicUrl;
    }

    public String getCoverpicSmall() {
        return coverpicSmall;
    }

    public void setCoverpicSmall(String coverpicSmall) {
        this.coverpicSmall = coverpicSmall;
    }

    public String getCoverpicMiddle() {
        return coverpicMiddle;
    }

    public void setCoverpicMiddle(String coverpicMiddle) {
        this.coverpicMiddle = coverpicMiddle;
    }

    /**
     * 解析json数据
     */
    public boolean parseInfo(JSONObject jsonObj,StoreInfo info){
        // Writes into the info argument, not into this, so the usual call passes the same object
        // twice, as x.parseInfo(json, x). The flag turns true only after the last key is handled;
        // it stays false for a null jsonObj and when an exception escapes a step, in which case
        // info keeps every field set before the failing key.
        boolean result=false;

        // A null object is not treated as an error: nothing is written and false is returned.
        if(jsonObj!=null){
            try {
                // Every key follows the same pattern: has() guards the setter, so a key missing
                // from the JSON leaves the earlier value of the field in place, which matters when
                // one object is parsed more than once. optString returns the string form of any
                // value, so numbers arrive here as text.
                if(jsonObj.has(ID_JSONKEY)){
                    info.setId(jsonObj.optString(ID_JSONKEY));
                }
                if(jsonObj.has(CAT_ID_JSONKEY)){
                    info.setCatId(jsonObj.optString(CAT_ID_JSONKEY));
                }
                // optInt also converts a numeric string; other values give the default 0.
                if(jsonObj.has(TOTAL_VIEWS_JSONKEY)){
                    info.setTotalViews(jsonObj.optInt(TOTAL_VIEWS_JSONKEY,0));
                }

                if(jsonObj.has(ALIAS_JSONKEY)){
                    info.setAlias(jsonObj.optString(ALIAS_JSONKEY));
                }

                if(jsonObj.has(PUBLISH_JSONKEY)){
                    info.setPublish(jsonObj.optString(PUBLISH_JSONKEY));
                }

                if(jsonObj.has(ISCHECK_JSONKEY)){
                    info.setIscheck(jsonObj.optString(ISCHECK_JSONKEY));
                }

                if(jsonObj.has(COMMENT_AMOUNT_JSONKEY)){
                    info.setCommentAmount(jsonObj.optString(COMMENT_AMOUNT_JSONKEY));
                }

                if(jsonObj.has(FOLLOWER_AMOUNT_JSONKEY)){
                    info.setFollowerAmount(jsonObj.optString(FOLLOWER_AMOUNT_JSONKEY));
                }

                if(jsonObj.has(PICTURE_AMOUNT_JSONKEY)){
                    info.setPictureAmount(jsonObj.optString(PICTURE_AMOUNT_JSONKEY));
                }

                if(jsonObj.has(CREATETIME_JSONKEY)){
                    info.setCreatetime(jsonObj.optString(CREATETIME_JSONKEY));
                }

                if(jsonObj.has(COVERPIC_JSONKEY)){
                    info.setCoverpic(jsonObj.optString(COVERPIC_JSONKEY));
                }

                if(jsonObj.has(ATTRIB_JSONKEY)){
                    info.setAttrib(jsonObj.optString(ATTRIB_JSONKEY));
                }

                if(jsonObj.has(KEYWORDS_JSONKEY)){
                    info.setKeywords(jsonObj.optString(KEYWORDS_JSONKEY));
                }

                if(jsonObj.has(DESCRIPTION_JSONKEY)){
                    info.setDescription(jsonObj.optString(DESCRIPTION_JSONKEY));
                }

                if(jsonObj.has(ENTITLE_JSONKEY)){
                    info.setEntitle(jsonObj.optString(ENTITLE_JSONKEY));
                }

                if(jsonObj.has(ENBRANCH_JSONKEY)){
                    info.setEnbranch(jsonObj.optString(ENBRANCH_JSONKEY));
                }

                if(jsonObj.has(REGION_JSONKEY)){
                    info.setRegion(jsonObj.optString(REGION_JSONKEY));
                }

                if(jsonObj.has(CNADDRESS_JSONKEY)){
                    info.setCnaddress(jsonObj.optString(CNADDRESS_JSONKEY));
                }

                if(jsonObj.has(ENADDRESS_JSONKEY)){
                    info.setEnaddress(jsonObj.optString(ENADDRESS_JSONKEY));
                }

                if(jsonObj.has(PHONE_JSONKEY)){
                    info.setPhone(jsonObj.optString(PHONE_JSONKEY));
                }

                if(jsonObj.has(HOURS_JSONKEY)){
                    info.setHours(jsonObj.optString(HOURS_JSONKEY));
                }

                if(jsonObj.has(OPENDATE_JSONKEY)){
                    info.setOpendate(jsonObj.optString(OPENDATE_JSONKEY));
                }

                if(jsonObj.has(VEMAIL_JSONKEY)){
                    info.setVemail(jsonObj.optString(VEMAIL_JSONKEY));
                }

                if(jsonObj.has(WEBSITE_JSONKEY)){
                    info.setWebsite(jsonObj.optString(WEBSITE_JSONKEY));
                }

                if(jsonObj.has(ENV_JSONKEY)){
                    info.setEnv(jsonObj.optString(ENV_JSONKEY));
                }

                if(jsonObj.has(FEATURE_JSONKEY)){
                    info.setFeature(jsonObj.optString(FEATURE_JSONKEY));
                }

                if(jsonObj.has(PRICE_JSONKEY)){
                    info.setPrice(jsonObj.optString(PRICE_JSONKEY));
                }

                // Rate has its own try/catch, so a value that fails to parse only skips the rate;
                // the outer parse continues with the map coordinates and the remaining keys.
                if(jsonObj.has(RATE_JSONKEY)){
                    try{
                        String rateStr = jsonObj.optString(RATE_JSONKEY);
                        // Only a string accepted by Validator.isEffective is parsed; otherwise the
                        // rate keeps its current value.
                        if(Validator.isEffective(rateStr)) {
                            // Throws NumberFormatException for non-numeric text such as "abc",
                            // which the inner catch absorbs.
                            double rateDouble= Double.parseDouble(rateStr);
                            MyLogger.i("rateDouble:"+rateDouble);
                            // The incoming rate is on a scale ten times the stored one: 45 becomes
                            // 4.5.
                            rateDouble/=10;

                            // Multiplying by 100, adding 0.5, rounding, dividing by 100.0 and
                            // casting to int keeps only the integer part for non-negative rates,
                            // since the cast truncates. Trace for 45: 4.5*100+0.5 is 450.5,
                            // Math.round gives 451, /100.0 gives 4.51, the cast gives 4. For 38:
                            // 380.5, 381, 3.81, 3. For 100: 1000.5, 1001, 10.01, 10.
                            int rateInt=(int)(Math.round(rateDouble*100+0.5)/100.0);
                            MyLogger.i("result:"+rateInt);
                            info.setRate(rateInt);
                        }
                    }catch (Exception e){

                    }

                }

                // A present but non-numeric coordinate is stored as NaN, because optDouble without
                // a default returns NaN.
                if(jsonObj.has(MAPLAT_JSONKEY)){
                    info.setMaplat(jsonObj.optDouble(MAPLAT_JSONKEY));
                }

                if(jsonObj.has(MAPLNG_JSONKEY)){
                    info.setMaplng(jsonObj.optDouble(MAPLNG_JSONKEY));
                }

                if(jsonObj.has(MATCH_MATCH_REGION_JSONKEY)){
                    info.setMatchMatchRegion(jsonObj.optString(MATCH_MATCH_REGION_JSONKEY));
                }

                if(jsonObj.has(LINK_JSONKEY)){
                    info.setLink(jsonObj.optString(LINK_JSONKEY));
                }

                if(jsonObj.has(PUBTIME_JSONKEY)){
                    info.setPubtime(jsonObj.optString(PUBTIME_JSONKEY));
                }

                if(jsonObj.has(PUBTIME_STRING_JSONKEY)){
                    info.setPubtimeString(jsonObj.optString(PUBTIME_STRING_JSONKEY));
                }

                if(jsonObj.has(SUBJECT_JSONKEY)){
                    info.setSubject(jsonObj.optString(SUBJECT_JSONKEY));
                }

                if(jsonObj.has(SUBTITLE_JSONKEY)){
                    info.setSubtitle(jsonObj.optString(SUBTITLE_JSONKEY));
                }

                if(jsonObj.has(AUTHOR_JSONKEY)){
                    info.setAuthor(jsonObj.optString(AUTHOR_JSONKEY));
                }

                // cid is read after the text keys, but order only matters relative to author_data;
                // the flat keys are independent of one another.
                if(jsonObj.has(CID_JSONKEY)){
                    info.setCid(jsonObj.optString(CID_JSONKEY));
                }

                if(jsonObj.has(OPENDATE_DT_JSONKEY)){
                    info.setOpendateDt(jsonObj.optString(OPENDATE_DT_JSONKEY));
                }

                if(jsonObj.has(FULLTITLE_JSONKEY)){
                    info.setFulltitle(jsonObj.optString(FULLTITLE_JSONKEY));
                }

                // Each element is parsed into a fresh AuthorInfo, and every one whose parseInfo
                // returns true overwrites authorInfo, so the last accepted element is kept. An
                // exception in this block, for example from getJSONObject on an element that is
                // not an object, goes to the outer catch, so coverpic_url, coverpic_small,
                // coverpic_middle, distance and next_date stay unset and false is returned.
                if(jsonObj.has(AUTHOR_DATA_JSONKEY)){
                    JSONArray jsonArr=jsonObj.optJSONArray(AUTHOR_DATA_JSONKEY);
                    for(int i=0;i<jsonArr.length();i++){
                        JSONObject authorJson=jsonArr.getJSONObject(i);
                        AuthorInfo tempInfo=new AuthorInfo();
                        // tempInfo is both receiver and target, the same calling style this
                        // parseInfo uses.
                        if(tempInfo.parseInfo(authorJson,tempInfo)){
                            info.setAuthorInfo(tempInfo);
                        }
                    }
                }

                if(jsonObj.has(COVERPIC_URL_JSONKEY)){
                    info.setCoverpicUrl(jsonObj.optString(COVERPIC_URL_JSONKEY));
                }
                if(jsonObj.has(COVERPIC_SMALL_JSONKEY)){
                    info.setCoverpicSmall(jsonObj.optString(COVERPIC_SMALL_JSONKEY));
                }
                if(jsonObj.has(COVERPIC_MIDDLE_JSONKEY)){
                    info.setCoverpicMiddle(jsonObj.optString(COVERPIC_MIDDLE_JSONKEY));
                }
                if(jsonObj.has(DISTANCE_JSONKEY)){
                    info.setDistance(jsonObj.optString(DISTANCE_JSONKEY));
                }
                if(jsonObj.has(NEXT_DATE_JSONKEY)){
                    info.setNextDate(jsonObj.optString(NEXT_DATE_JSONKEY));
                }

                // Reached only when every step above ran without an exception escaping to the
                // catch below.
                result=true;
            }catch (Exception e){
            }
        }
        // Callers tell a null or failed parse from a success only by this flag; fields already
        // written stay in info either way.
        return result;
    }
}
