/*
 * Stand-in for the UMeng social share SDK's com.umeng.socialize.bean.SHARE_MEDIA, which is not
 * served: the platforms the app offers, compared with ==.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    FACEBOOK,
    TWITTER,
    SMS,
    WHATSAPP,
    EMAIL,
    SINA
}
