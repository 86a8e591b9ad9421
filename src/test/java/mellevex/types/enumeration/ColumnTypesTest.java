/*
 * Checks IMTypeos, the order state column type, and IMTypest, the study state column type. It
 * covers converting between codes and display texts, links built from a result row, select and
 * radio inputs and their restricted options, SQL filter clauses, and the embed tag of
 * EmbedUploadTopCell. order() produces the result rows and options() extracts the offered values
 * from a select.
 */
package mellevex.types.enumeration;

import static mellevex.TestSupport.output;
import static mellevex.TestSupport.request;
import static mellevex.TestSupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.tables.EmbedUploadTopCell;
import mellevex.tables.Result;

import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ColumnTypesTest {

    private final IMTypeos m_os = new IMTypeos();
    private final IMTypest m_st = new IMTypest();

    /** A one-row result with the case ids and accession of an order. */
    private static Result order(final String zid, final String loi, final String accession) throws Exception {
        // Casting three bound parameters gives a one-row result with no table. Quoted aliases keep
        // the names 0ZID, 0LOI and 0ZAN exactly, leading digit included.
        try (PreparedStatement stmt = IMEnv.getDB().prepareStatement(
                "SELECT CAST(? AS VARCHAR) AS \"0ZID\", CAST(? AS VARCHAR) AS \"0LOI\", CAST(? AS VARCHAR) AS \"0ZAN\"")) {
            stmt.setString(1, zid);
            stmt.setString(2, loi);
            stmt.setString(3, accession);
            final Result result = new Result(stmt.executeQuery());
            // Moves onto the single row so displayField can read its columns.
            result.next();
            return result;
        }
    }

    /** The option values of a select, in order. */
    private static String options(final String select) {
        final StringBuilder values = new StringBuilder();
        // Matches only the upper-case OPTION tags that the column types write.
        final Matcher m = Pattern.compile("<OPTION value=\"([^\"]*)\"").matcher(select);
        while (m.find()) {
            values.append(values.length() == 0 ? "" : ",").append(m.group(1));
        }
        return values.toString();
    }

    @Test
    public void orderStateDisplay() throws Exception {
        // An empty value shows "-", the unknown 999 shows "Ordered", and " 20 " is trimmed to
        // "Viewed".
        assertEquals("-", m_os.displayText(""));
        assertEquals("Ordered", m_os.displayText("999"));
        assertEquals("Viewed", m_os.displayText(" 20 "));
        assertEquals("20", IMTypeos.getRealValue("Viewed"));
        assertEquals("Checked out", IMTypeos.getDisplayedValue("5"));

        final IMSession is = session("cContext", "c1");
        assertEquals("Viewed", m_os.displayField("20", "OS", order("Z1", "L1", "A1"), null, is));
        // Only with usetabs does the text become a link to cases, using 0ZID.
        is.sessionVariables.setProperty("usetabs", "true");
        assertEquals("<A href=\"/cases/index.jsp?qf_SONR=Z1\">Viewed</A>", m_os.displayField("20", "OS", order("Z1", "L1", "A1"), null, is));
        assertEquals("<A href=\"/cases/index.jsp?qf_SONR=L+1\">Preliminary</A>"
                + "<A href=\"/iface/reportview.jsp?ACCN=A1&cBack=http%3A%2F%2Fhost%3A8080%2Fscheduler%2Forders.jsp%3FcContext%3Dc1\"> (R) </A>",
                m_os.displayField("80", "OS", order(null, "L 1", "A1"), null, is));
        // An unknown code shows "-" even with a row. Without a row, plain text is returned.
        assertEquals("-", m_os.displayField("x", "OS", order("Z1", null, null), null, is));
        assertEquals("Preliminary", m_os.displayField("80", "OS", null, new Properties(), is));
    }

    @Test
    public void orderStateEditing() throws Exception {
        final IMSession admin = session("qe_OS_os", "50");
        admin.regRights = "A";
        // Without restrictions, the full list -80 … 5 is offered for -30, for both users. With the
        // request's qe_OS_os at 50 and the current value 50, only 50 is offered.
        assertEquals("-80,-40,-35,-30,-20,-5,5", options(m_os.input("OS", "-30", true, admin, null)));
        assertEquals("50", options(m_os.input("OS", "50", true, admin, null)));

        final IMSession tech = session();
        final Properties restricted = new Properties();
        restricted.setProperty("restricted", "true");
        // With "restricted", the choices depend on the current value: -30 offers -30, -20 and -5,
        // -35 offers -80 and -35, and null offers only -80.
        assertEquals("-30,-20,-5", options(m_os.input("OS", "-30", true, tech, restricted)));
        assertEquals("-80,-35", options(m_os.input("OS", "-35", true, tech, restricted)));
        assertEquals("-80", options(m_os.input("OS", null, true, tech, restricted)));
        assertEquals("-80,-40,-35,-30,-20,-5,5", options(m_os.input("OS", "-30", true, tech, null)));

        // The hidden qo_OS keeps the original value and is left out when EmptyInit is set. The
        // final true appends a script setting the select, with the apostrophe escaped.
        assertTrue(m_os.inputField("OS", "20", null, null, false, admin).startsWith("\n<INPUT type=hidden name='qo_OS' value='20'>\n<SELECT id=\"qs_OS\" name=\"qe_OS_os\">"));
        final Properties empty = new Properties();
        empty.setProperty("EmptyInit", "");
        assertFalse(m_os.inputField("OS", "20", empty, null, false, admin).contains("qo_OS"));
        assertTrue(m_os.inputField("OS", "it's", null, null, true, admin).endsWith("f.qe_OS_os.value='it\\'s';\n"));
        assertEquals("50", m_os.convertNewValue(admin.request, "OS"));
    }

    @Test
    public void orderStateFiltering() {
        // A list is trimmed, unknown entries such as "x'" are dropped, and the rest is quoted into
        // IN.
        assertEquals(" AND OS IN ('20','80')", m_os.filterSQLClauseAND("OS", "20, 80,x'"));
        // Errors come back as bracketed text in place of a clause, not as exceptions. A range may
        // have no lower bound.
        assertEquals("[ no known value at FilEnum ]", m_os.filterSQLClauseAND("OS", "1 OR 1=1"));
        assertEquals(" AND OS >= 10 AND OS <= 80", m_os.filterSQLClauseAND("OS", "10:80"));
        assertEquals(" AND OS <= 80", m_os.filterSQLClauseAND("OS", ":80"));
        assertEquals("[ not a number at FilNum ]", m_os.filterSQLClauseAND("OS", "10:8;0"));
        assertEquals("[ empty dbName at FilNum ]", m_os.filterSQLClauseAND("", "20"));
        assertEquals("[ empty query string at FilNum ]", m_os.filterSQLClauseAND("OS", null));
    }

    @Test
    public void studyStateDisplayAndEditing() throws Exception {
        final String all = m_st.input("ST", IMTypest.INPUT_ALL, "50");
        assertTrue(all.contains("<INPUT TYPE=RADIO NAME=\"ST\" VALUE=\"20\">"));
        assertTrue(all.contains("<INPUT TYPE=RADIO NAME=\"ST\" VALUE=\"50\" CHECKED>"));
        assertFalse(all.contains("VALUE=\"-5\""));

        // In forward mode, state 20, below the current 50, shows as disabled text instead of a
        // radio button, while 50 and 100 stay selectable.
        final String forward = m_st.input("ST", IMTypest.INPUT_FORWARD, "50");
        assertTrue(forward.contains("<span class=FontDisabled>Viewed</span>"));
        assertFalse(forward.contains("VALUE=\"20\""));
        assertTrue(forward.contains("VALUE=\"50\" CHECKED>"));
        assertTrue(forward.contains("VALUE=\"100\">"));

        final String select = m_st.input("ST", "20", false, session(), null);
        assertTrue(select.startsWith("<SELECT name=\"ST_st\">"));
        assertTrue(select.contains("<OPTION value=\"20\" SELECTED>Viewed"));
        assertEquals("Unviewed", m_st.displayText("7"));
        // The select is named field plus "_st", which is where convertNewValue reads from.
        assertEquals("60", m_st.convertNewValue(request("ST_st", "60"), "ST"));
        // The tag goes in parentheses with VR IS and a quoted value. The second argument does not
        // appear in the output.
        assertEquals("-t \"(0008,1234)\" -r IS -v \"50\"\n", m_st.createModFileTag("0008,1234", "1", "50"));
    }

    @Test
    public void uploadCellCarriesHostSessionAndRedirect() throws Exception {
        final IMSession is = session();
        // The extra parameters go into the redirect URL HTML-escaped, so & becomes &amp; and "
        // becomes &quot;. The host and port come from the request.
        new EmbedUploadTopCell(null, "&cFolder=a\"b").printContent(is);
        final String out = output(is);
        assertTrue(out.contains(" ARCHIVE = \"http://host:8080/applets/epapplets.jar\""));
        assertTrue(out.contains(" redirecturl =\"http://host:8080/archive/dicomdir.jsp?cMode=Client&amp;cFolder=a&quot;b\""));
        assertTrue(out.contains(" sessionid = \"sid1\" ></embed>"));
    }
}
