package com.torvibex.datacenter;

/**
 * @Title: ReleaseAble.java
 * @Package com.torvibex.datacenter
 * @Description: 可释放资源的接口
 */
public interface ReleaseAble {
	
	/**
	 * 释放资源
	 */
	public void Release();

}
