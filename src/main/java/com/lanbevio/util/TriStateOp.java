/*
 * Base for named tri-state operators; toString returns the name given at construction.
 */
package com.lanbevio.util;

public class TriStateOp {

	public String toString() { return (name); }
	
	protected TriStateOp(String name) {
		this.name=name;
	}

	private String name;
}
