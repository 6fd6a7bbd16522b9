/*
 * Id and name pair whose toString returns the name, so lists display it.
 */
package com.quavetia.o2osh_user.Function;

public class spinnerData {
	public String id;
	public String name;

	public String toString() {
		return name;
	}

}
