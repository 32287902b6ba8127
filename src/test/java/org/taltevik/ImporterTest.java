/*
 * Tests Importer from two sides: Importer.main run as a console import, and importData run
 * directly with a config that points at temporary folders. The main test writes a zip where main
 * reads its remote archive, captures System.out, and checks the entities reported as saved and the
 * files placed under the import root. The other tests write small content files or zips and expect
 * an ImporterException with a given Reason.
 */
package org.taltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cz.valvatec.entity.ObjectFactoryImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.taltevik.ImporterException.Reason;
import org.taltevik.test.ObjectContextImpl;

/** Importer.main's console import, and the importer rules a content file is checked by. */
public class ImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainImportsArchiveIntoPrintingContext() throws Exception {
		File someone = new File("/home/someone");
		// If /home/someone exists, only its import folder is created and deleted later, and
		// otherwise the whole /home/someone tree is.
		File created = someone.exists() ? new File(someone, "import") : someone;
		// The finally block deletes created, so the test refuses to run over a folder that already
		// exists.
		assertFalse(created + " already exists", created.exists());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// This path is relative to the working directory the tests run in.
			Path main = new File("stubs/content/cz/main").toPath();
			zip(new File("/home/someone/import/remote/root.zip"), main, f -> main.relativize(f).toString());
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			Importer.main(new String[0]);
			System.setOut(out);

			List<String> persisted = new ArrayList<>();
			// Keeps, for each "Ukladam" line, the text between the entity package prefix and
			// "guid=", in printed order.
			for (String line : printed.toString("UTF-8").split("\n")) {
				String prefix = "Ukladam cz.valvatec.entity.";
				if (line.startsWith(prefix)) {
					persisted.add(line.substring(prefix.length(), line.indexOf("guid=")));
				}
			}
			List<String> order = List.of("GalleryContent", "GalleryPoint", "GalleryGuide", "GalleryGuideGalleryPoint",
					"Settings");
			List<String> expected = new ArrayList<>();
			for (int i = 0; i < order.size(); i++) {
				// Builds the expected save order with counts 1, 5, 3, 6 and 1, for example one
				// GalleryContent and then five GalleryPoint, 16 entries in all.
				expected.addAll(Collections.nCopies(new int[] { 1, 5, 3, 6, 1 }[i], order.get(i)));
			}
			assertEquals(expected, persisted);
			assertTrue(new File("/home/someone/import/root/cz/thumbs/A03.png").isFile());
			assertTrue(new File("/home/someone/import/root/cz/guides/permanent.png").isFile());
		} finally {
			// Restores the console even when an assertion or the import fails.
			System.setOut(out);
			try (Stream<Path> files = Files.walk(created.toPath())) {
				// Reverse order deletes the children before their folders.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void undeclaredTypeUnknownEntityAndEscapingEntryFail() throws Exception {
		File xml = tmp.newFile("content.xml");
		// The head declares only the version data type.
		String head = "<content><dataType name=\"version\" code=\"0\"/>";
		Files.writeString(xml.toPath(), head + "<entity name=\"GalleryContent\" guid=\"1\">"
				+ "<attribute name=\"title\">x</attribute></entity></content>");
		assertFails(Reason.UNKNOWN_DATA_TYPE, xml, "content.xml");

		Files.writeString(xml.toPath(), head + "<entity name=\"Painting\" guid=\"1\"/></content>");
		assertFails(Reason.CANNOT_CREATE_ENTITY, xml, "content.xml");

		File zip = tmp.newFile("package.zip");
		// The entry name climbs out of the unzip folder, so unzipping must fail and write nothing
		// outside it.
		zip(zip, xml.toPath(), f -> "../escaped.xml");
		assertFails(Reason.UNZIPPING_ERROR, zip, "escaped.xml");
		assertFalse(new File(tmp.getRoot(), "download/unzip/escaped.xml").exists());
	}

	private void assertFails(Reason reason, File file, String xmlName) throws Exception {
		ImporterConfig config = ImporterConfig.defaultConfig();
		config.setAppDataDir(new File(tmp.getRoot(), "data"));
		config.setTmpDir(new File(tmp.getRoot(), "download"));
		config.setObjectFactory(new ObjectFactoryImpl());
		config.setObjectContext(new ObjectContextImpl());
		try {
			// The file URI serves as the import source, with empty parameters, and reaching fail
			// means no exception was thrown.
			new Importer(config).importData(file.toURI().toString(), new Parameters(), xmlName);
			fail("import of " + file + " passed");
		} catch (ImporterException e) {
			assertEquals(reason, e.getReason());
		}
	}

	/**
	 * Lets each caller choose the zip entry name, either a relative path or a fixed name.
	 */
	private interface EntryName {
		String of(Path file);
	}

	private static void zip(File target, Path from, EntryName name) throws Exception {
		// Creates the target's parent folders, such as /home/someone/import/remote for the main
		// test.
		target.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target));
				Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				zip.putNextEntry(new ZipEntry(name.of(file).replace(File.separatorChar, '/')));
				zip.write(Files.readAllBytes(file));
			}
		}
	}
}
