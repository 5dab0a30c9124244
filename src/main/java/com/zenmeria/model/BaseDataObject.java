/*
 * Serializable base for data objects, each of which must report its own type and its list type
 * through two abstract hooks.
 */
package com.zenmeria.model;

import java.io.Serializable;
import java.lang.reflect.Type;

public abstract class BaseDataObject implements Serializable {
	private static final long serialVersionUID = 7732670880159286277L;
	
	protected abstract Type getClassType();
	protected abstract Type getListClassType();
	
	
	
}
