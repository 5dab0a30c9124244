package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of registerDeviceToken.do (envelope only).
 */
@SuppressWarnings("serial")
public class RegisterDeviceToken extends BaseReponse {

}
