/*
 * Runs the given code with System.out redirected to an in-memory UTF-8 buffer, and returns what
 * the code printed.
 */
package org.pelsarix.rdfagg.sparql;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Captures what a program's main prints on System.out. */
public class Stdout {
	public interface Main {
		void run() throws Exception;
	}

	public static String of(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			main.run();
		} finally {
			// Restored in finally, so a main that throws still gives back the real stream; its
			// partial output is then dropped.
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}
}
