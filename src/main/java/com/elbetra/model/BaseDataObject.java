/*
 * Serializable abstract base whose subclasses must supply a Type for themselves and for their list
 * form.
 */
package com.elbetra.model;

import java.io.Serializable;
import java.lang.reflect.Type;

public abstract class BaseDataObject implements Serializable {
	
	private static final long serialVersionUID = 7732670880159286277L;
	protected abstract Type getClassType();
	protected abstract Type getListClassType();

}
