package com.pelvitec.asimov.easylist;

/** A list the client holds, as the sync request names it. */
public class EasyListRequestItem {
	private String id;
	private String md5;

	public void setId(String id) {
		this.id = id;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
