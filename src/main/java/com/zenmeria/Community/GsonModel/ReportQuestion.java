package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of the question/log report upload (envelope only).
 */
@SuppressWarnings("serial")
public class ReportQuestion extends BaseReponse {

}
