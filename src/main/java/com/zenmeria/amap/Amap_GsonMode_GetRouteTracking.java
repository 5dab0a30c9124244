package com.zenmeria.amap;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of getRouteTracking.do: the user's saved route summaries.
 */
@SuppressWarnings("serial")
public class Amap_GsonMode_GetRouteTracking extends BaseReponse {

	Amap_GsonMode_MAP_RECORD result;

	public Amap_GsonMode_MAP_RECORD getResult() {
		return result;
	}
}
