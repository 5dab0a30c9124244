/*
 * One acceleration magnitude paired with its wall-clock time in milliseconds.
 */
package com.zenmeria.stepcounter;

class Sample {
	float magnitude;
	long timestamp;

	public Sample() {
		this.magnitude = 0;
		this.timestamp = 0;
	}

	public Sample(float magnitude, long timestamp) {
		this.magnitude = magnitude;
		this.timestamp = timestamp;
	}
}
