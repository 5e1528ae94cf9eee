/*
 * Declares a constant naming one interface provided by web pages.
 */
package com.torvibex.base.webview;

public class WebViewConstans {
	
	/**网页提供的接口名*/
	public interface InterfaceName{
		/**长途搜索详情*/
		String LONGDISTANCE_DETAIL = "longdistancedetail";
	}

}
