/*
 * Runs demo classes' main methods as child JVMs and checks their exit code, console output and
 * written files. run starts one demo with the current JVM's java and classpath, logs its output to
 * a file in the temporary folder and returns that output. translate copies the shipped translation
 * file into a temporary test_data folder and runs the translation demo there. The merge test
 * builds on translate's output, so the two demos run in that order.
 */
package com.renrevex.castaway.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each printing demo's main in its own JVM, in the folder its relative paths are read from:
 * the translation demos in a temp copy of test_data, so their written files stay out of the tree.
 */
public class DemosTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String run(Class<?> demo, File dir) throws Exception {
		File log = new File(tmp.getRoot(), demo.getSimpleName() + ".log");
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Using the same java binary and classpath as the test lets the demo load the test
		// classes; stderr is merged into the log so a failure shows all output.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), demo.getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		try {
			// A demo that has not finished within 60 s fails here; destroyForcibly in finally ends
			// it either way, and exitValue is reached only after waitFor returned true.
			assertTrue(demo.getSimpleName() + " ended", p.waitFor(60, TimeUnit.SECONDS));
		} finally {
			p.destroyForcibly();
		}
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// The log is the assertion message, so a nonzero exit shows the demo's output.
		assertEquals(out, 0, p.exitValue());
		return out;
	}

	private List<String> translate() throws Exception {
		File data = tmp.newFolder("test_data");
		Files.copy(Paths.get("test_data/translation.properties"), data.toPath().resolve("translation.properties"));
		// The temporary root is the working directory, so the demo's relative test_data paths
		// resolve to the copy.
		run(TestTranslate.class, tmp.getRoot());
		return Files.readAllLines(data.toPath().resolve("translation.new.properties"));
	}

	@Test
	public void colorPrintsTheSumAndItsPackedFloat() throws Exception {
		String out = run(TestColor.class, tmp.getRoot());
		assertTrue(out, out.startsWith("99337fff "));
		assertTrue(out, out.contains("float op "));
	}

	@Test
	public void xmlMapperWalksTheItemsOfTheShippedGameXml() throws Exception {
		// Passes on a zero exit within the timeout; the output is not checked.
		run(TestXmlMapper.class, new File("src/main/resources"));
	}

	@Test
	public void translateAddsTheNewLanguagesKeepingTranslationsThereAre() throws Exception {
		List<String> lines = translate();
		assertEquals(18, lines.size());
		assertTrue(lines.contains("menu.play.es = Jugar"));
		assertTrue(lines.contains("menu.quit.es = "));
		assertTrue(lines.contains("menu.quit.de = "));
		assertTrue(lines.contains("hud.wave.en = Wave {0} is coming\\nGet ready"));
	}

	@Test
	public void mergeTakesNewValuesAndMarksChangedOnes() throws Exception {
		translate();
		// A translator's edits to the new file: one new value, one changed value.
		Files.write(tmp.getRoot().toPath().resolve("test_data/translation.new.properties"),
				"menu.quit.es = Salir\nmenu.play.es = Jugar ya\n".getBytes(StandardCharsets.ISO_8859_1),
				StandardOpenOption.APPEND);
		// The appended lines come after the demo's own: one fills a key left empty and one changes
		// an existing value. The merged file must hold both new values and keep the replaced one
		// under the key with *** appended.
		run(TestMergeTranslate.class, tmp.getRoot());
		List<String> lines = Files.readAllLines(tmp.getRoot().toPath().resolve("test_data/translation.merged.properties"));
		assertTrue(lines.contains("menu.quit.es = Salir"));
		assertTrue(lines.contains("menu.play.es = Jugar ya"));
		assertTrue(lines.contains("menu.play.es*** = Jugar"));
		assertTrue(lines.contains("hud.wave.pt = A onda {0} vem\\nPrepare-se"));
	}
}
