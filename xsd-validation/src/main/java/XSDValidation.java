/*
 * Validates an XML instance against an XML Schema 1.1 schema, taking command-line style arguments
 * and returning the outcome as a pretty-printed XML report. validate parses the options, builds
 * the schema and a namespace-aware SAX source for the instance, and runs the validator while the
 * shared ValidationErrorHandler records every diagnostic. xmlGeneration then passes that handler's
 * map to generateXml, which turns it into a DocumentValidXSD element. main only prints the string
 * validate returns.
 */
import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class XSDValidation {

	/**
	 * Shared by every call of validate in this JVM; calls run one at a time and each clears it first.
	 */
	private static ValidationErrorHandler errorHandler = new ValidationErrorHandler();
	
	/**
	 * There are two mutually exclusive groups: schema file or URL, which is optional, and instance
	 * file or URL, which is required. Arguments that name no instance, or name both forms in one
	 * group, therefore fail parsing.
	 */
	private static Options options = new Options();

	static {
		OptionGroup schemaOptions = new OptionGroup();
		schemaOptions.setRequired(false);

		OptionBuilder.withLongOpt("schemaFile");
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("file");
		OptionBuilder.withDescription("read schema from the file specified");
		schemaOptions.addOption(OptionBuilder.create("sf"));
		OptionBuilder.withLongOpt("schemaUrl");
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("url");
		OptionBuilder.withDescription("read schema from the URL specified");
		schemaOptions.addOption(OptionBuilder.create("su"));

		options.addOptionGroup(schemaOptions);

		OptionGroup instanceOptions = new OptionGroup();
		OptionBuilder.withLongOpt("instanceFile");
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("file");
		OptionBuilder.withDescription("read instance from the file specified");
		instanceOptions.addOption(OptionBuilder.create("if"));
		OptionBuilder.withLongOpt("instanceUrl");
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("url");
		OptionBuilder.withDescription("read instance from the URL specified");
		instanceOptions.addOption(OptionBuilder.create("iu"));
		
		instanceOptions.setRequired(true);
		options.addOptionGroup(instanceOptions);
	}

	private static void printHelpAndExit(int status) {
		new HelpFormatter()
				.printHelp("java " + XSDValidation.class.getName(), options,
						true);
		System.exit(status);
	}
	
	/**
	 * Returns NOT_PERFORMED when the arguments don't parse or setup fails with anything but a
	 * parse error; otherwise it returns PASSED or FAILED with the collected messages.
	 */
	public static synchronized String validate(String[] args) {
		
		if (null == errorHandler) {
			errorHandler = new ValidationErrorHandler();
		}
		// Without this, diagnostics from the previous call would be listed and counted again.
		errorHandler.resetResultParams();
		
		// Starts true so that an argument parse failure reports NOT_PERFORMED.
		boolean isNotPerformed = true;
		
		CommandLineParser parser = new BasicParser();
		CommandLine cmd = null;
		try {
			cmd = parser.parse(options, args);
		} catch (ParseException e) {
			return xmlGeneration(isNotPerformed);
		}
		
		// force to use XMLSchema 1.1 version factory
		System.setProperty("javax.xml.validation.SchemaFactory:http://www.w3.org/XML/XMLSchema/v1.1",
				"org.apache.xerces.jaxp.validation.XMLSchema11Factory");
		
		try {
			isNotPerformed = false; // validation executed
			// SchemaFactory.newInstance checks the system property set above first, so the 1.1
			// language URI resolves to the Xerces factory class.
			SchemaFactory sf = SchemaFactory
					.newInstance("http://www.w3.org/XML/XMLSchema/v1.1");
			sf.setErrorHandler(errorHandler);
			Schema schema = null;

			if (cmd.hasOption("sf")) {
				schema = sf.newSchema(new File(cmd.getOptionValue("sf")));
			} else if (cmd.hasOption("su")) {
				schema = sf.newSchema(new URL(cmd.getOptionValue("su")));
			} else {
				// With no schema option, the JAXP no-argument schema takes its schemas from the
				// locations named in the instance document.
				schema = sf.newSchema();
			}

			SAXSource instance = null;
			// File and URL values take the same path, each becoming the system identifier of the
			// input source.
			if (cmd.hasOption("if")) {
				instance = createInstanceSource(cmd.getOptionValue("if"));
			} else if (cmd.hasOption("iu")) {
				instance = createInstanceSource(cmd.getOptionValue("iu"));
			}

			Validator validator = schema.newValidator();
			validator.setErrorHandler(errorHandler);

			validator.validate(instance);
		} catch (SAXParseException e) {
			
		} catch (Exception e) {
			// A failure such as an unreadable file or a malformed URL makes the report
			// NOT_PERFORMED, even if some messages were already collected.
			isNotPerformed = true;
		}
		
		// A SAXParseException leaves isNotPerformed false, so the report still lists what the
		// handler recorded before parsing stopped.
		return xmlGeneration(isNotPerformed);

	}	

	private static SAXSource createInstanceSource(String systemId) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness lets the validator match elements against the schema's target
		// namespace. The three features stop the reader from fetching external entities or an
		// external DTD.
		spf.setNamespaceAware(true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		XMLReader reader = spf.newSAXParser().getXMLReader();
		return new SAXSource(reader, new InputSource(systemId));
	}

	private static String xmlGeneration(boolean isNotPerformed) {

		String result = Constants.VALIDATION_NOT_PERFORMED_MSG;

		try {
			result = generateXml(errorHandler.getValidationResults(), isNotPerformed);
		} catch (Exception e) {

		}

		return result;
	}
	
	private static String generateXml (Map<String, String> validationResults, boolean isNotPerformed) throws Exception {

		Element DocumentValidXSD = new Element(Constants.VALIDATION_DOC_XSD);

		Element Result = new Element(Constants.VALIDATION_RESULT);

		// A not-performed report holds only the Result element, whatever the map contains.
		if (isNotPerformed) {
			Result.addContent(Constants.VALIDATION_NOT_PERFORMED);
			DocumentValidXSD.addContent(Result);
		} else {
			int errorCount = 0;
			int warningCount = 0;
			
			if (validationResults != null && validationResults.size() > 0) {
	
				// Entries arrive in HashMap iteration order, not by key suffix, so message order
				// in the report need not follow the document.
				for (Map.Entry<String, String> entry : validationResults.entrySet()) {
	
					String messageKey = entry.getKey();
					String messageValue = entry.getValue();
	
					if (messageKey.startsWith(Constants.WARNING)) {
						messageKey = Constants.WARNING;
						warningCount++;
					} else if (messageKey.startsWith(Constants.ERROR) || messageKey.startsWith(Constants.FATAL_ERROR)) {
						messageKey = Constants.ERROR;
						errorCount++;
					}
	
					// The message itself may hold the separator, so only line and column are split off.
					String[] valuesList = messageValue.split(Constants.SEPARATOR, 3);
	
					// For example, "12;;7;;a;;b" gives "12", "7" and "a;;b"; an entry of any other
					// shape adds no message node but has already been counted.
					if (valuesList.length == 3) {
						Element XSDMessageNode = new Element(Constants.XSD_MESSAGE);
	
						Element severityNode = new Element(Constants.SEVERITY);
						severityNode.addContent(messageKey);
						XSDMessageNode.addContent(severityNode);
	
						Element messageNode = new Element(Constants.MESSAGE);
						messageNode.addContent(valuesList[2]);
						XSDMessageNode.addContent(messageNode);
	
						Element columnNumberNode = new Element(Constants.COLUMN_NUMBER);
						columnNumberNode.addContent(valuesList[1]);
						XSDMessageNode.addContent(columnNumberNode);
	
						Element lineNumberNode = new Element(Constants.LINE_NUMBER);
						lineNumberNode.addContent(valuesList[0]);
						XSDMessageNode.addContent(lineNumberNode);
	
						DocumentValidXSD.addContent(XSDMessageNode);
					}
				}
	
				Element errors = new Element(Constants.NUMBER_OF_ERRORS);
				errors.addContent(Integer.toString(errorCount));
				DocumentValidXSD.addContent(errors);
	
				Element warnings = new Element(Constants.NUMBER_OF_WARNINGS);
				warnings.addContent(Integer.toString(warningCount));
				DocumentValidXSD.addContent(warnings);
	
				// Warnings alone still give PASSED, while a single error or fatal error gives
				// FAILED.
				String resultStatus = Constants.VALIDATION_FAILED;
	
				if (0 == errorCount) {
					resultStatus = Constants.VALIDATION_PASSED;
				}
	
				Result.addContent(resultStatus);
				DocumentValidXSD.addContent(Result);
			} else {
				// An empty map means there were no diagnostics, so the report is just PASSED, with
				// no count elements.
				Result.addContent(Constants.VALIDATION_PASSED);
				DocumentValidXSD.addContent(Result);
			}
		}
		
		// Children appear as messages, then nbOfErrors, then nbOfWarnings, with Result last
		// because it is added after the counts.
		return new XMLOutputter(Format.getPrettyFormat()).outputString(DocumentValidXSD);
	}
	
	public static void main(String[] args) {
		
		System.out.print(validate(args));
		
	}

}
