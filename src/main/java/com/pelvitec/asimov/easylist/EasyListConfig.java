/*
 * Holds a status code and an ordered list of EasyListItem entries, which the sync service fills
 * from server JSON with Gson and saves whole; lookup by id walks the list and compares ids
 * ignoring case.
 */
package com.pelvitec.asimov.easylist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EasyListConfig implements Serializable {
	private int status = 0;
	private List<EasyListItem> easylists = new ArrayList<EasyListItem>();



	public void addEasyList(EasyListItem item) {
		easylists.add(item);
	}

	/**
	 * Returns 0 instead of throwing when setEasylists has replaced the list with null.
	 */
	public int getEasyListCount() {
		if (easylists == null) {
			return 0;
		} else {
			return easylists.size();
		}
	}

	public List<EasyListItem> getEasylists() {
		return easylists;
	}

	/**
	 * Returns the first item whose id equals the argument ignoring case, or null when no item
	 * matches or the list is null.
	 */
	public EasyListItem getItem(String id) {
		if (easylists == null) {
			return null;
		}
		for (EasyListItem item : easylists) {
			if (item.getId().equalsIgnoreCase(id)) {
				return item;
			}
		}
		return null;
	}

	public int getStatus() {
		return status;
	}

	public void setEasylists(List<EasyListItem> easylists) {
		this.easylists = easylists;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// A null list prints as empty; every item, including the last, is followed by ", ".
		for (EasyListItem item : easylists != null ? easylists : new ArrayList<EasyListItem>()) {
			builder.append("[");
			builder.append(item.toString());
			builder.append("], ");
		}
		return "EasyListConfig{" + "status=" + status + ", easylists={"
				+ builder.toString() + "}}";
	}
}
