/*
 * Mutable row of the download-record table. Fields are package-private so DatabaseUtils reads and
 * writes them directly; setters cover every column, while getters exist only for the four columns
 * DatabaseUtils.query fills, so on a Record read back from the database the other fields are null
 * or 0.
 */
package com.tormevex.video.utils;

/** 一条推广应用的下载记录 */
public class Record {
	String url;
	String pkgName;
	String downsucc;
	String installsucc;
	String appactive;
	int notify;
	String appname;
	String owner;
	int dayofyear;
	String installstart;
	String downstart;

	public String getUrl() {
		return url;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getDownstart() {
		return downstart;
	}

	public String getDownsucc() {
		return downsucc;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setDownsucc(String downsucc) {
		this.downsucc = downsucc;
	}

	public void setInstallsucc(String installsucc) {
		this.installsucc = installsucc;
	}

	public void setAppactive(String appactive) {
		this.appactive = appactive;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setDayofyear(int dayofyear) {
		this.dayofyear = dayofyear;
	}

	public void setInstallstart(String installstart) {
		this.installstart = installstart;
	}

	public void setDownstart(String downstart) {
		this.downstart = downstart;
	}
}
