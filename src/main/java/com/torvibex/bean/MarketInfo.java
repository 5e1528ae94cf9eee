/*
 * Pairs a display name with a package name for an app store on the device; both are set by the
 * caller.
 */
package com.torvibex.bean;

/**
 * An installed app store.
 */
public class MarketInfo {

	private String name;
	private String pkgName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
