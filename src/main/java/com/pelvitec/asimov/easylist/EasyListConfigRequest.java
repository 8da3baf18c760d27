package com.pelvitec.asimov.easylist;

import java.util.ArrayList;
import java.util.List;

/** Body of the sync request: the lists the client holds (Gson writes it). */
public class EasyListConfigRequest {
	private List<EasyListRequestItem> easylists = new ArrayList<EasyListRequestItem>();

	public void addEasyList(EasyListRequestItem item) {
		easylists.add(item);
	}
}
