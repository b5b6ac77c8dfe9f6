/*
 * Collects each warning, error and fatal error that a schema factory or validator reports, storing
 * them in a string map instead of stopping on them, so XSDValidation can build its report
 * afterwards. The callbacks never rethrow the exception they receive. The map keeps growing until
 * resetResultParams clears it, so a shared instance has to be reset before each run.
 */
import java.util.HashMap;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ValidationErrorHandler implements ErrorHandler {
	
	// Map: key = messageLevel + "-" + listCount; value = linenumber + ";;" + columnNumber + ";;" + message
	private HashMap<String, String> validationResults = null;
			
	public ValidationErrorHandler() {
		validationResults = new HashMap<String, String>();
	}
	
	public void resetResultParams() {
		
		if (null == validationResults) {
			validationResults = new HashMap<String, String>();
		}
		
		validationResults.clear();
	}
	
	public HashMap<String, String> getValidationResults() {
		return validationResults;
	}
	
	public void error(SAXParseException exception) throws SAXException {
		saveError(Constants.ERROR, exception);
	}
	
	public void fatalError(SAXParseException exception) throws SAXException {
		saveError(Constants.FATAL_ERROR, exception);
	}
	
	public void warning(SAXParseException exception) throws SAXException {
		saveError(Constants.WARNING, exception);
	}
	
	private void saveError(String prefix, SAXParseException exception) throws SAXException {
		
		String message = "N/A";
		
		// The algorithm to get the meaningful error message: null <- message <- localized message <- cause message
		if (exception.getMessage() != null && exception.getMessage().length() > 0)
			message = exception.getMessage();
		else if (exception.getLocalizedMessage() != null && exception.getLocalizedMessage().length() > 0)
			message = exception.getLocalizedMessage();
		else
			message = exception.getCause().getMessage();
		
		// The suffix is the map size before insertion, so keys are unique and number reports in
		// arrival order; for example, a warning then an error give "warning-0" and "error-1".
		String keyString = prefix + "-" + validationResults.size();
		String errorString = exception.getLineNumber() + Constants.SEPARATOR
				+ exception.getColumnNumber() + Constants.SEPARATOR
				+ message;
		
		validationResults.put(keyString, errorString);
	}

}
