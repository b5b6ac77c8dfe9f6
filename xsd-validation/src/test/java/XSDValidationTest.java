/*
 * Runs XSDValidation.validate with command-line style options, parses the XML report string it
 * returns with JDOM, and checks the result, the error and warning counts and the XSDMessage texts.
 * Instances are written to a per-test temporary folder. The invalid instance puts min 3 above max
 * 2, which the tests expect to yield exactly one cvc-assertion error. Cases cover schema and
 * instance given as file paths or as URLs, the schema found through the instance's own location
 * hint, missing input, warnings, malformed XML and concurrent runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XSDValidationTest {

	/**
	 * Resolved against the working directory, so the tests must run from the module root; its file
	 * URI feeds HINT and the -su case.
	 */
	private static final String SCHEMA = new File("src/test/resources/range.xsd").getAbsolutePath();

	private static final String VALID = "src/test/resources/range.xml";

	/**
	 * Attribute text spliced into a range start tag so the validator can locate the schema from
	 * the instance alone, without -sf.
	 */
	private static final String HINT = "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:noNamespaceSchemaLocation='"
			+ new File(SCHEMA).toURI() + "'";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call makes a fresh, uniquely named file, so several instances can coexist in one test;
	 * the rule deletes them after the test.
	 */
	private String write(String content) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	private static Element report(String... args) throws Exception {
		return new SAXBuilder().build(new StringReader(XSDValidation.validate(args))).getRootElement();
	}

	/** The texts of the report's XSDMessage elements of the given severity. */
	private static List<String> messages(Element report, String severity) {
		List<String> texts = new ArrayList<String>();
		for (Object message : report.getChildren(Constants.XSD_MESSAGE)) {
			Element element = (Element) message;
			if (severity.equals(element.getChildText(Constants.SEVERITY))) {
				texts.add(element.getChildText(Constants.MESSAGE));
			}
		}
		return texts;
	}

	private static void assertAssertionFailed(Element report) {
		assertEquals("FAILED", report.getChildText(Constants.VALIDATION_RESULT));
		assertEquals("1", report.getChildText(Constants.NUMBER_OF_ERRORS));
		List<String> errors = messages(report, "error");
		assertEquals(1, errors.size());
		assertTrue(errors.get(0), errors.get(0).startsWith("cvc-assertion"));
	}

	@Test
	public void schemaFileAndInstanceFile() throws Exception {
		assertEquals("PASSED", report("-sf", SCHEMA, "-if", VALID).getChildText(Constants.VALIDATION_RESULT));
		assertAssertionFailed(report("-sf", SCHEMA, "-if", write("<range><min>3</min><max>2</max></range>")));
	}

	@Test
	public void schemaAndInstanceUrls() throws Exception {
		String instance = write("<range><min>3</min><max>2</max></range>");
		assertAssertionFailed(report("-su", new File(SCHEMA).toURI().toString(), "-iu", new File(instance).toURI().toString()));
	}

	@Test
	public void schemaFromInstanceHint() throws Exception {
		assertAssertionFailed(report("-if", write("<range " + HINT + "><min>3</min><max>2</max></range>")));
	}

	@Test
	public void notPerformedWithoutInstanceOrWhenItCannotBeRead() throws Exception {
		assertEquals("NOT_PERFORMED", report("-sf", SCHEMA).getChildText(Constants.VALIDATION_RESULT));
		// This path under the temporary root is never created, so the instance cannot be read.
		assertEquals("NOT_PERFORMED", report("-sf", SCHEMA, "-if", folder.getRoot() + "/missing.xml")
				.getChildText(Constants.VALIDATION_RESULT));
	}

	@Test
	public void eachReportHoldsItsOwnRunAlone() throws Exception {
		// The failing run comes first so that any messages it left behind would show up in the
		// second report.
		report("-sf", SCHEMA, "-if", write("<range><min>3</min><max>2</max></range>"));
		Element second = report("-sf", SCHEMA, "-if", VALID);
		assertEquals("PASSED", second.getChildText(Constants.VALIDATION_RESULT));
		assertEquals(0, second.getChildren(Constants.XSD_MESSAGE).size());
	}

	@Test
	public void concurrentRunsEachReportTheirOwnRunAlone() throws Exception {
		final String invalid = write("<range><min>3</min><max>2</max></range>");
		// Assertion errors thrown in the other thread would not fail the test, so they are
		// collected here and checked after join.
		final List<Throwable> failures = new ArrayList<Throwable>();
		Thread other = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 50; i++) {
						assertAssertionFailed(report("-sf", SCHEMA, "-if", invalid));
					}
				} catch (Throwable e) {
					failures.add(e);
				}
			}
		};
		other.start();
		for (int i = 0; i < 50; i++) {
			assertEquals(0, report("-sf", SCHEMA, "-if", VALID).getChildren(Constants.XSD_MESSAGE).size());
		}
		other.join();
		// Comparing against the list's text makes a failure print the collected throwables.
		assertEquals("[]", failures.toString());
	}

	@Test
	public void warningsAloneStillPass() throws Exception {
		// The x:e element's schemaLocation points at a nonexistent schema, which is expected to
		// give one schema_reference.4 warning and no error.
		Element report = report("-if", write("<range " + HINT + "><min>1</min><max>2</max>"
				+ "<x:e xmlns:x='urn:x' xsi:schemaLocation='urn:x missing.xsd'/></range>"));
		assertEquals("PASSED", report.getChildText(Constants.VALIDATION_RESULT));
		assertEquals("0", report.getChildText(Constants.NUMBER_OF_ERRORS));
		assertEquals("1", report.getChildText(Constants.NUMBER_OF_WARNINGS));
		assertTrue(messages(report, "warning").get(0).startsWith("schema_reference.4"));
	}

	@Test
	public void malformedInstanceFailsWithItsFatalErrorAsError() throws Exception {
		Element report = report("-sf", SCHEMA, "-if", write("<range><min>1</min>"));
		assertEquals("FAILED", report.getChildText(Constants.VALIDATION_RESULT));
		assertEquals("1", report.getChildText(Constants.NUMBER_OF_ERRORS));
		assertEquals(1, messages(report, "error").size());
	}

	@Test
	public void messagesHoldingTheSeparatorAreReportedWhole() throws Exception {
		// The invalid value holds ;; and each full message quoting it must appear as a single
		// entry.
		List<String> errors = messages(report("-sf", SCHEMA, "-if", write("<range><min>1;;2</min><max>2</max></range>")), "error");
		assertTrue(errors.toString(), errors.contains("cvc-datatype-valid.1.2.1: '1;;2' is not a valid value for 'integer'."));
		assertTrue(errors.toString(), errors.contains("cvc-type.3.1.3: The value '1;;2' of element 'min' is not valid."));
	}

	@Test
	public void unreportableMessageGivesNotPerformed() throws Exception {
		// XML 1.1 allows the character reference to code point 1, so the instance parses, but the
		// messages about it carry that character; the run is expected to end as NOT_PERFORMED.
		Element report = report("-sf", SCHEMA, "-if", write("<?xml version='1.1'?><range><min>&#x1;</min><max>2</max></range>"));
		assertEquals("NOT_PERFORMED", report.getChildText(Constants.VALIDATION_RESULT));
	}
}
