/*
 * Holds one help-list entry, a title and a link string, with no validation of either value.
 */
package com.dorrorel.sc.bean;

/**
 * 帮助列表的一条
 */
public class HelpBean {
	private String title;
	private String link;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
}
