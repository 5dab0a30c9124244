package com.example.jsonclass;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of an SNS login.do read only for its errorCode (-111: the SNS account is not bound yet).
 */
@SuppressWarnings("serial")
public class json_login_receive extends BaseReponse {
}
