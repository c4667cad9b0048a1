/*
 * Holds one system notice as strings: id, title, content, attachment flag, send date and read
 * flag, with plain accessors and no conversion.
 */
package com.dorrorel.sc.bean;

/**
 * 系统通知 (accessory 为 "1" 表示有附件，isread 为 "0" 表示未读)
 */
public class SystemInfo {
	private String id;
	private String title;
	private String content;
	private String accessory;
	private String sdate;
	/**
	 * Kept as text, so an unread check compares it with "0"; ApiClient.readNotice is the shown
	 * call that marks a notice read by its id.
	 */
	private String isread;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getAccessory() { return accessory; }
	public void setAccessory(String accessory) { this.accessory = accessory; }
	public String getSdate() { return sdate; }
	public void setSdate(String sdate) { this.sdate = sdate; }
	public String getIsread() { return isread; }
	public void setIsread(String isread) { this.isread = isread; }
}
