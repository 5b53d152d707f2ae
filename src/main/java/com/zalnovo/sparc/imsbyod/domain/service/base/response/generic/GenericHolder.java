/*
 * Mutable single-value box that carries a decoded payload of any type.
 */
package com.zalnovo.sparc.imsbyod.domain.service.base.response.generic;

public class GenericHolder<T> {
	private T mValue;

	public final T getValue() {
		return mValue;
	}

	public final void setValue(T value) {
		mValue = value;
	}

}
