/**
 * Holds the strings shared by the validator. The severity values prefix the error handler's map
 * keys, and the report sorts those keys with startsWith against them. The ";;" separator joins
 * line, column and message in each map value. The rest are element names and result values of the
 * XML report.
 */
public final class Constants {
	
	//message level
	public static final String WARNING = "warning";
	
	public static final String FATAL_ERROR = "fatalError";
	
	public static final String ERROR = "error";
	
	//message param
	public static final String SEVERITY = "Severity";
	
	public static final String MESSAGE = "Message";
	
	public static final String COLUMN_NUMBER = "ColumnNumber";
	
	public static final String LINE_NUMBER = "LineNumber";
	
	//message name
	public static final String XSD_MESSAGE = "XSDMessage";
	
	public static final String VALIDATION_PASSED = "PASSED";
	
	public static final String VALIDATION_FAILED = "FAILED";
	
	public static final String VALIDATION_NOT_PERFORMED = "NOT_PERFORMED";
	
	/**
	 * This fallback report has the same content generateXml produces for a not-performed run,
	 * without the pretty-print layout.
	 */
	public static final String VALIDATION_NOT_PERFORMED_MSG = "<DocumentValidXSD><Result>NOT_PERFORMED</Result></DocumentValidXSD>";
	
	public static final String VALIDATION_RESULT = "Result";
	
	public static final String VALIDATION_DOC_XSD = "DocumentValidXSD";
	
	public static final String NUMBER_OF_ERRORS = "nbOfErrors";
	
	public static final String NUMBER_OF_WARNINGS = "nbOfWarnings";
	
	public static final String SEPARATOR = ";;";

}
