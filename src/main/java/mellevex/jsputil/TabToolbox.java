package mellevex.jsputil;

import mellevex.exception.IMAcknowledgeException;
import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;
import mellevex.util.Syslog;
import mellevex.util.UserPreferences;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspWriter;

/**
 * A wide variety of menu and page selection related functions may be found
 * here. Both displaying and finding out about the menus may be found here.
 *
 * Also found here: license checking for IDs.
 *
 * @see mellevex.http.tabs.TabBean
 */
public class TabToolbox {

    /**
     * Maps the English start page titles to their page paths.
     */
    public final static Map<String, String> STARTPAGESMAP = new HashMap<String, String>();
    /**
     * Maps the English start page titles to their resource keys.
     */
    public final static Map<String, String> STARTPAGESRESOURCEMAP = new HashMap<String, String>();

    /**
     * Debugging switch for this class.
     */
    protected final static boolean DEBUG = false;

    /**
     * Logger for this class.
     */
    protected static Syslog m_logger;

    /**
     * Registers a start page only when its license is enabled, keyed by the English title. A page
     * whose resource has no English title is logged and left out of both maps. A repeated title
     * overwrites the earlier entry.
     */
    private static void addPage(final String resource, final String page) {
        if (TabBean.isPageLicenseEnabled(page)) {
            final String title = LocalizedMessage.getEnglishMessage(resource);
            if (title == null) {
                Helper.ERRORLOG("Title is null for resource:" + resource + " ,page:" + page);
            } else {
                STARTPAGESMAP.put(title, page);
                STARTPAGESRESOURCEMAP.put(title, resource);
            }
        }
    }

    static {
        // Runs once when the class loads. The maps are filled before any user lookup, so a page
        // left out here can never become a default page.
        addPage("tabMain", "/index.jsp");
        addPage("tabInfo", "/info/contact_us" + IMEnv.getCompTypePrefix() + ".jsp");
        // Under LDAP the preferences page is never registered, so it cannot be chosen as a start
        // page.
        if (!LdapToolbox.isLdap) {
            addPage("tabPreferences", "/pref/userinfo.jsp");
        }
        addPage("tabWorkList", "/cases/index.jsp");
        addPage("tabScheduling", "/scheduler/index.jsp");
        // The admin entry points to a different page depending on LDAP, but both paths use the
        // same title.
        addPage("tabAdmin", "/imadmin/" + (LdapToolbox.isLdap ? "dicomsrv" : "users") + ".jsp");
        addPage("tabArchive", "/archive/index.jsp");
        addPage("tabReports", "/billing/index.jsp");
        m_logger = new Syslog("TabToolbox:", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    }

    /**
     * Returns the current default start page for the user represented by the <code>userid</code> parameter.
     * @param userid		the user in question
     * @return				Title of the default start page for this user
     */
    public static String getDefaultPage(final String userid) {
        String dp = null;
        final UserPreferences up = new UserPreferences(userid);
        up.load();
        try {
            dp = up.getPreference("default_page");
        } catch (final Throwable e) {
            Helper.ERRORLOG("TabToolbox.getDefaultPage", Helper.toString(e));
        }
        // Falls back to the configured default when the preference is missing, could not be read,
        // or names a page not registered, for example one whose license is disabled.
        final String defaultPage = (dp != null && STARTPAGESMAP.containsKey(dp)) ? dp : UserPreferences.getDefaultValue("default_page");
        return defaultPage;
    }

    /**
     * Returns the current default start page path for the user represented by the <code>userid</code> parameter.
     * @param userid		the user in question
     * @return				Path of the default page URL for this user
     */
    public static String getDefaultPageURL(final String userid) {
        final String v = getDefaultPage(userid);
        // Returns null if the title has no entry, including when the configured default itself was
        // not registered.
        return STARTPAGESMAP.get(v);
    }

    /**
     * Sets the default page for a user
     * @param userid		user in question
     * @param value			title of the default page to set
     */
    public static void setDefaultPage(final String userid, final String value) {
        final UserPreferences up = new UserPreferences(userid);
        up.load();
        // A null or unregistered title is never stored. The preference is reset to the default
        // instead of keeping the old value.
        if (value != null && STARTPAGESMAP.containsKey(value)) {
            up.setPreference("default_page", value);
        } else {
            Helper.DEBUG("TabToolbox.setDefaultPage", "Invalid page: " + value);
            up.setPreference("default_page", UserPreferences.getDefaultValue("default_page"));
        }
        up.save();
    }

    /**
     * Debug output hook; currently does nothing.
     * @param txt debug text
     */
    protected static void DEBUG(final String txt) {
    }

    public static void checkLicense(final IMSession is) throws IMException, IOException {
        TabBean.checkLicense(is, false);
    }

    /**
     * Checks the current license situation and compares it with the types of
     * certificates generated. Returns whether the feature denoted by the
     * <code>type</code> token is available wit the current license(s).
     *
     * @param is    current session
     * @param type  feature type to check
     * @return      true if the feature is available, false otherwise.
     */
    public static boolean hasLicense(final IMSession is, final int type) throws IMException, IOException {
        checkLicense(is);
        // Expects CTFlags to hold a decimal integer once checkLicense returns. A missing or
        // non-numeric value throws NumberFormatException.
        final int certyTypes = Integer.parseInt(is.sessionVariables.getProperty("CTFlags"));
        // True when any bit is shared: flags 6 (binary 110) with type 2 gives 2, so true; with
        // type 1 it gives 0, so false.
        return (certyTypes & type) > 0;
    }

    /**
     * Stores the status of the installed certificate in the session variable "CT". If the flag file is missing,
     * stale or unreadable, "err" is stored. Otherwise the value is prefixed with "ok", "we", "gp" or "over"
     * depending on the days read from the flag file.
     * @param  is       current session
     */
    public static void ct(final IMSession is) {
        final String filename = IMEnvBase.getEnv("CT_FLAG_FILE");
        final String gd = IMEnvBase.getEnv("CERTIFICATE_GRACE_OVER");
        final String sw = IMEnvBase.getEnv("CERTIFICATE_START_WARNING");
        // default grace period days
        int gp = 5;
        // default days before expiration to start warning
        int resetDayTime = 5;
        // An unset or non-numeric variable keeps the default of 5. The same applies to the warning
        // days below.
        try {
            gp = Integer.parseInt(gd);
        } catch (final Throwable t) {
            // NOP
        }
        try {
            resetDayTime = Integer.parseInt(sw);
        } catch (final Throwable t) {
            // NOP
        }
        // With the default of 5 this is -5, the lowest negative day count that still gives a
        // warning.
        final int offsetSW = -resetDayTime;

        // Without CT_FLAG_FILE the feature is treated as unsupported and "-0" is stored.
        if (filename != null) {
            final File f = new File(filename);
            if (!f.exists()) {
                is.sessionVariables.setProperty("CT", "err");
                return;
            }
            final long ts = f.lastModified();
            // if no touch for 3 days - bad
            if (System.currentTimeMillis() - ts > 259200000L) {
                is.sessionVariables.setProperty("CT", "err");
                return;
            }
            final String s = Helper.readTextFile(filename);
            // The file must begin with the 4-character marker "-ct-". The day count follows it.
            if (s == null || !s.startsWith("-ct-")) {
                is.sessionVariables.setProperty("CT", "err");
                return;
            }
            final String sval = s.substring(4);
            // Text of blanks only passes this check but fails to parse below, which also stores
            // "err".
            if ("".equals(sval)) {
                is.sessionVariables.setProperty("CT", "err");
                return;
            }
            try {
                final int daysToGo = Integer.parseInt(sval.trim());
                // With defaults of 5 and 5: "-3" gives "we-3", "2" gives "gp2", "9" gives "over9",
                // while "0" and "-10" give "ok0" and "ok-10".
                if (daysToGo >= offsetSW && daysToGo != 0) {
                    if (daysToGo < 0) {
                        is.sessionVariables.setProperty("CT", "we" + sval.trim());
                    } else if (daysToGo <= gp) {
                        is.sessionVariables.setProperty("CT", "gp" + sval.trim());
                    } else {
                        // Uses the parsed number rather than the text, so "+9" yields "over9"
                        // while the other branches keep the sign as written.
                        is.sessionVariables.setProperty("CT", "over" + String.valueOf(daysToGo));
                    }
                } else {
                    is.sessionVariables.setProperty("CT", "ok" + sval.trim());
                }
            } catch (final Throwable e) {
                is.sessionVariables.setProperty("CT", "err");
            }
        } else {
            // not supported feature
            is.sessionVariables.setProperty("CT", "-0");
        }
    }

    /**
     * Writes the popup script include and the favicon link.
     * @param writer jsp writer to write to
     * @throws IOException in case something goes wrong
     */
    public static void writeIMpopup(final JspWriter writer) throws IOException {
        // The script include goes to the JspWriter directly and the favicon link through this
        // wrapper, in that order.
        final PrintWriter out = new PrintWriter(writer);
        JSHelper.printJsInclude(writer, "/cases/js/imPopup.js");
        out.println("\n<link rel=\"shortcut icon\" href=\"/favicon.ico\" type=\"image/x-icon\">");
    }

    /**
     * Calls the session TabBean's <code>writeHeader(is, selectedTabName)</code> method.
     *
     * @param is            current session
     * @throws Exception    different exceptions can be thrown, depending on where exceptions occur, they may pass right through.
     * @see mellevex.http.tabs.TabBean#writeHeader(IMSession, String)
     */
    public static void writeHeader(final IMSession is, final String selectedTabName) throws Exception {
        // Requires a TabBean stored under "tabbean". If none is stored, the next line throws
        // NullPointerException.
        final TabBean tb = (TabBean) is.sessionStuff.get("tabbean");
        tb.writeHeader(is, selectedTabName);
    }

    /**
     * Makes tabs and menus using a given TabBean. Throws an acknowledge exception first if one is needed,
     * then redirects the call to makeTabs on the TabBean.
     * @param is            current session
     * @param bean          a configured TabBean which will be used
     * @param t             free argument for the makeTabs call
     * @param p             free argument for the makeTabs call
     * @throws Exception    different exceptions can be thrown, depending on where exceptions occur, they may pass right through.
     * @see mellevex.http.tabs.TabBean#makeTabs(IMSession, String, String)
     */
    public static void makeTabs(final IMSession is, final TabBean bean, final String t,
            final String p) throws Exception {

        // Checked before makeTabs, so an exception thrown here leaves no tab output written.
        IMAcknowledgeException.throwIfNeeded(is, t);

        bean.makeTabs(is, t, p);
    }
}
