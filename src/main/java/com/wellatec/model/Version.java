/*
 * Describes one app release: display name, release notes, download url, and an integer code used
 * to compare versions.
 */
package com.wellatec.model;

public class Version {

	public String versionId;
	public String name; // 版本号
	public String description; // 更新说明
	public int code; // 版本code，与name是等价关系，用来方便比较版本后的内部使用
	public String url; // 地址
	public int type;
	public boolean status;

}
