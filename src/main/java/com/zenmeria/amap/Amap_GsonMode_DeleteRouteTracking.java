package com.zenmeria.amap;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of deleteRouteTracking.do (envelope only).
 */
@SuppressWarnings("serial")
public class Amap_GsonMode_DeleteRouteTracking extends BaseReponse {
}
