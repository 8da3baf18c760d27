package com.pelvitec.asimov.easylist;

import java.io.Serializable;

/**
 * One list of the sync config, as the server sends it (Gson fills it in); active is the user's
 * choice, kept in the saved config.
 */
public class EasyListItem implements Serializable {
	private String id;
	private String name;
	private String description;
	private String url;
	private String md5;
	private String updateTime;
	private boolean isDefault;
	private boolean active;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getMd5() {
		return md5;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
