/*
 * Defines the integer what-codes for messages passed between handlers, each an offset from one
 * private base value so all codes share a distinct range. REQUIRE_DATA asks the application
 * handler for data, and REQUIRE_DATA_FINISHED is the reply code that VideoActivity's handler acts
 * on.
 */
package com.torvibex.message;

public class MessageType {
    private static final int BASE_MSG=0x00ff0000;

    public static final int REQUIRE_DATA =BASE_MSG+1;
    public static final int REQUIRE_DATA_FINISHED =BASE_MSG+2;
    public static final int SHOW_DIALOG =BASE_MSG+3;
    public static final int CLOSE_DIALOG =BASE_MSG+4;

    /**
     * Offsets 5 to 16 are not used by any constant here, so new codes can take them or follow 32
     * without clashing.
     */
    public static final int REQUIRE_CANCEL =BASE_MSG+17;

    public static final int SAVE_AVATAR_FINISHED = BASE_MSG + 18;
    public static final int PULL_REFRESH = BASE_MSG + 19;
    public static final int PUSH_MOREDATA = BASE_MSG + 20;
    public static final int ON_KEY_DOWN = BASE_MSG + 21;
    public static final int CATEGORY_SEARCH = BASE_MSG + 22;

    public static final int CHECK_WEEKBOX = BASE_MSG + 23;
    public static final int CHECK_MONTHBOX = BASE_MSG + 24;
    public static final int SHARE_RESULT = BASE_MSG + 25;
    public static final int UPDATE_CITYINFO = BASE_MSG + 26;
    public static final int SELECT_CATEGORY = BASE_MSG + 27;

    public static final int JS_UPDATE_TITLEBAR = BASE_MSG + 28;
    public static final int JS_SHARING_INFO = BASE_MSG + 29;

    public static final int SHOW_SELECT_MARKET = BASE_MSG + 30;

    public static final int BIND_SUCCESSED = BASE_MSG + 31;

    public static final int GET_TAGS_SUCCESSED = BASE_MSG + 32;

}
