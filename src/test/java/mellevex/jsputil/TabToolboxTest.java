/*
 * Checks TabToolbox's page registry, the stored default page, the licence and certificate flags in
 * session variables, and the HTML it writes for the popup script and the tab bar. Before each
 * test, two pages are registered in TabToolbox's static maps: Main at /index.jsp and Archive at
 * /archive/index.jsp. USERS_DATA is also pointed at a fresh temporary folder. After each test, the
 * maps are emptied and the system properties cleared. Sessions come from TestSupport, whose writer
 * keeps everything printed so that assertions can search the page text.
 */
package mellevex.jsputil;

import static mellevex.TestSupport.output;
import static mellevex.TestSupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import mellevex.exception.IMAcknowledgeException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TabToolboxTest {

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    @Before
    public void registerPages() {
        // The licence stand-in registers no page; the tests register their own.
        TabToolbox.STARTPAGESMAP.put("Main", "/index.jsp");
        TabToolbox.STARTPAGESRESOURCEMAP.put("Main", "tabMain");
        TabToolbox.STARTPAGESMAP.put("Archive", "/archive/index.jsp");
        TabToolbox.STARTPAGESRESOURCEMAP.put("Archive", "tabArchive");
        // setDefaultPage stores under USERS_DATA, so "bob" gets <temporary
        // root>/bob/preferences.cfg and nothing is written outside the folder.
        System.setProperty("USERS_DATA", m_tmp.getRoot().getPath());
    }

    @After
    public void unregisterPages() {
        // The maps are static and shared by every test, so a page added or removed in one test
        // would otherwise still be there in the next.
        TabToolbox.STARTPAGESMAP.clear();
        TabToolbox.STARTPAGESRESOURCEMAP.clear();
        System.clearProperty("USERS_DATA");
        System.clearProperty("CT_FLAG_FILE");
    }

    @Test
    public void defaultPageIsStoredAndFallsBackToTheDefault() throws Exception {
        // The first check reads the stored file directly, so it proves the page is saved on disk
        // and not only held in memory.
        TabToolbox.setDefaultPage("bob", "Main");
        assertTrue(Helper.readTextFile(m_tmp.getRoot() + "/bob/preferences.cfg").contains("default_page=Main"));
        assertEquals("Main", TabToolbox.getDefaultPage("bob"));
        assertEquals("/index.jsp", TabToolbox.getDefaultPageURL("bob"));

        // "Nowhere" is not in STARTPAGESMAP, so reading it back falls to "Work List"; storing null
        // does the same, and then no URL is returned.
        TabToolbox.setDefaultPage("bob", "Nowhere");
        assertEquals("Work List", TabToolbox.getDefaultPage("bob"));
        TabToolbox.setDefaultPage("bob", "Main");
        TabToolbox.setDefaultPage("bob", null);
        assertEquals("Work List", TabToolbox.getDefaultPage("bob"));
        assertNull(TabToolbox.getDefaultPageURL("bob"));

        TabToolbox.setDefaultPage("bob", "Archive");
        // Archive was valid when stored and is removed afterwards, so the check against registered
        // pages happens when reading, not only when writing.
        TabToolbox.STARTPAGESMAP.remove("Archive");
        assertEquals("Work List", TabToolbox.getDefaultPage("bob"));
    }

    @Test
    public void licenceServiceGrantsNothing() throws Exception {
        final IMSession is = session();
        // With -1, hasLicense answers false and records "0" as the session's CTFlags.
        assertFalse(TabToolbox.hasLicense(is, -1));
        assertEquals("0", is.sessionVariables.getProperty("CTFlags"));
    }

    /**
     * Writes content to ct.flag with a modification time age milliseconds in the past, or writes
     * no file when content is null. It points CT_FLAG_FILE at that file, runs TabToolbox.ct on a
     * new session and returns the session's CT variable.
     */
    private String ct(final String content, final long age) throws Exception {
        final File f = new File(m_tmp.getRoot(), "ct.flag");
        if (content != null) {
            Files.writeString(f.toPath(), content);
            f.setLastModified(System.currentTimeMillis() - age);
        }
        System.setProperty("CT_FLAG_FILE", f.getPath());
        final IMSession is = session();
        TabToolbox.ct(is);
        return is.sessionVariables.getProperty("CT");
    }

    @Test
    public void certificateStatus() throws Exception {
        // CT_FLAG_FILE is still unset here, which gives "-0" rather than "err".
        final IMSession is = session();
        TabToolbox.ct(is);
        assertEquals("-0", is.sessionVariables.getProperty("CT"));
        // Content of the same form as the accepted cases still gives "err" when the file is four
        // days old. "ct-2" and "-ct-" with no number are rejected as well.
        assertEquals("err", ct(null, 0));
        assertEquals("err", ct("-ct-2", 4L * 24 * 3600 * 1000));
        assertEquals("err", ct("ct-2", 0));
        assertEquals("err", ct("-ct-", 0));
        // Warning from 5 days before expiry, grace period of 5 days after it.
        assertEquals("ok-6", ct("-ct--6", 0));
        // The number after "-ct-" is kept in the status: -6 and 0 give "ok", -5 gives "we", 5
        // gives "gp" and 6 gives "over". The trailing newline after 5 is accepted.
        assertEquals("we-5", ct("-ct--5", 0));
        assertEquals("ok0", ct("-ct-0", 0));
        assertEquals("gp5", ct("-ct-5\n", 0));
        assertEquals("over6", ct("-ct-6", 0));
    }

    @Test
    public void popupScriptAndFavicon() throws Exception {
        final IMSession is = session();
        TabToolbox.writeIMpopup(is.out);
        final String out = output(is);
        assertTrue(out.contains("<script type=\"text/javascript\" src=\"/cases/js/imPopup.js\"></script>"));
        // The script include must come before the favicon link.
        assertTrue(out.indexOf("imPopup.js") < out.indexOf("<link rel=\"shortcut icon\" href=\"/favicon.ico\""));
    }

    @Test
    public void tabBarMarksTheSelectedTabAndIsKeptForWriteHeader() throws Exception {
        final IMSession is = session();
        // In the bar, the unselected Archive link is written before the selected Main cell. The
        // header text is HTML-encoded.
        TabToolbox.makeTabs(is, new TabBean(), "tabMain", "Cases & more");
        String out = output(is);
        assertTrue(out.indexOf("<a href=\"/archive/index.jsp\">Archive</a>") < out.indexOf("<td class=\"selected\"><a href=\"/index.jsp\">Main</a>"));
        assertTrue(out.contains("Cases &amp; more"));

        final IMSession later = session();
        // Sharing sessionStuff carries the tab bar kept by makeTabs over to writeHeader on a later
        // request, which then moves the selection to Archive.
        later.sessionStuff = is.sessionStuff;
        TabToolbox.writeHeader(later, "tabArchive");
        out = output(later);
        assertTrue(out.contains("<td class=\"selected\"><a href=\"/archive/index.jsp\">Archive</a>"));
        assertFalse(out.contains("<td class=\"selected\"><a href=\"/index.jsp\">"));
    }

    @Test
    public void pendingAcknowledgementStopsTheTabs() throws Exception {
        final IMSession is = session();
        is.sessionVariables.setProperty("AcknowledgeMessage", "Read the notice");
        // A pending AcknowledgeMessage makes makeTabs throw with that text before it writes
        // anything or keeps a "tabbean".
        try {
            TabToolbox.makeTabs(is, new TabBean(), "tabMain", null);
            fail();
        } catch (final IMAcknowledgeException e) {
            assertEquals("Read the notice", e.getMessage());
        }
        assertEquals("", output(is));
        assertNull(is.sessionStuff.get("tabbean"));
    }
}
