package com.zenmeria.amap;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of addRouteTracking.do and uploadRouteTracking.do; result 1 means saved.
 */
@SuppressWarnings("serial")
public class Amap_GsonMode_AddRouteTracking extends BaseReponse {

	int result;

	public int getResult() {
		return result;
	}
}
