/*
 * Provides the single shared three-valued AND operator; a null left operand gives UNKNOWN,
 * otherwise TriStateBoolean.AND decides.
 */
package com.lanbevio.util;

public class TriStateAND extends TriStateBinaryBooleanOp {

	private TriStateAND() {
		super("3AND");
	}
	
	public TriStateBoolean eval(TriStateBoolean left,TriStateBoolean right) {
		return (left==null?TriStateBoolean.UNKNOWN:left.AND(right));
	}

	public static final TriStateAND op=new TriStateAND();
}
