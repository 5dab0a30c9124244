package com.elbetra.model;

public class UpdateResponse extends BaseReponse {

	/**
	 * Package-private and read through getResult, which gives 0 when never set.
	 */
	int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

}
