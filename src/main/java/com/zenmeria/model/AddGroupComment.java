/*
 * Response model that adds a single integer result field to what BaseReponse carries.
 */
package com.zenmeria.model;

@SuppressWarnings("serial")
public class AddGroupComment extends BaseReponse {
	public int result;

}
