package com.pelvitec.melvelix.sbrowser.engine;

/** What the list screen shows of one easylist; active is 1 when it is on, else 0. */
public class EasyListInfo {
	public String name;
	public String description;
	public String updateTime;
	public int active;

	public EasyListInfo(String name, String description, String updateTime, int active) {
		this.name = name;
		this.description = description;
		this.updateTime = updateTime;
		this.active = active;
	}
}
