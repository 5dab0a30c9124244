package com.zenmeria.amap;

import com.zenmeria.Network.DownloadDBController;

/**
 * Fetches a route's point file (the JSON at MapStep.getFilePath()) into the cache directory.
 * The download itself is DownloadDBController's; only the file name differs, so that a route
 * never overwrites a downloaded database.
 */
public class DownloadController extends DownloadDBController {

	public DownloadController() {
		super();
		fileName = "route_points.json";
	}
}
