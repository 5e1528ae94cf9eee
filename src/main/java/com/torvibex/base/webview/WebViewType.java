/*
 * Assigns distinct integer codes, 1 through 10, to the web page sources labelled in its comments,
 * such as scan results, section banners, contact, comments and issue subscription. They are plain
 * constants, so any code that compares them must use these same numbers.
 */
package com.torvibex.base.webview;

public class WebViewType {

    /**
     * 二维码扫描结果
     */
    public static final int SCAN_RESULT = 1;

    /**
     * 名录home banner
     */
    public static final int DIRECTORY_BANNER = 2;

    /**
     * 名录 listView 店铺
     */
    public static final int DIRECTORY_STORE = 3;

    /**
     * 指南home banner
     */
    public static final int GUIDE_BANNER = 4;

    /**
     * 相册 banner
     */
    public static final int GALLERY_BANNER = 5;

    /**
     * 新闻中心 banner
     */
    public static final int NEWS_BANNER = 6;

    /**
     * 杂志 banner
     */
    public static final int MAGAZIES_BANNER = 7;

    /**
     * 联系我们
     */
    public static final int CONTACTS_US = 8;

    /**
     * 发表评论
     */
    public static final int COMMENTS = 9;

    /**
     * 订阅杂志
     */
    public static final int ISSUE = 10;

}
