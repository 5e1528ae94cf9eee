/*
 * Stand-in for the UMeng social share SDK's com.umeng.socialize.shareboard.SnsPlatform, which is
 * not served: the board entry a ShareBoardlistener is handed. The app reads nothing from it.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
