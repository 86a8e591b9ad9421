/*
 * Provides the enumeration column type for study states, mapping numeric codes to localized labels
 * and producing radio-button and select inputs for them. The static STAT_SHORT table and the
 * VALUE_ORDER array are shared by the methods. The radio input walks VALUE_ORDER starting at index
 * FIRST_WITH_IMAGES, while the select input walks all of it. Submitted values come back through
 * convertNewValue, which routes the st parameter through convertInput, and createModFileTag
 * formats a new value as a tag-modification line.
 */
package mellevex.types.enumeration;

import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Enumeration column type for study states
 */
public class IMTypest extends IMTypeEnum
{
    static private Properties STAT_LONG;	// long form keyed by full internal codes
    /**
     * Maps every code from -80 to 100 to its message key; displayText and both input methods look
     * labels up here.
     */
    static private Properties STAT_SHORT;	// short form keyed by full internal codes
    
    static
    {
		STAT_LONG = new Properties();
		STAT_LONG.setProperty ("100", "IMTYPEST_READ_AND_SIGNED_OFF_R");
		STAT_LONG.setProperty ("80", "IMTYPEST_TRANSCRIBED_D");
		STAT_LONG.setProperty ("60", "IMTYPEST_DICTATED_NOT_TRANSCRIBED");
		STAT_LONG.setProperty ("50", "IMTYPEST_READ_NOT_DICTATED");
		STAT_LONG.setProperty ("20", "IMTYPEST_VIEWED_V");
		STAT_LONG.setProperty ("0", "IMTYPEST_NOT_VIEWED");

		STAT_SHORT = new Properties();
		STAT_SHORT.setProperty ("100", "IMTYPEST_FINAL");	// signed off
		STAT_SHORT.setProperty ("80", "IMTYPEST_PRELIM");	// transcribed
		STAT_SHORT.setProperty ("60", "IMTYPEST_DICTATED");	// dictated
		STAT_SHORT.setProperty ("50", "IMTYPEST_READ");	// read
		STAT_SHORT.setProperty ("20", "IMTYPEST_VIEWED");	// viewed
		STAT_SHORT.setProperty ("0", "IMTYPEST_UNVIEWED");	// not viewed
		STAT_SHORT.setProperty ("-5", "IMTYPEST_COMPLETED");
		STAT_SHORT.setProperty ("-20", "IMTYPEST_IN_PROCESS");
		STAT_SHORT.setProperty ("-30", "IMTYPEST_CHECKED_IN");
		STAT_SHORT.setProperty ("-40", "IMTYPEST_SCHEDULED");
		STAT_SHORT.setProperty ("-80", "IMTYPEST_ORDERED");
    }

    /**
     * Modes for the radio input: INPUT_ALL makes every listed state selectable, while any other
     * char keeps states before the current one disabled.
     */
    public static final char INPUT_FORWARD = 'f';
    public static final char INPUT_ALL     = 'a';

    // Ordered, Scheduled, Checked in, In process, Completed excluded for normal display
    private static String[] VALUE_ORDER =
        { "-80", "-40", "-30", "-20", "-5",
         "0", "20", "50", "60", "80", "100" };
         
    /**
     * Must equal VALUE_ORDER from index FIRST_WITH_IMAGES onward; both lists run from "0" to
     * "100".
     */
    private static String[] IMAGE_VALUE_ORDER
        =   { "0", "20", "50", "60", "80", "100" };
    /**
     * Index of "0" in VALUE_ORDER, so the radio input skips the five states before viewing.
     */
    private static int FIRST_WITH_IMAGES = 5;

    /**
     * Returns the states which have images
     */
    public String[] enumImageValues()
    {
        // Returns the shared static array, so callers must not modify it.
        return IMAGE_VALUE_ORDER;
    }
    
    /**
     * Performs a localized translation and returns viewable text
     */
    public String displayText (String str)
    {
        // Empty input returns a literal English word rather than a localized label; unknown codes
        // fall back to the Unviewed message.
        if (null == str  ||  str.length() == 0)
            return "Unviewed";

        return LocalizedMessage.getSimpleMessage (STAT_SHORT.getProperty(str.trim(), "IMTYPEST_UNVIEWED"));
    }

//-----------------------------------------------------------------//

    public String input (String fieldName, char mode, String selectedKey)
    {
        String strValue;
        StringBuffer ret = new StringBuffer
                (
                "    <TABLE border=0>\n"
                +    "      "
                );
        // In non-ALL mode this flips once the current state is reached. Later states then get
        // enabled radio buttons, and earlier ones are printed as disabled text with no button. For
        // example, selecting 50 disables 0 and 20, checks 50 and enables 60, 80 and 100; a key not
        // in the list leaves every row disabled.
        boolean selected = false;
        String  input = "          <INPUT TYPE=RADIO NAME=\"" + Helper.htmlEncode (fieldName) + "\" VALUE=\"";

        // selectedKey must be non-null, since equals is called on it for each state.
        for (int idx = FIRST_WITH_IMAGES; idx < VALUE_ORDER.length; idx++)
        {
            ret.append (
                        "<TR><TD>\n"
                        );

            String key = VALUE_ORDER[idx];
            strValue = Helper.htmlEncode (LocalizedMessage.getSimpleMessage ( STAT_SHORT.getProperty(key)));

            if (mode == INPUT_ALL)
            {
                ret.append (input).append (key);
                if (selectedKey.equals (key))
                    ret.append ("\" CHECKED>");
                else
                    ret.append ("\">");
                ret.append (
                        "\n        </TD><TD>\n"
                        +   "          "
                        ).append (strValue);
            }
            else
            if (selected)   // all following fields
            {
                ret.append (input).append (key).append (
                            "\">\n"
                            +   "       </TD><TD>\n"
                            +   "          "
                            ).append (strValue);
            }
            else
            if (selectedKey.equals (key))   // first selectable field
            {
                selected = true;
                ret.append (input).append (key).append (
                    "\" CHECKED>\n"
                    +        "       </TD><TD>\n"
                    +        "          "
                    ).append (strValue);
            }
            else
            {
                // Rows before the current state carry no input element, so nothing is submitted
                // for them.
                ret.append (
                        "\n"
                        +   "       </TD><TD>\n"
                        +   "          <span class=FontDisabled>"
                        ).append (strValue).append (
                            "</span>"
                            );
            }
            ret.append (
                    "\n      </TD></TR>"
                    );
        }
        ret.append (
                "\n    </TABLE>"
                );
        return ret.toString();
    }

    /**
     * Performs a localized translation and returns an input selection field
     */
    public String input (String fieldName, String selectedKey, 
                         boolean allowEmpty, IMSession sess, Properties metaData)
    throws IOException
    {
        String strValue;
        // The select is named fieldName plus _st and offers every state in VALUE_ORDER;
        // selectedKey must be non-null because equals is called on it.
        String inputOS = "<SELECT name=\"" + fieldName + "_st\">";
        for (int idx = 0; idx < VALUE_ORDER.length; idx++)
        {
            String key = VALUE_ORDER[idx];
            
            strValue = LocalizedMessage.getSimpleMessage (STAT_SHORT .getProperty(key));
            String sel = selectedKey.equals (key) ? " SELECTED" : "";
            inputOS +=   "  <OPTION value=\"" + key + "\"" + sel + ">" +
                            Helper.htmlEncode (strValue, true) + "\n";
        }
        inputOS += "</SELECT>";

        return inputOS;
    }

    /**
     * Converts a new property set into an argument string
     *
     * @param prop     A list of name/value pairs of field names and values
     * @return A fully converted string value
     */
    public String convertInput (Properties prop)
    {
        // Concatenates the values in propertyNames order with no separator, so with several
        // entries the caller does not control their order.
        StringBuffer ret = new StringBuffer();
        Enumeration enm = prop.propertyNames();
        while (enm.hasMoreElements())
            ret.append (prop.getProperty ((String) enm.nextElement ()));
        return ret.toString();
    }

    /**
     * A utility to create a visual modifying section of this field from a
     * formular submit of a 'modify' edit
     */
    public String convertNewValue (HttpServletRequest req, String name)
    {
        Properties prop = new Properties();
        // Only the st entry is set, so the result is just the value getParameterValue returns for
        // name and st.
        prop.setProperty ("st", getParameterValue (req, name, "st"));
        return convertInput (prop);
    }


    protected String createModFileTag (String obTag, String obPos, String newValue)
    {
        if (obTag == null  ||  newValue == null)
            return "";

        // For example, tag X and value 50 give -t "(X)" -r IS -v "50" followed by a newline; a
        // null tag or value yields an empty string.
        return "-t \"(" + obTag + ")\""
            + " -r IS"
            + " -v \"" + newValue + "\"\n";
    }

    public String[] enumValues()
    {
        // Returns the shared static array, so callers must not modify it.
        return VALUE_ORDER;
    }
}
