package com.ralritor.entitys;

public class Version {
	/** 版本名称 **/
	public String version_name;
	/** app版本号 **/
	public int version_code;
	/** 版本升级对话框标题 **/
	public String version_title;
	/** 版本升级对话框内容 **/
	public String version_msg;
	/** apk路径 **/
	public String link;
	/** 是否强制升级 **/
	public int force_update;
}
