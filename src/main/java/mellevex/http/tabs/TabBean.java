package mellevex.http.tabs;

import license.LicenseServer;
import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.jsputil.TabToolbox;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tab bar of the registered start pages, and the licence checks behind it.
 */
public class TabBean {

    /**
     * Titles of the tabs to their pages, in title order.
     */
    private final Map<String, String> m_pages = new TreeMap<String, String>(TabToolbox.STARTPAGESMAP);

    /**
     * @param page  page path
     * @return      whether the licence service licenses the page
     */
    public static boolean isPageLicenseEnabled(final String page) {
        return LicenseServer.isPageLicensed(page);
    }

    /**
     * Stores the granted certificate-type flags, decimal, in the session variable "CTFlags".
     * @param is        current session
     * @param required  whether a licence must be granted
     * @throws IMException  when required and nothing is granted
     * @throws IOException  when the licence service can't be reached
     */
    public static void checkLicense(final IMSession is, final boolean required) throws IMException, IOException {
        final int flags = LicenseServer.getGrantedFlags();
        is.sessionVariables.setProperty("CTFlags", String.valueOf(flags));
        if (required && flags == 0) {
            throw new IMException("No licence is granted");
        }
    }

    /**
     * Writes the tab bar, a link for each tab, to the session's writer.
     * @param is                current session
     * @param selectedTabName   message key of the tab marked as selected
     * @throws IOException      when writing fails
     */
    public void writeHeader(final IMSession is, final String selectedTabName) throws IOException {
        is.out.println("<table class=\"tabs\"><tr>");
        for (final Map.Entry<String, String> tab : m_pages.entrySet()) {
            final String key = TabToolbox.STARTPAGESRESOURCEMAP.get(tab.getKey());
            is.out.println("<td" + (key.equals(selectedTabName) ? " class=\"selected\"" : "") + "><a href=\""
                    + Helper.htmlEncode(tab.getValue()) + "\">" + Helper.htmlEncode(LocalizedMessage.getSimpleMessage(key)) + "</a></td>");
        }
        is.out.println("</tr></table>");
    }

    /**
     * Stores this bean in the session under "tabbean" and writes the tab bar with a page title under it.
     * @param is    current session
     * @param t     message key of the selected tab
     * @param p     title of the page, or null
     * @throws IOException  when writing fails
     */
    public void makeTabs(final IMSession is, final String t, final String p) throws IOException {
        is.sessionStuff.put("tabbean", this);
        writeHeader(is, t);
        if (p != null) {
            is.out.println("<h2>" + Helper.htmlEncode(p) + "</h2>");
        }
    }
}
