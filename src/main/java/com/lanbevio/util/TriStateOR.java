/*
 * Shared three-valued OR operator; any null operand gives UNKNOWN, even when the other operand is
 * TRUE.
 */
package com.lanbevio.util;

public class TriStateOR extends TriStateBinaryBooleanOp {

	private TriStateOR() {
		super("3OR");
	}
	
	public TriStateBoolean eval(TriStateBoolean left,TriStateBoolean right) {
		if (left!=null) return (left.OR(right));
		if (right!=null) return (right.OR(left));
		return (TriStateBoolean.UNKNOWN);
	}

	public static final TriStateOR op=new TriStateOR();
}
