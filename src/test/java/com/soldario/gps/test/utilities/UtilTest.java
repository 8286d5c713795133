/*
 * Checks that Util.object2String and Util.string2Object turn a list of a Double and a String back
 * into an equal list.
 */
package com.soldario.gps.test.utilities;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class UtilTest {

	@Test
	public void anObjectComesBackFromItsString() {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(45.5, "Alpha"));
		assertEquals(values, Util.string2Object(Util.object2String(values)));
	}
}
