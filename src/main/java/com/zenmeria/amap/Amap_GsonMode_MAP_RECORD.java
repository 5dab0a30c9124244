package com.zenmeria.amap;

import java.util.List;

/**
 * Gson target: the field name must match the JSON key, and a missing key leaves it null.
 */
public class Amap_GsonMode_MAP_RECORD {
	private List<MapStep> mapStepData;

	/**
	 * @return the mapStepData
	 */
	public List<MapStep> getMapStepData() {
		return mapStepData;
	}

	/**
	 * @param mapStepData
	 *            the mapStepData to set
	 */
	public void setMapStepData(List<MapStep> mapStepData) {
		this.mapStepData = mapStepData;
	}

}
