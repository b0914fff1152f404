/*
 * Checks Version parsing, ordering by parts, compact printing and a Java serialization round trip.
 */
package com.rennovan.informes.android.sf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class VersionTest {
	@Test
	public void parsesUpToTheFirstBadTokenAndOrdersByParts() {
		// Parsing keeps the numbers read before the first bad token and zeroes the rest, so
		// "1.2.beta" gives 1.2.0 and "1.x.3" stops at x, losing the 3.
		assertEquals(new Version(1, 2, 0), Version.fromString("1.2.beta"));
		assertEquals(new Version(1, 0, 0), Version.fromString("1.x.3"));
		// Parts compare as numbers, not text, so 1.7 comes before 1.10.0 even though "1.7" sorts
		// after "1.10" as a string.
		assertTrue(Version.fromString("1.7").compareTo(Version.fromString("1.10.0")) < 0);
		assertTrue(Version.fromString("30.3.0").compareTo(Version.fromString("29.3")) > 0);
		assertEquals("2.0.3", Version.fromString("2.0.3").toCompactString());
		// Only trailing zero parts are dropped: 2.0.0 prints as "2", while the zero inside 2.0.3
		// stays.
		assertEquals("2", Version.fromString("2.0.0").toCompactString());
	}

	@Test
	public void survivesSerialization() throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new Version(30, 3, 1));
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			// Equality after readObject shows that all three parts come back from the bytes.
			assertEquals(new Version(30, 3, 1), in.readObject());
		}
	}
}
