/*
 * Holds a single name string for a header.
 */
package com.elbetra.alarm;

public class Header {
	String name;
	public Header(String name){
		this.name = name;
	}
}
