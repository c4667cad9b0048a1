/*
 * Holds a version-check result as three strings with plain accessors; the update and isforce flags
 * are text, so checks compare them with "1".
 */
package com.dorrorel.sc.bean;

/**
 * 版本检查结果 (update、isforce 为 "1" 表示有新版本、需强制更新)
 */
public class VerBean {
	private String update;
	private String isforce;
	private String url;

	public String getUpdate() { return update; }
	public void setUpdate(String update) { this.update = update; }
	public String getIsforce() { return isforce; }
	public void setIsforce(String isforce) { this.isforce = isforce; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
