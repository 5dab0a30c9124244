/*
 * Wrapper that holds a list of MapStep entries in mapStepData, with a getter and setter.
 */
package com.elbetra.amap;

import java.util.List;

public class Amap_GsonMode_MAP_RECORD {
	private List<MapStep> mapStepData;

	public List<MapStep> getMapStepData() {
		return mapStepData;
	}

	public void setMapStepData(List<MapStep> mapStepData) {
		this.mapStepData = mapStepData;
	}
}
