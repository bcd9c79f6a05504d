/*
 * Base for two-operand three-valued operators: subclasses implement only the TriStateBoolean pair
 * form, and each other overload converts its primitive or boxed arguments through
 * TriStateBoolean.get and forwards to that form.
 */
package com.lanbevio.util;

public abstract class TriStateBinaryBooleanOp extends TriStateOp {

	public abstract TriStateBoolean eval(TriStateBoolean left,TriStateBoolean right);
	
	public TriStateBoolean eval(boolean left,boolean right) {
		return eval(TriStateBoolean.get(left),TriStateBoolean.get(right));
	}
	
	public TriStateBoolean eval(boolean left,TriStateBoolean right) {
		return eval(TriStateBoolean.get(left),right);
	}
	
	public TriStateBoolean eval(TriStateBoolean left,boolean right) {
		return eval(left,TriStateBoolean.get(right));
	}
	
	public TriStateBoolean eval(boolean left,Boolean right) {
		return eval(TriStateBoolean.get(left),TriStateBoolean.get(right));
	}
	
	public TriStateBoolean eval(Boolean left,boolean right) {
		return eval(TriStateBoolean.get(left),TriStateBoolean.get(right));
	}
	
	/**
	 * A null Boolean becomes UNKNOWN through TriStateBoolean.get, so eval(Boolean.TRUE, (Boolean)
	 * null) reaches the subclass as TRUE and UNKNOWN.
	 */
	public TriStateBoolean eval(Boolean left,Boolean right) {
		return eval(TriStateBoolean.get(left),TriStateBoolean.get(right));
	}
	
	public TriStateBoolean eval(Boolean left,TriStateBoolean right) {
		return eval(TriStateBoolean.get(left),right);
	}
	
	public TriStateBoolean eval(TriStateBoolean left,Boolean right) {
		return eval(left,TriStateBoolean.get(right));
	}
	
	protected TriStateBinaryBooleanOp(String name) {
		super(name);
	}

}
