/*
 * Provides the enumeration column type for order states: it maps numeric state codes to localized
 * labels, renders them as plain text or linked HTML, and builds the select box and hidden field
 * used to edit them. The static STAT_SHORT table and the VALUE_ORDER array are shared by the
 * methods; STAT_SHORT gives the message key for each code and VALUE_ORDER fixes the order in which
 * states are offered. Editing goes through inputField, which calls input to emit a select named
 * qe_<field>_os, and convertNewValue later reads the submitted code back from that same parameter
 * name. Filtering goes to the parent or to the numeric filter depending on the query text.
 */
package mellevex.types.enumeration;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.tables.Result;
import mellevex.types.number.IMTypeNumber;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Enumeration column type for order states with QS editor
 *
 */
public class IMTypeos extends IMTypeEnum 
{
	/**
	 * Maps each state code string to a message key; it is filled once in the static block and read
	 * by every lookup below.
	 */
	static private Properties STAT_SHORT;	// short form values
	
	/**
	 * Codes ascend with workflow progress, and input and displayField rely on this when they
	 * compare them numerically: below 20 counts as before viewing, and 80 and above gets a report
	 * link.
	 */
	public static final int INTSTATE_ORDERED    = -80;
	public static final int INTSTATE_SCHEDULED  = -40;
	public static final int INTSTATE_CANCELLED  = -35;
	public static final int INTSTATE_CHECKEDIN  = -30;
	public static final int INTSTATE_INPROCESS  = -20;
	public static final int INTSTATE_COMPLETED  = -5;
	public static final int INTSTATE_UNVIEWED   = 0;
	public static final int INTSTATE_CHECKEDOUT = 5;
	public static final int INTSTATE_VIEWED     = 20;
	public static final int INTSTATE_READ       = 50;
	public static final int INTSTATE_DICTATED   = 60;
	public static final int INTSTATE_PRELIMINARY = 80;
	public static final int INTSTATE_FINAL      = 100;
	
	/**
	 * String forms of the integer codes; these are the keys stored in STAT_SHORT and VALUE_ORDER
	 * and must stay equal to the decimal text of the matching integer constants.
	 */
	public static final String STATE_ORDERED    = "-80";
	public static final String STATE_SCHEDULED  = "-40";
	public static final String STATE_CANCELLED  = "-35"; 	
	public static final String STATE_CHECKEDIN  = "-30";
	public static final String STATE_INPROCESS  = "-20";
	public static final String STATE_COMPLETED  = "-5";
	public static final String STATE_UNVIEWED   = "0";
	public static final String STATE_CHECKEDOUT = "5";
	public static final String STATE_VIEWED     = "20";
	public static final String STATE_READ       = "50";
	public static final String STATE_DICTATED   = "60";
	public static final String STATE_PRELIMINARY = "80";
	public static final String STATE_FINAL      = "100";
	
	static 
	{
		STAT_SHORT = new Properties();
		STAT_SHORT.setProperty (STATE_ORDERED, "IMTYPEST_ORDERED");	// Ordered
		STAT_SHORT.setProperty (STATE_SCHEDULED, "IMTYPEST_SCHEDULED");  // Scheduled
		STAT_SHORT.setProperty (STATE_CANCELLED, "IMTYPEOS_CANCELLED"); // Cancelled
		STAT_SHORT.setProperty (STATE_CHECKEDIN, "IMTYPEST_CHECKED_IN");  // Checked in
		STAT_SHORT.setProperty (STATE_INPROCESS, "IMTYPEST_IN_PROCESS");  // In process
		STAT_SHORT.setProperty (STATE_COMPLETED, "IMTYPEST_COMPLETED");  // Completed
		STAT_SHORT.setProperty (STATE_CHECKEDOUT, "IMTYPEOS_CHECKED_OUT");  // check out
		STAT_SHORT.setProperty (STATE_UNVIEWED, "IMTYPEST_UNVIEWED");  // unviewed 
		STAT_SHORT.setProperty (STATE_VIEWED, "IMTYPEST_VIEWED");	// viewed
		STAT_SHORT.setProperty (STATE_READ, "IMTYPEST_READ");  // read
		STAT_SHORT.setProperty (STATE_DICTATED, "IMTYPEST_DICTATED");	// dictated
		STAT_SHORT.setProperty (STATE_PRELIMINARY, "IMTYPEST_PRELIM");	// preliminary
		STAT_SHORT.setProperty (STATE_FINAL, "IMTYPEST_FINAL");	// signed off
	}
	
    /**
     * Order of the select options, ascending by code; input walks it from first to last.
     */
    private static String[] VALUE_ORDER =
    	{ STATE_ORDERED, STATE_SCHEDULED, STATE_CANCELLED, STATE_CHECKEDIN, 
    	  STATE_INPROCESS, STATE_COMPLETED, STATE_UNVIEWED, STATE_CHECKEDOUT, 
    	  STATE_VIEWED, STATE_READ, STATE_DICTATED, STATE_PRELIMINARY, STATE_FINAL };
		
	/** 
	 * Returns enum value - real number from a string which has to be the
	 * resolved name
	 */
	static public String getRealValue (String str)
	{
		// Reverse lookup: it scans every code and compares the English text of its message key
		// with str, returning the first match in the Properties enumeration order, which is hash
		// order rather than VALUE_ORDER. Null or unmatched text gives null.
		if (str == null)
			return null;
		
		Enumeration enm = STAT_SHORT.keys();
		String key;
		String name;
		while (enm.hasMoreElements())
		{
			key = (String) enm.nextElement();
			name = STAT_SHORT.getProperty (key);
			if (name != null)
				if (str.equals (LocalizedMessage.getEnglishMessage (name)))
					return key;
		}
		return null;
	}
	
	static public String getDisplayedValue (String str)
	{
		if (str == null)
			return "";
			
		// Unlike displayText, the code is not trimmed and an unknown code yields an empty string
		// instead of a fallback label.
		String tmp =  STAT_SHORT.getProperty(str);
		if (tmp == null)
			return "";
			
		return LocalizedMessage.getSimpleMessage(tmp);
	}
    
    /**
     * Performs a localized translation and returns viewable text
     */
    public String displayText (String str)
    {
        if (null == str  ||  str.length() == 0)
            return "-";

        // Codes missing from the table fall back to the Ordered label, so for example "7" displays
        // as Ordered.
        return LocalizedMessage.getSimpleMessage (STAT_SHORT.getProperty(str.trim(), "IMTYPEST_ORDERED"));
    }

    /**
     * Performs a localized translation and returns viewable field
     */
    public String displayField (String value, String fieldName, Result result, Properties metaData, IMSession sess)
    {
        // The linked form is used only when row or metadata context exists and the session
        // variable usetabs is exactly "true"; otherwise plain text is returned.
        if ((result != null || metaData != null)
        	 && "true".equals(sess.sessionVariables.getProperty("usetabs")))
        {
            String txt = Helper.htmlEncode(displayText (value));
            // The case link prefers the 0ZID value and falls back to 0LOI only when 0ZID is
            // absent; with no result row SONR stays null and no link is made.
            String SONR = result == null ? null : result.getValue("0ZID");
            if (SONR == null  &&  result != null)
                SONR = result.getValue("0LOI");

            int status;
            try
            {
            	// In this mode a non-numeric value yields "-", even though displayText alone would
            	// have produced a label for it.
            	status = Integer.parseInt (value);
            }
            catch (NumberFormatException nfe)
            {
            	return "-";
            }
            String img = txt;
            if (SONR != null  && ! "".equals(SONR))
            	img = "<A href=\"/cases/index.jsp?qf_SONR=" + Helper.URLEncode(SONR) + "\">" + txt + "</A>";
            	
            // For example, status 80 or 100 gets the extra (R) report link, while 60 does not.
            if (status >= INTSTATE_PRELIMINARY) //Preliminary Status or Final => display "R" link
            {
            	String context =  sess.request.getParameter("cContext"); 
            	String retURL = sess.httpx_host + "/scheduler/orders.jsp";
                // cContext is appended without encoding, and the whole return URL is URL-encoded
                // afterwards as the cBack parameter.
                if (context != null)
            		retURL += "?cContext=" + context;

                // The report link needs 0ZAN from the result row; without it only the case link or
                // plain text is returned.
                String accn = result == null ? null : result.getValue("0ZAN");
            	if (accn != null  && ! "".equals(accn))
            	{
                    img += "<A href=\"/iface/reportview.jsp?ACCN=" + Helper.URLEncode(accn) + 
                    				      "&cBack=" +  Helper.URLEncode(retURL) + 
                                          "\">" + " (R) " + "</A>";
            	}
            }
             
            return img;
        }
        else        
            return displayText (value);
    }



    /**
     * Performs a localized translation and returns an input selection field
     */
    public String input (String fieldName, String selectedKey, 
                         boolean allowEmpty, IMSession sess, Properties metaData)
    throws IOException
    {
        String strValue;
        // Users whose regRights contain 'A' get normal editing.
        boolean normalEdit = (-1 != sess.regRights.indexOf('A'));

        // Net effect: the restricted tech-edit list is used only when the user lacks 'A' and
        // metaData has restricted set to "true"; in every other case normalEdit ends up true.
        if (!normalEdit && metaData != null &&
                    "true".equals(metaData.getProperty("restricted")))
            normalEdit = false;
        else
            normalEdit = true;
        
        // -100 is below every defined code, so an empty or non-numeric selectedKey counts as an
        // early state in the comparisons below.
        int selectedKeyInt = -100;
        try
        {
            selectedKeyInt = Integer.parseInt (selectedKey);
        }
        catch (NumberFormatException nfe)
        {}
        int keyInt;
        
        String inputOS = "<SELECT id=\"qs_" + fieldName + "\" name=\"qe_" + fieldName + "_os\">";
        for (int idx = 0; idx < VALUE_ORDER.length; idx++)
        {
            String key = VALUE_ORDER[idx];
            strValue = LocalizedMessage.getSimpleMessage (STAT_SHORT.getProperty(key));
            if (normalEdit)               // normal edit
            {
            	try
            	{
                	keyInt = Integer.parseInt (key);
            	}
            	catch (NumberFormatException nfe)
            	{
            		keyInt = -100;
            	}
               // Normal edit offers the current state, plus every other state below Viewed except
               // Unviewed when the current state is itself below Viewed and not Unviewed. For
               // example, selected -30 offers -80, -40, -35, -30, -20, -5 and 5; selected 50
               // offers only 50; selected 0 offers only 0.
               if (key.equals(selectedKey)  // present values
               	  || (! STATE_UNVIEWED.equals(selectedKey) && ! STATE_UNVIEWED.equals(key)
                     && keyInt < INTSTATE_VIEWED && selectedKeyInt < INTSTATE_VIEWED))
               {
                    String sel = key.equals (selectedKey) ? " SELECTED" : "";
                    inputOS +=   "  <OPTION value=\"" + key + "\"" + sel + ">" +
                                Helper.htmlEncode (strValue, true) + "\n";
                }
            }
            else		// Tech edit (updating states back and forth
	        {   		// makes sense only for active state
                // Tech edit offers the current state plus only these moves: Ordered for a null
                // state, Checked in to In process or Completed, In process to Completed, and
                // Cancelled back to Ordered.
                if (key.equals(selectedKey)
                	 || (selectedKey == null && STATE_ORDERED.equals(key))
                	 || (STATE_CHECKEDIN.equals(selectedKey) && STATE_INPROCESS.equals(key)) 
                	 || (STATE_CHECKEDIN.equals(selectedKey) && STATE_COMPLETED.equals(key))
                	 || (STATE_INPROCESS.equals(selectedKey) && STATE_COMPLETED.equals(key))
                	 || (STATE_CANCELLED.equals(selectedKey) && STATE_ORDERED.equals(key))
                     ) 
                {
                    String sel = key.equals(selectedKey) ? " SELECTED" : "";
                    inputOS +=   "  <OPTION value=\"" + key + "\"" + sel + ">" +
                                Helper.htmlEncode (strValue, true) + "\n";
                }
            }
        }
        inputOS += "</SELECT>";
    	// Registers the field with page script under the type name selectQS, so registerInput must
    	// exist on the page.
    	inputOS += "<script language=javascript>registerInput(\"" + 
				   fieldName +"\",\"selectQS\");</script>\n";
        return inputOS;
    }
    public String[] enumValues()
    {
        // Returns the shared static array, so callers must not modify it.
        return VALUE_ORDER;
    }

    @Override
    public String filterSQLClauseAND (String fieldName, String value)
    {
        // An empty field name or query yields a bracketed message string rather than SQL.
        if (null == fieldName  ||  fieldName.length() == 0)
            return "[ empty dbName at FilNum ]";
        if (null == value  ||  value.length() == 0)
            return "[ empty query string at FilNum ]";

        // Values containing a colon go to the numeric filter; all others go to the inherited
        // enumeration filter.
        if (value.indexOf(':') == -1)
            return super.filterSQLClauseAND (fieldName, value);
        else
            return IMTypeNumber.filterSQLClauseANDNum (fieldName, value);
    }

    public String convertNewValue (HttpServletRequest req, String name)
        throws IMException
    {
        // Reads the select emitted by input, whose name is qe_<fieldName>_os.
        return req.getParameter("qe_" + name + "_os");
    }

    /**
     * Creates a visual representation of the type in an input field
     * 
     * @return HTML code of output field
     */
    public String inputField
        (   String fieldName,
            String fieldValue,
            Properties containerProps,
            IMBaseFieldManager fieldManager,
            boolean updateJS,
            IMSession sess
        )
    throws IOException
    {
        // In script mode only JavaScript is returned. It expects a form variable f in scope, loops
        // over the options to select the one matching the value, and then assigns the value as
        // well.
        if (updateJS)
        {
            StringBuffer ret = new StringBuffer ();
            ret.append (
                    "for (i = 0 ; i < f.qe_" + fieldName + "_os.options.length; i++)\n" +
                    "{\n" +
                    "  if (f.qe_" + fieldName + "_os.options[i].value == '" + jsConvert (fieldValue) + "')\n" +
                    "    f.qe_" + fieldName + "_os.options[i].selected = true;\n" +
                    "}\n");
            ret.append (
                    "f.qe_" + fieldName + "_os.value='" + jsConvert (fieldValue) + "';\n");
            return ret.toString();
        }
        else
        {
            // EmptyInit suppresses the hidden qo_ field carrying the original value; otherwise
            // that field precedes the select, so the old and new values are both submitted.
            if  (   containerProps != null
                    &&  containerProps.containsKey ("EmptyInit"))
                return input (fieldName, fieldValue, true, sess, containerProps);
            else
            {
            	// the original value is kept in a hidden field
                StringBuffer ret = new StringBuffer ("\n<INPUT type=hidden name='qo_" + fieldName + "' value='");
                                ret.append (Helper.htmlEncode (fieldValue)).append ("'>\n");
                                ret.append (input (fieldName, fieldValue, true, sess, containerProps));
                return ret.toString();
                
            }
        }
    }

    /**
     * Creates a visual representation of the type in an input selection field
     * 
     * @return HTML code of output field
     */
    public String selectField
        (   String fieldName,
            String fieldValue,
            String fieldComparator,
            IMBaseFieldManager fieldManager
        )
    throws IOException
    {
        // No selection widget is produced for this type; the cell gets only a non-breaking space.
        return "&nbsp;";
    }
}
