/*
 * Holds one download record: the byte range startPos to endPos, compeleteSize bytes done out of
 * totalSize, and the source url and appname. The six-argument constructor fills every field, while
 * the three-argument one leaves both positions and compeleteSize at zero. isPause and isFinish are
 * public flags that callers read and write directly, with no accessors.
 */
package com.elraro.i36g.entity;

/**
 * one download: its byte range, how much of it is done, and where it comes from.
 */
public class DownloadInfo {
	private int startPos;
	private int endPos;
	private int compeleteSize;
	private int totalSize;
	private String url;
	private String appname;
	public boolean isPause;
	public boolean isFinish;

	public DownloadInfo(int startPos, int endPos, int compeleteSize,
			int totalSize, String url, String appname) {
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.totalSize = totalSize;
		this.url = url;
		this.appname = appname;
	}

	public DownloadInfo(String url, String appname, int totalSize) {
		this.url = url;
		this.appname = appname;
		this.totalSize = totalSize;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public String getUrl() {
		return url;
	}

	public String getAppname() {
		return appname;
	}
}
