/*
 * Wrapper that holds a list of MapLocation entries in a package-visible field, with a getter and
 * setter.
 */
package com.elbetra.amap;

import java.util.List;

public class Amap_GsonMode_maplocation {
	List<MapLocation> mapLocationData;

	public List<MapLocation> getMapLocationData() {
		return mapLocationData;
	}

	public void setMapLocationData(List<MapLocation> mapLocationData) {
		this.mapLocationData = mapLocationData;
	}
}
