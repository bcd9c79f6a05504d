/*
 * Three-valued logic value with three shared instances, TRUE, FALSE and UNKNOWN, each wrapping a
 * Boolean that is null for UNKNOWN. Each constructor call registers its instance by name in a
 * static map, which forName and readResolve use so deserialization hands back the shared instance
 * and comparison with == keeps working.
 */
package com.lanbevio.util;

import java.io.Serializable;
import java.util.HashMap;

public class TriStateBoolean implements Serializable {

	/**
	 * Prints AND and OR truth tables over all nine operand pairs and flags any pair whose result
	 * changes when the operands are swapped.
	 */
	public static void main(String[] args) {
		TriStateBoolean VALUES[]={UNKNOWN,FALSE,TRUE};
		TriStateBinaryBooleanOp OPERATORS[]={TriStateAND.op,TriStateOR.op};
		for (int o=0;o<OPERATORS.length;o++) {
			TriStateBinaryBooleanOp op=OPERATORS[o];
			System.out.println("\nTruth table for: "+op+":\n");
			for (int l=0;l<VALUES.length;l++) {
				TriStateBoolean left=VALUES[l];
				for (int r=0;r<VALUES.length;r++) {
					TriStateBoolean right=VALUES[r];
					TriStateBoolean result1=op.eval(left,right);
					TriStateBoolean result2=op.eval(right,left);
					System.out.println(left.toString()+' '+op+' '+right+" = "+result1);
					if (result1!=result2) System.out.println("Oops ! - "+right.toString()+' '+op+' '+left.toString()+" = "+result2);
				}
			}
		}
	}
	
	/**
	 * Upper-cases the name, so "true" finds TRUE; an unregistered name returns null, and a null
	 * name throws NullPointerException.
	 */
	public static TriStateBoolean forName(String name) { return ((TriStateBoolean) nameToInstance.get(name.toUpperCase())); }

	public static TriStateBoolean get(boolean b) { return (b?TRUE:FALSE); }
	
	public static TriStateBoolean get(Boolean b) { return (b==null?UNKNOWN:get(b.booleanValue())); }
	
	public String toString() { return (name); }
	
	public TriStateBoolean AND(boolean b) { return (AND(TriStateBoolean.get(b))); }
	public TriStateBoolean AND(Boolean b) { return (AND(TriStateBoolean.get(b))); }
	
	/**
	 * FALSE on either side wins, so FALSE AND UNKNOWN is FALSE while TRUE AND UNKNOWN is UNKNOWN;
	 * a null other gives UNKNOWN even when this is FALSE.
	 */
	public TriStateBoolean AND(TriStateBoolean other) {
		if (other==null) return (UNKNOWN);
		if (isFalse() || other.isFalse()) return (FALSE);
		return (((isTrue() && other.isTrue())?TRUE:UNKNOWN));
	}
	
	public TriStateBoolean OR(boolean b) { return (OR(TriStateBoolean.get(b))); }
	public TriStateBoolean OR(Boolean b) { return (OR(TriStateBoolean.get(b))); }
	
	public TriStateBoolean OR(TriStateBoolean other) {
		if (other==null) return (UNKNOWN);
		if (isTrue() || other.isTrue()) return (TRUE);
		return (((isFalse() && other.isFalse())?FALSE:UNKNOWN));
	}
	
	public TriStateBoolean NOT() { return ((isUnknown()?UNKNOWN:(isTrue()?FALSE:TRUE))); }
	
	public boolean couldBe(boolean b) { return (b?!isFalse():!isTrue()); }
	
	public boolean isTrue() { return (Boolean.TRUE.equals(value)); }

	public boolean isFalse() { return (Boolean.FALSE.equals(value)); }

	public boolean isUnknown() { return (value==null); }

	public static final TriStateBoolean TRUE=new TriStateBoolean("TRUE",Boolean.TRUE);
	public static final TriStateBoolean FALSE=new TriStateBoolean("FALSE",Boolean.FALSE);
	public static final TriStateBoolean UNKNOWN=new TriStateBoolean("UNKNOWN",null);

	/**
	 * Has no initializer and is created in registerInstance, because the three constants above are
	 * constructed first during static initialization; an initializer here would run afterwards and
	 * replace the filled map.
	 */
	private static HashMap nameToInstance;
	
	private String name;
	
	private Boolean value;
	
	private TriStateBoolean(String name,Boolean value) {
		this.name=name;
		this.value=value;
		registerInstance(this);
	}
	
	private Object readResolve() { return forName(name); }

	private static void registerInstance(TriStateBoolean instance) {
		if (nameToInstance==null) nameToInstance=new HashMap();
		nameToInstance.put(instance.name,instance);
	}

}
