package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of blindWristband.do (envelope only).
 */
@SuppressWarnings("serial")
public class BlindWristBand extends BaseReponse {

}
