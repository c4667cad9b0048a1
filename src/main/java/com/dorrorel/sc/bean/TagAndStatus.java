/*
 * Holds an id and display-name pair, both plain strings, with simple accessors and no checks.
 */
package com.dorrorel.sc.bean;

/**
 * 线索的标签或状态 (筛选和购买意向的选项)
 */
public class TagAndStatus {
	private String id;
	private String name;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
