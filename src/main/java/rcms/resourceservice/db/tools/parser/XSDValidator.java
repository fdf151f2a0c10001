package rcms.resourceservice.db.tools.parser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDException;
import oracle.xml.parser.v2.DOMParser;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Validates an xml configuration document against the RS3 configuration schema.
 */
public class XSDValidator {

    ////////////////////////////
    // FIELDS - Private
    ////////////////////////////

    /**
     * Logger
     */
    private static Logger logger = Logger.getRootLogger();

    /**
     * the configuration xsd file, looked up in the class path
     */
    private static final String XSD_FILE =
            "rs3Configuration.xsd";

    /**
     * the last error message
     */
    private String errorMessage = "";

    /**
     * check the validation of an xml document with the xsd schema
     *
     * @param pathToXmlFile the path to the document to be validated
     * @return true if document is valid with the schemea otherwise false
     */
    public boolean validateXML(String pathToXmlFile) {
        InputStream xml = null;
        try {

            // parser
            DOMParser domParser = new DOMParser();

            //set parser to be schema aware (schema validation mode)
            domParser.setValidationMode(DOMParser.SCHEMA_VALIDATION);

            // get schema to validate
            XSDBuilder builder = new XSDBuilder();
            // create an InputStream with the XML to be validated
            xml =
                    this.getClass().getResourceAsStream(pathToXmlFile);
            // Class.getResourceAsStream resolves a relative path against this package; only when
            // that fails is the path opened as a file.
            if (xml == null) {
                try {
                    // not found in classpath, try for a regular file
                    xml = new FileInputStream(pathToXmlFile);
                }
                catch (FileNotFoundException fnfe) {
                    // report error
                    errorMessage = fnfe.getMessage();
                    logger.error(
                            "Problem in validXMLWithDOM : xml file not found ",
                            fnfe);
                    return false;
                }
            }

            // The schema is resolved through the class loader by its full package path, so the xsd
            // must be packaged next to this class.
            URL url = this.getClass().getClassLoader().getResource(
                    "rcms/resourceservice/db/tools/parser/" + XSD_FILE);

            XMLSchema schemadoc = builder.build(url);

            domParser.setXMLSchema(schemadoc);

            //Set error handler
            Validator handler = new Validator();
            domParser.setErrorHandler(handler);

            //Parse the document
            domParser.parse(xml);

            // Parsing errors do not throw; the handler records them, so this flag decides the
            // result.
            if (!handler.validationError) {
                return true;
            }
            else {
                logger.error(
                        "Problem in validateXML : XML Document has Error:" +
                        handler.validationError + " " +
                        handler.saxParseException
                        .getMessage());
                // Only the most recently reported parse error is kept, so earlier errors in the
                // same document are not reported.
                errorMessage = handler.saxParseException.getMessage();
                return false;
            }

        }
        catch (IOException ioe) {
            errorMessage = ioe.getMessage();
            logger.error("Problem in validateXML : IOException " +
                         ioe.getMessage());
        }
        catch (SAXException e) {
            errorMessage = e.getMessage();
            logger.error("Problem in validateXML : SAXException " +
                         e.getMessage());
        }
        catch (XSDException e) {
            errorMessage = e.getMessage();
            logger.error("Problem in validateXML : XSDException " +
                         e.getMessage());
        }
        finally {
            try {
                if (xml != null) {
                    xml.close();
                }
            }
            catch (IOException ioe) {
                logger.warn("Can not close the file " + pathToXmlFile, ioe);
            }
        }
        // Reached only after one of the caught exceptions. A successful call leaves errorMessage
        // as it was.
        return false;

    }

    /**
     * return the last error message
     *
     * @return the last error message
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }


    /**
     * the Validator class is an extension of the DefaultHandler
     * and is responsible for handling exceptions coming from
     * the parser when parsing the xml document.
     * Used in the validation of xml document
     */
    private class Validator
            extends DefaultHandler {
        //Indication of failed validation
        public boolean validationError = false;

        //Exception object from parser when exception occurs
        public SAXParseException saxParseException = null;

        /**
         * Records the error without throwing, so that the parser keeps going; each later error
         * replaces the stored exception.
         */
        public void error(SAXParseException exception) throws SAXException {
            validationError = true;
            saxParseException = exception;
        }

        public void fatalError(SAXParseException exception) throws SAXException {

            validationError = true;
            saxParseException = exception;
        }

        /**
         * Warnings are ignored and never make a document invalid.
         */
        public void warning(SAXParseException exception) throws SAXException {
        }
    }

}
