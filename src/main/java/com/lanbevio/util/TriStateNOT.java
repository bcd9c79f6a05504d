/*
 * Shared three-valued NOT operator; UNKNOWN and a null argument both give UNKNOWN, others flip.
 */
package com.lanbevio.util;

public class TriStateNOT extends TriStateOp {

	private TriStateNOT() {
		super("3NOT");
	}
	
	public TriStateBoolean eval(TriStateBoolean arg) {
		return (arg==null?TriStateBoolean.UNKNOWN:arg.NOT());
	}

	public static final TriStateNOT op=new TriStateNOT();
}
