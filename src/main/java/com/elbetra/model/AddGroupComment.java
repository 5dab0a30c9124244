/*
 * Data holder that adds an integer result field to BaseReponse.
 */
package com.elbetra.model;

public class AddGroupComment extends BaseReponse{
	public int result;
}
