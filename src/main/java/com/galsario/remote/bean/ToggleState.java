/*
 * Serializable labelled entry with public fields for a value, position, count and priority.
 */
package com.galsario.remote.bean;

import java.io.Serializable;

public class ToggleState implements Serializable{
	static final long serialVersionUID = 1L;
	public String label = null;
	public int index = 0;
	public int count = 0;
	public Object value = null;
	public int priority = 0;
	
	/**
	 * value must hold a non-null Boolean; anything else fails the cast or the unboxing.
	 */
	public void toggle(){
		this.value = !((Boolean)this.value);
	}
	
	public ToggleState(String label, int index, int count, Object value, int priority) {
		this.label = label;
		this.index = index;
		this.count = count;
		this.value = value;
		this.priority = priority;
	}

	public ToggleState(){}
}
