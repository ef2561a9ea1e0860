/*
 * Reads aapt's R.txt and, for each plain int entry except attr, compares its hex id with the field
 * of the matching R inner class, read by reflection.
 */
package com.ixnolia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** Every resource aapt built has the number the hand-written R.java gives it (res/values/public.xml). */
public class ResourceIdsTest {

	@Test
	public void aaptNumbersAreRJavaNumbers() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/android/R.txt"));
		int checked = 0;
		for (String line : lines) {
			String[] f = line.split(" ");
			// Skips int[] styleable lines, whose first field is not "int", and skips attr ids.
			if (!f[0].equals("int") || f[1].equals("attr")) {
				continue;
			}
			int rJava = Class.forName("com.ixnolia.library.R$" + f[1]).getField(f[2]).getInt(null);
			assertEquals(f[1] + "/" + f[2], (int) Long.parseLong(f[3].substring(2), 16), rJava);
			checked++;
		}
		// Stops an empty or unparsed R.txt from passing with nothing checked.
		assertTrue(checked > 0);
	}
}
