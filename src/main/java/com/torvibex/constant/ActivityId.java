/*
 * Two distinct int identifiers, 0x00 and 0x01, for comparing screens by value.
 */
package com.torvibex.constant;

/**
 * <p>
 * Intent命令标识
 * </p>
 */
public interface ActivityId {

	public static final int MainActivity = 0x00;
	public static final int WebViewActivity = 0x01;
}
