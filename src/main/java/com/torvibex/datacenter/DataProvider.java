/*
 * Turns each RemoteServer call into a SparseArray that screens read by integer key: key 0 holds
 * the response code as text, key 1 the message, and key 2 (and key 3 for upload items) the parsed
 * payload. Home and list methods first ask HardWare whether the network is available, fetch from
 * RemoteServer when it is, store responses that pass Validator.isEffective in the SQLite cache
 * through CacheSqliteHelper, and fall back to that cache when offline or when the fetch is
 * rejected. A response that passes is parsed as a JSON envelope with "code", "message" and "body"
 * fields, and the body goes to a bean's parseInfo. Login and registration also write the token and
 * user into MySharedPreferences. The single shared instance holds no per-call state, so each
 * method depends only on its arguments, the cache and the preferences.
 */
package com.torvibex.datacenter;

import android.content.Context;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torvibex.bean.AppInitInfo;
import com.torvibex.bean.ArticleHome;
import com.torvibex.bean.EventInfo;
import com.torvibex.bean.Node;
import com.torvibex.bean.UserInfo;
import com.torvibex.bean.VenueInfo;
import com.torvibex.constant.DataType;
import com.torvibex.home.HomeInfo;
import com.torvibex.home.directory.DirectoryHome;
import com.torvibex.home.events.EventsHome;
import com.torvibex.home.gallery.PhotoWallInfo;
import com.torvibex.home.guide.GuideHome;
import com.torvibex.search.SearchResult;
import com.torvibex.side.AroundMeHome;
import com.torvibex.side.DownIssueHome;
import com.torvibex.side.FavouritesHome;
import com.torvibex.side.ReviewHome;
import com.torvibex.util.CacheSqliteHelper;
import com.torvibex.util.HardWare;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * The class has no instance fields, so the single instance only groups the methods; concurrent
 * callers share no state through this class itself, only through the cache and preferences they
 * reach.
 */
public class DataProvider {
    private static final String TAG = "DataProvider";
    /**
     * volatile makes a fully constructed object visible to threads that read the field in
     * getInstance without taking the lock.
     */
    private static volatile DataProvider instance;

    private DataProvider(){}

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, so only the earliest callers contend for the class lock.
     */
    public static DataProvider getInstance(){
        if(instance == null){
            synchronized (DataProvider.class){
                // Checked again under the lock because two threads may both have seen null before
                // one entered; without this the second thread would build a second instance.
                if(instance == null)
                    instance = new DataProvider();
            }
        }

        return instance;
    }

    //返回结果通用键值
    private static final String NOT_NETWORK_CODE = "254";
    /**
     * Paired with NOT_NETWORK_CODE at keys 0 and 1 whenever neither the network nor the cache
     * produced a response that passes Validator.isEffective; the text asks the user to check the
     * network.
     */
    private static final String NOT_NETWORK_MESSAGE = "网络异常，请检查网络";
    /**
     * Code "255" and its unknown-error text replace keys 0 and 1 whenever parsing throws,
     * overwriting any code and message the server had sent.
     */
    private static final String UNKOWN_ERROR_CODE = "255";
    private static final String UNKOWN_ERROR_MESSAGE = "未知错误";

    /**
     * Field names of the server envelope; each method copies ERRNO into key 0 and MESSAGE into key
     * 1 and hands DATA to a parser for key 2. A missing field leaves its key absent, so
     * SparseArray.get returns null for it and callers must handle that.
     */
    private static final String ERRNO = "code";
    private static final String MESSAGE = "message";
    private static final String DATA = "body";


    /** -------------------↓- 启动图片数据源 -↓-------------------------*/
    public SparseArray<Object> appInit(Context appContext){
        // Result layout: key 0 code, key 1 message, key 2 an AppInitInfo only when its parseInfo
        // returns true. The cache row is keyed by DataType.APP_INIT + "", the string form of the
        // constant.
        SparseArray<Object> result= new SparseArray<>();
        String resultJson;
        // Offline, the last cached response is used with no network attempt.
        if(!HardWare.isNetworkAvailable(appContext)){
            resultJson = CacheSqliteHelper.getInstance(appContext).getCacheData(DataType.APP_INIT + "");
        }else{
            resultJson = RemoteServer.appInit(appContext);
            // Only responses that pass Validator.isEffective overwrite the cache, so a failed
            // fetch never replaces the last good copy.
            if(Validator.isEffective(resultJson)){
                CacheSqliteHelper.getInstance(appContext).putCacheData(DataType.APP_INIT + "",resultJson);
            }else{
                // Online but rejected: the cached copy stands in, so the previous data can still
                // be shown when the server is unreachable.
                resultJson = CacheSqliteHelper.getInstance(appContext).getCacheData(DataType.APP_INIT + "");
            }
        }

        // Reached when the chosen source and its fallback both gave nothing usable; no parsing is
        // attempted and no payload is set.
        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                // The JSONObject constructor throws on text that is not a JSON object; the catch
                // below turns that into the unknown-error pair.
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    // Keys 0 and 1 are set only if the envelope carries the field; optString
                    // returns the value as text even when the server sends a number, so a numeric
                    // code 200 arrives as "200".
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        // optJSONObject returns null when body is not a JSON object (for example
                        // an array or a string), and the parser then receives null.
                        JSONObject json = infos.optJSONObject(DATA);
                        AppInitInfo appInitInfo = new AppInitInfo();
                        // The new object is both receiver and target of parseInfo; key 2 is set
                        // only when it returns true, otherwise callers get keys 0 and 1 without a
                        // payload.
                        if(appInitInfo.parseInfo(appContext,json,appInitInfo)){
                            result.put(2,appInitInfo);
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                // Overwrites keys 0 and 1 even when they were already filled from the envelope, so
                // callers see 255 whatever code the server sent.
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    /** -------------------↑- 启动图片 -↑-------------------------*/

    /** -------------------↓- 主界面 -↓-------------------------*/
    public SparseArray<Object> getHomeHome(Context appContext){
        // Same network-then-cache flow as appInit, under DataType.HOME_HOME, with a HomeInfo at
        // key 2.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson;
        // The home screen has no page, so, like appInit, every valid response is cached and the
        // cache is the offline source.
        if(!HardWare.isNetworkAvailable(appContext)){
            resultJson = CacheSqliteHelper.getInstance(appContext).getCacheData(DataType.HOME_HOME + "");
        }else{
            resultJson = RemoteServer.getHomeHome(appContext);
            if(Validator.isEffective(resultJson)){
                CacheSqliteHelper.getInstance(appContext).putCacheData(DataType.HOME_HOME + "",resultJson);
            }else{
                // The fallback also runs while online, so a server outage shows the last home data
                // rather than the network-failure pair.
                resultJson = CacheSqliteHelper.getInstance(appContext).getCacheData(DataType.HOME_HOME + "");
            }
        }

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        HomeInfo info = new HomeInfo();
                        // Unlike most parsers here, HomeInfo.parseInfo also receives the context.
                        if(info.parseInfo(appContext,json,info)){
                            result.put(2,info);
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //获取Guide主界面
    public SparseArray<Object> getGuideHome(Context appCon,int page){
        // Paged: only page 1 is read from or written to the cache, under DataType.GUIDES_HOME.
        // Later pages go straight to RemoteServer, and a failed later page is not replaced from
        // the cache.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson="";
        if(!HardWare.isNetworkAvailable(appCon)){
            // Offline requests for pages after 1 read nothing, so resultJson keeps its initial
            // empty value.
            if(page == 1) {
                resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.GUIDES_HOME + "");
            }
        }else{
            // The request is made for every page; only the cache steps below depend on page being
            // 1.
            resultJson = RemoteServer.getGuideHome(appCon,page);
            // All pages would share the one GUIDES_HOME key, so caching only page 1 keeps that row
            // as the first screen; caching later pages would let page 2 overwrite it and be shown
            // offline as page 1.
            if(page == 1) {
                if (Validator.isEffective(resultJson)) {
                    CacheSqliteHelper.getInstance(appCon).putCacheData(DataType.GUIDES_HOME + "", resultJson);
                } else {
                    // The cached first page stands in for a failed fresh first page.
                    resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.GUIDES_HOME + "");
                }
            }
        }

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        GuideHome info = new GuideHome();
                        // GuideHome.parseInfo takes only the body and the target object, with no
                        // context or page.
                        if(info.parseInfo(json,info)){
                            result.put(2,info);
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //获取Gallery主界面
    public SparseArray<Object> getGalleryHome(Context appCon, int page){
        // Same page-1-only caching as getGuideHome, under DataType.GALLERY_HOME; the page number
        // is also passed to ArticleHome.parseInfo.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson="";
        if(!HardWare.isNetworkAvailable(appCon)){

            if(page == 1) {
                resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.GALLERY_HOME + "");
            }
        }else{
            resultJson = RemoteServer.getGalleryHome(appCon,page);
            if(page == 1) {
                if (Validator.isEffective(resultJson)) {
                    // Each successful page-1 response replaces the previously cached gallery page.
                    CacheSqliteHelper.getInstance(appCon).putCacheData(DataType.GALLERY_HOME + "", resultJson);
                } else {
                    resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.GALLERY_HOME + "");
                }
            }
        }

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        ArticleHome info = new ArticleHome();
                        if(info.parseInfo(json,info,page)){
                            result.put(2,info);
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //获取视频Home
    public SparseArray<Object> getVideoHome(Context appCon,int page){
        // Shares ArticleHome, the page argument to its parser and the page-1 caching rule with
        // getGalleryHome and getNewsHome; only the RemoteServer call and the cache key
        // DataType.VIDEO_HOME differ.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson="";
        if(!HardWare.isNetworkAvailable(appCon)){

            if(page == 1) {
                resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.VIDEO_HOME + "");
            }
        }else{
            resultJson = RemoteServer.getVideoHome(appCon,page);
            if(page == 1) {
                if (Validator.isEffective(resultJson)) {
                    CacheSqliteHelper.getInstance(appCon).putCacheData(DataType.VIDEO_HOME + "", resultJson);
                } else {
                    resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.VIDEO_HOME + "");
                }
            }
        }

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        ArticleHome info = new ArticleHome();
                        if(info.parseInfo(json,info,page)){
                            result.put(2,info);
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //获取图库首页
    public SparseArray<Object> getPhotoWallHome(Context appCon, int page, String channelId, String giid){
        // Page 1 is cached per channel and giid: the key is DataType.PHOTO_WALL followed by
        // channelId and giid with no separator, so channel "5" with giid "12" is stored under the
        // constant's text followed by "512".
        SparseArray<Object> result= new SparseArray<>();

        String resultJson="";
        if(!HardWare.isNetworkAvailable(appCon)){
            if(page==1){
                resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.PHOTO_WALL+channelId+giid);
            }
        }else{
            // Both identifiers go to RemoteServer and into the cache key, so the stored copy
            // belongs to the request that produced it.
            resultJson = RemoteServer.getPhotoWallHome(appCon,page,channelId,giid);
            if(page == 1) {
                if (Validator.isEffective(resultJson)) {
                    CacheSqliteHelper.getInstance(appCon).putCacheData(DataType.PHOTO_WALL+channelId+giid, resultJson);
                } else {
                    // Reads the same composed key that the success branch writes.
                    resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.PHOTO_WALL+channelId+giid);
                }
            }
        }

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        PhotoWallInfo info = new PhotoWallInfo();
                        if(info.parseInfo(json,info)){
                            result.put(2,info);
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    /** -------------------↑- 主界面 -↑-------------------------*/

    /** -------------------↓- 登录注册 -↓-------------------------*/
    public SparseArray<Object> userLogin(Context appContext, String userName, String userPwd,boolean isKeepSign){
        // Nothing is cached and there is no network precheck; a missing or rejected response gives
        // the network-failure pair even when the device is online. On success the token and the
        // user are saved to MySharedPreferences before returning.
        SparseArray<Object> result = new SparseArray<>();

        String resultJson = RemoteServer.userLogin(appContext,userName,userPwd);
        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject dataJson = infos.optJSONObject(DATA);
                        if(dataJson != null) {
                            // The token is saved as soon as it is read, before the user is parsed,
                            // so if user parsing throws afterwards the token stays stored while
                            // keys 0 and 1 report the unknown error.
                            if(dataJson.has("token")){
                                String token = dataJson.optString("token");
                                if(Validator.isEffective(token)){
                                    MySharedPreferences.getInstance().setToken(appContext, token);
                                }
                            }
                            // The user sits one level deeper, under "data" inside the body; the
                            // same UserInfo is written to preferences and placed at key 2, and
                            // both happen only when parsing returns true.
                            if(dataJson.has("data")) {
                                UserInfo userInfo = new UserInfo();
                                JSONObject userJson = dataJson.optJSONObject("data");
                                if (userInfo.parseInfo(userJson, userInfo)) {
                                    MySharedPreferences.getInstance().setUserInfo(appContext, userInfo);
                                    result.put(2, userInfo);
                                }
                            }

                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //退出登录
    public SparseArray<Object> userLoginOut(Context appContext) {
        // Only reports the server's code and message; this method does not clear the token or user
        // that userLogin saved.
        SparseArray<Object> result = new SparseArray<>();

        String resultJson = RemoteServer.userLoginOut(appContext);
        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //注册
    public SparseArray<Object> userRegister(Context appContext, String registerName, String email, String phone, String registerPwd) {
        // Same response handling as userLogin: a valid token in the body is saved, and a user
        // under body "data" is saved and returned at key 2, leaving the same stored token and user
        // that a login would.
        SparseArray<Object> result = new SparseArray<>();

        String resultJson = RemoteServer.userRegister(appContext,registerName,email,phone,registerPwd);
        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject dataJson = infos.optJSONObject(DATA);
                        if(dataJson != null) {
                            if(dataJson.has("token")){
                                String token = dataJson.optString("token");
                                if(Validator.isEffective(token)){
                                    MySharedPreferences.getInstance().setToken(appContext, token);
                                }
                            }
                            if(dataJson.has("data")) {
                                UserInfo userInfo = new UserInfo();
                                JSONObject userJson = dataJson.optJSONObject("data");
                                if (userInfo.parseInfo(userJson, userInfo)) {
                                    MySharedPreferences.getInstance().setUserInfo(appContext, userInfo);
                                    result.put(2, userInfo);
                                }
                            }

                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //更新用户信息
    public SparseArray<Object> updateUserInfo(Context appContext, UserInfo userInfo,boolean hasAvatar) {
        // The request is sent before the result array exists; unlike login, the updated user is
        // read directly from the body, not from a nested "data" field.
        String resultJson = RemoteServer.updateUserInfo(appContext,userInfo,hasAvatar);
        SparseArray<Object> result = new SparseArray<>();
        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        UserInfo newUserInfo = new UserInfo();
                        JSONObject userJson = infos.optJSONObject(DATA);
                        // The passed userInfo is only the object whose parseInfo runs; the parsed
                        // fields go into newUserInfo, which replaces the stored user and is
                        // returned at key 2, so callers should read key 2 for the server's
                        // version.
                        if (userInfo.parseInfo(userJson, newUserInfo)) {
                            MySharedPreferences.getInstance().setUserInfo(appContext, newUserInfo);
                            result.put(2, newUserInfo);
                        }
                    }
                }else{
                    result = null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //修改头像文件
    public SparseArray<Object> uploadAvatar(Context appContext, String avatarPath) {
        // No cache and no user rebuild: key 2 receives the body's "avatar" field as a string when
        // present, and the stored user is not updated here.
        String resultJson = RemoteServer.uploadAvatar(appContext, avatarPath);
        SparseArray<Object> result = new SparseArray<>();
        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject jsonInfo = infos.optJSONObject(DATA);
                        // The null check lets a body that is not an object fall through with only
                        // keys 0 and 1 set.
                        if(jsonInfo != null){
                            if(jsonInfo.has("avatar")){
                                result.put(2, jsonInfo.optString("avatar"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                result.put(0, UNKOWN_ERROR_CODE);
                result.put(1, UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }



    /** -------------------↑- 登录注册 -↑-------------------------*/

    /** -------------------↓- 发布下载事件 -↓-------------------------*/
    public SparseArray<Object> getUploadItem(Context appCon,String catId){
        // Not cached. The body's "type_id" array becomes a list of Node at key 2 and its "region"
        // array a list at key 3; each key is absent when its field is missing.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson =RemoteServer.getUploadItem(appCon,catId);
        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);

                        // If body is not a JSON object, json is null and this call throws a
                        // NullPointerException, which the catch reports as the unknown-error pair.
                        if (json.has("type_id")) {
                            List<Node> categoryList = new ArrayList<>();
                            JSONArray typeArr = json.optJSONArray("type_id");
                            // Entries whose Node.parseInfo returns false are dropped, so a
                            // 5-element array with one bad entry yields a list of 4. A field
                            // present but not an array makes optJSONArray return null, and
                            // length() then throws into the catch.
                            for (int i = 0; i < typeArr.length(); i++) {
                                JSONObject nodeJson = typeArr.optJSONObject(i);
                                Node node = new Node();
                                if (node.parseInfo(nodeJson, node)) {
                                    categoryList.add(node);
                                }
                            }
                            // The list is stored even when empty, so key 2 holding an empty list
                            // means the field existed but no entry parsed.
                            result.put(2, categoryList);
                        }

                        if (json.has("region")) {
                            List<Node> regionData = new ArrayList<>();
                            JSONArray typeArr = json.optJSONArray("region");
                            for (int i = 0; i < typeArr.length(); i++) {
                                JSONObject nodeJson = typeArr.optJSONObject(i);
                                Node node = new Node();
                                if (node.parseInfo(nodeJson, node)) {
                                    regionData.add(node);
                                }
                            }
                            // If the region loop throws, key 2 may already hold the category list
                            // while keys 0 and 1 say unknown error, so callers should check the
                            // code before using either list.
                            result.put(3, regionData);
                        }

                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    /**
     * Sends the event together with the user, with no cache; key 2 receives the body's "target_id"
     * as a string when present.
     */
    public SparseArray<Object> commitUpdateEvent(Context appContext, EventInfo eventInfo, UserInfo userInfo) {
        SparseArray<Object> result= new SparseArray<>();

        String resultJson =RemoteServer.commitUpdateEvent(appContext,eventInfo,userInfo);
        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject jsonObject = infos.optJSONObject(DATA);
                        // The null check keeps a body that is not an object from throwing; key 2
                        // is then simply absent.
                        if(jsonObject != null){
                            if(jsonObject.has("target_id")){
                                result.put(2,jsonObject.optString("target_id"));
                            }
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }
        return result;
    }

    /**
     * Same handling as uploadAvatar: the photo is sent with catId and targetId, and the body's
     * "avatar" field is returned at key 2 as a string.
     */
    public SparseArray<Object> uploadVenueEventPhoto(Context appContext, String catId, String targetId, String photoPath) {
        String resultJson = RemoteServer.uploadVenueEventPhoto(appContext, catId,targetId, photoPath);
        SparseArray<Object> result = new SparseArray<>();
        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject jsonInfo = infos.optJSONObject(DATA);
                        if(jsonInfo != null){
                            if(jsonInfo.has("avatar")){
                                result.put(2, jsonInfo.optString("avatar"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                result.put(0, UNKOWN_ERROR_CODE);
                result.put(1, UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    /**
     * Venue counterpart of commitUpdateEvent, with the same "target_id" handling at key 2 and no
     * cache.
     */
    public SparseArray<Object> commitUpdateVenue(Context appContext, VenueInfo venueInfo, UserInfo userInfo) {
        SparseArray<Object> result= new SparseArray<>();

        String resultJson =RemoteServer.commitUpdateVenue(appContext,venueInfo,userInfo);
        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject jsonObject = infos.optJSONObject(DATA);
                        if(jsonObject != null){
                            if(jsonObject.has("target_id")){
                                result.put(2,jsonObject.optString("target_id"));
                            }
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }
        return result;
    }

    /** -------------------↑- 发布下载事件 -↑-------------------------*/

    /** -------------------↓- 新闻资讯 -↓-------------------------*/
    //获取新闻首页
    public SparseArray<Object> getNewsHome(Context appCon, int page, String catId){
        // Page 1 is cached per category: the key is DataType.NEWS_HOME followed by catId, so each
        // category keeps its own first page. Later pages are never cached or read from the cache.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson="";
        if(!HardWare.isNetworkAvailable(appCon)){
            if(page == 1) {
                // Offline, only page 1 of the requested category can be returned.
                resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.NEWS_HOME+catId);
            }
        }else{
            resultJson = RemoteServer.getNewsHome(appCon,page,catId);
            if(page == 1) {
                if (Validator.isEffective(resultJson)) {
                    // Overwrites only this category's row, leaving other categories' cached first
                    // pages untouched.
                    CacheSqliteHelper.getInstance(appCon).putCacheData(DataType.NEWS_HOME+catId, resultJson);
                } else {
                    resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.NEWS_HOME+catId);
                }
            }
        }

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        ArticleHome info = new ArticleHome();
                        if(info.parseInfo(json,info,page)){
                            result.put(2,info);
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }
    /** -------------------↑- 新闻资讯 -↑-------------------------*/

    /** -------------------↓- 最新活动 -↑-------------------------*/
    //获取最新活动首页
    public SparseArray<Object> getEventsHome(Context appCon, int page, String nearby, String category, String region, String date){
        // The filters go to RemoteServer but not into the cache key, so page 1 under any
        // combination of nearby, category, region and date reads and overwrites the one
        // DataType.EVENTS_HOME row; offline, the last stored first page is returned whatever
        // filters are requested.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson="";
        if(!HardWare.isNetworkAvailable(appCon)){
            if(page == 1) {
                resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.EVENTS_HOME + "");
            }
        }else{
            resultJson = RemoteServer.getEventsHome(appCon,page,nearby,category,region,date);
            if(page == 1) {
                if (Validator.isEffective(resultJson)) {
                    CacheSqliteHelper.getInstance(appCon).putCacheData(DataType.EVENTS_HOME + "", resultJson);
                } else {
                    resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.EVENTS_HOME + "");
                }
            }
        }

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        EventsHome info = new EventsHome();
                        // EventsHome.parseInfo receives the page number as well as the body.
                        if(info.parseInfo(json,info,page)){
                            result.put(2,info);
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }
    /** -------------------↑- 最新活动 -↑-------------------------*/

    /** -------------------↓- 商家目录 -↑-------------------------*/
    //获取商家目录首页
    public SparseArray<Object> getDirectoryHome(Context appCon,int page, String nearby, String category, String region){
        // Same rule as getEventsHome: page 1 of every nearby, category and region combination
        // shares the DataType.DIRECTORY_HOME row, and later pages skip the cache.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson="";
        if(!HardWare.isNetworkAvailable(appCon)){
            if(page == 1) {
                resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.DIRECTORY_HOME + "");
            }
        }else{
            resultJson = RemoteServer.getDirectoryHome(appCon,page,nearby,category,region);
            if(page == 1) {
                if (Validator.isEffective(resultJson)) {
                    CacheSqliteHelper.getInstance(appCon).putCacheData(DataType.DIRECTORY_HOME + "", resultJson);
                } else {
                    resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.DIRECTORY_HOME + "");
                }
            }
        }

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        DirectoryHome info = new DirectoryHome();
                        if(info.parseInfo(json,info)){
                            result.put(2,info);
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }
    /** -------------------↑- 商家目录 -↑-------------------------*/

    /** -------------------↓- 搜索 -↑-------------------------*/
    //全站搜索
    public SparseArray<Object> getSearch(Context appCon,int page,int categoryId,String content){
        // Not cached and no network precheck, so a failed search gives the network-failure pair
        // directly. categoryId goes both to the request and to SearchResult.parseInfo.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson=RemoteServer.getSearch(appCon, page, categoryId, content);

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        SearchResult info = new SearchResult();
                        if(info.parseInfo(json,info,categoryId)){
                            result.put(2,info);
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }
    /** -------------------↑- 搜索 -↑-------------------------*/

    /** -------------------↓- Around Me -↑-------------------------*/
    //获取Around me 首页
    public SparseArray<Object> getAroundMe(Context appCon, String typeId){
        // Not paged, so every response that passes the check is cached under DataType.AROUND_ME
        // followed by typeId, one row per type.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson="";
        if(!HardWare.isNetworkAvailable(appCon)){
            // Offline, each type reads only its own row, so a type never fetched before has
            // nothing to show.
            resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.AROUND_ME+typeId);
        }else{
            resultJson = RemoteServer.getAroundMe(appCon,typeId);
            if(Validator.isEffective(resultJson)) {
                CacheSqliteHelper.getInstance(appCon).putCacheData(DataType.AROUND_ME+typeId, resultJson);
            } else {
                resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.AROUND_ME+typeId);
            }
        }

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        AroundMeHome info = new AroundMeHome();
                        if(info.parseInfo(json,info)){
                            result.put(2,info);
                        }
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }
    /** -------------------↑- Around Me -↑-------------------------*/

    /** -------------------↓- 收藏 -↑-------------------------*/
    //收藏
    public SparseArray<Object> collect(Context appContext,String typeId,String id){
        // Writes only to the server; keys 0 and 1 carry the outcome and no payload is set at key
        // 2.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson=RemoteServer.collect(appContext,typeId,id);

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //取消收藏
    public SparseArray<Object> cancelCollect(Context appContext, String typeId, String id){
        // Mirror of collect with no payload; callers tell success from failure by key 0 alone.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson=RemoteServer.cancelCollect(appContext,typeId,id);

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    /** -------------------↑- 收藏 -↑-------------------------*/

    /** -------------------↓- Side Bar -↑-------------------------*/
    //收藏列表
    public SparseArray<Object> getMyFavourites(Context appContext, int page, String catId){
        // Not cached, so the list is unavailable offline; catId goes to the request and to
        // FavouritesHome.parseInfo.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson=RemoteServer.getMyFavourites(appContext,page,catId);

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        FavouritesHome info = new FavouritesHome();
                        if(info.parseInfo(json,info,catId)){
                            result.put(2, info);
                        }
                    }
                }else{
                    result = null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //评论列表
    public SparseArray<Object> getMyComments(Context appContext, int page, String categoryTag) {
        // Parsed into ReviewHome, the same type getMyReviewAndComments returns; categoryTag is
        // passed only to the request, not to the parser.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson=RemoteServer.getMyComments(appContext,page,categoryTag);

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        ReviewHome info = new ReviewHome();
                        if(info.parseInfo(json,info)){
                            result.put(2, info);
                        }
                    }
                }else{
                    result = null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //评论列表
    public SparseArray<Object> getMyReviewAndComments(Context appContext, int page, String typeId) {
        // Differs from getMyComments only in the RemoteServer call and its typeId argument; the
        // body goes through the same ReviewHome parser, so both endpoints must send a body that
        // parser accepts.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson=RemoteServer.getMyReviewAndComments(appContext,page,typeId);

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        ReviewHome info = new ReviewHome();
                        if(info.parseInfo(json,info)){
                            result.put(2, info);
                        }
                    }
                }else{
                    result = null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //忘记密码
    public SparseArray<Object> forgotPwd(Context appContext, String email) {
        // Only code and message come back; nothing is stored locally.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson=RemoteServer.forgotPwd(appContext, email);

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //下载期刊首页
    public SparseArray<Object> getDownIssueHome(Context appCon, int page) {
        // Page-1-only caching under DataType.DOWNISSUE_HOME, the same rule as the guide and
        // gallery lists.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson = "";

        // Offline requests for later pages read nothing from the cache.
        if(!HardWare.isNetworkAvailable(appCon)){
            if(page == 1) {
                resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.DOWNISSUE_HOME + "");
            }
        }else{
            resultJson = RemoteServer.getDownIssueHome(appCon, page);
            if(page == 1) {
                if (Validator.isEffective(resultJson)) {
                    CacheSqliteHelper.getInstance(appCon).putCacheData(DataType.DOWNISSUE_HOME + "", resultJson);
                } else {
                    resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.DOWNISSUE_HOME + "");
                }
            }
        }



        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject json = infos.optJSONObject(DATA);
                        DownIssueHome info = new DownIssueHome();
                        if(info.parseInfo(json,info)){
                            result.put(2, info);
                        }
                    }
                }else{
                    result = null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }

    //获取pdf地址
    public SparseArray<Object> getPdfUrl(Context appCon, String id) {
        // Cached per issue under DataType.GET_ISSUE_URL followed by id, so a link fetched once
        // stays available offline. Key 2 receives the body's "download_link" as a string.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson ="";

        if(!HardWare.isNetworkAvailable(appCon)){
            resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.GET_ISSUE_URL+id);
        }else{
            resultJson = RemoteServer.getPdfUrl(appCon, id);
            if(Validator.isEffective(resultJson)) {
                CacheSqliteHelper.getInstance(appCon).putCacheData(DataType.GET_ISSUE_URL+id, resultJson);
            } else {
                // Online but rejected, the stored link for this id is used if one was saved
                // earlier.
                resultJson = CacheSqliteHelper.getInstance(appCon).getCacheData(DataType.GET_ISSUE_URL+id);
            }
        }

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                    if(infos.has(DATA)){
                        JSONObject jsonObject = infos.optJSONObject(DATA);
                        if(jsonObject != null){
                            if(jsonObject.has("download_link")){
                                result.put(2,jsonObject.optString("download_link"));
                            }
                        }
                    }
                }else{
                    result = null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }
    /** -------------------↑- Side Bar -↑-------------------------*/

    /** -------------------↓- Contact Us -↑-------------------------*/
    public SparseArray<Object> submitContactUs(Context appCon, String name, String email, String subject, String departmentId, String message) {
        // Submits all form fields in one request, with no cache; keys 0 and 1 carry the outcome
        // and no payload is set.
        SparseArray<Object> result= new SparseArray<>();

        String resultJson=RemoteServer.submitContactUs(appCon,name,email,subject,departmentId,message);

        if(!Validator.isEffective(resultJson)){
            result.put(0,NOT_NETWORK_CODE);
            result.put(1,NOT_NETWORK_MESSAGE);
        }else{
            try {
                JSONObject infos = new JSONObject(resultJson);
                if(infos != null){
                    if(infos.has(ERRNO)){
                        result.put(0,infos.optString(ERRNO));
                    }
                    if(infos.has(MESSAGE)){
                        result.put(1,infos.optString(MESSAGE));
                    }
                }else{
                    result=null;
                }
            } catch (Exception e) {
                result.put(0,UNKOWN_ERROR_CODE);
                result.put(1,UNKOWN_ERROR_MESSAGE);
            }
        }

        return result;
    }


    /** -------------------↑- Contact Us -↑-------------------------*/

}
