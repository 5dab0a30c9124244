package com.zenmeria.amap;

import java.util.List;

/**
 * Gson fills this package-private field by reflection. It stays null when mapLocationData is
 * absent.
 */
public class Amap_GsonMode_maplocation {
	List<MapLocation> mapLocationData;

	/**
	 * @return the mapLocationData
	 */
	public List<MapLocation> getMapLocationData() {
		return mapLocationData;
	}

	/**
	 * @param mapLocationData
	 *            the mapLocationData to set
	 */
	public void setMapLocationData(List<MapLocation> mapLocationData) {
		this.mapLocationData = mapLocationData;
	}

}
