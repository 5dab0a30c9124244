package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of updateUserNianStatus.do (CNY campaign; envelope only).
 */
@SuppressWarnings("serial")
public class UpdateUserNianStatus extends BaseReponse {

}
