/*
 * Checks UserPreferences: saving to and loading from <USERS_DATA>/<user>/preferences.cfg with
 * copies under PROLIFERATE_DIRS, converting older settings files, reading a preferences form, and
 * printing setting and header rows. Before each test, USERS_DATA and CD_VAR point into a fresh
 * temporary folder, and all three properties are cleared afterwards. loaded() gives a new instance
 * read from disk, so every value it returns has made the round trip through the file.
 */
package mellevex.util;

import static mellevex.TestSupport.output;
import static mellevex.TestSupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mellevex.imsession.IMSession;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserPreferencesTest {

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    private File m_userDir;

    @Before
    public void setUp() {
        System.setProperty("USERS_DATA", m_tmp.getRoot().getPath());
        System.setProperty("CD_VAR", m_tmp.getRoot().getPath() + "/cd");
        m_userDir = new File(m_tmp.getRoot(), "ann");
    }

    @After
    public void tearDown() {
        System.clearProperty("USERS_DATA");
        System.clearProperty("CD_VAR");
        System.clearProperty("PROLIFERATE_DIRS");
    }

    private UserPreferences loaded() {
        final UserPreferences up = new UserPreferences("ann");
        up.load();
        return up;
    }

    @Test
    public void preferencesAreKeptInTheUsersFile() throws Exception {
        final File copies = m_tmp.newFolder("copies");
        System.setProperty("PROLIFERATE_DIRS", copies.getPath());
        UserPreferences up = loaded();
        // Saving with nothing set writes no file.
        up.save();
        assertFalse(new File(m_userDir, "preferences.cfg").exists());

        up.setPreference("qv_thumbnail_size", "256x256");
        up.save();
        assertEquals("256x256", loaded().getPreference("qv_thumbnail_size"));
        // The copy lies under the copies folder followed by the user directory's full path.
        assertTrue(new File(copies, m_userDir.getPath() + "/preferences.cfg").exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPreferenceThrows() {
        // An unknown key throws instead of returning null.
        loaded().getPreference("colour");
    }

    @Test
    public void legacyFilesAreConvertedOnce() throws Exception {
        m_userDir.mkdirs();
        Files.writeString(new File(m_userDir, "quickview.rec").toPath(), "cSet=64x64\n");
        Files.writeString(new File(m_userDir, "settings.cfg").toPath(), "default_page=Archive\nother=1\n");
        new File(m_tmp.getRoot(), "cd").mkdirs();
        Files.writeString(new File(m_tmp.getRoot(), "cd/dcmmkdir.cfg").toPath(), "UNCOMPRESS_CHECKED=false\nMEDIA_TYPE=DVD\n");

        // The first load takes default_page from settings.cfg, deletes quickview.rec, and removes
        // only that key from settings.cfg.
        assertEquals("Archive", loaded().getPreference("default_page"));
        assertFalse(new File(m_userDir, "quickview.rec").exists());
        final String settings = Helper.readTextFile(m_userDir + "/settings.cfg");
        assertFalse(settings.contains("default_page"));
        assertTrue(settings.contains("other=1"));

        // A second load still finds the converted values, including cSet as qv_thumbnail_size.
        // UNCOMPRESS_CHECKED=false is read as "AsIs", and MEDIA_TYPE is read from
        // CD_VAR/cd/dcmmkdir.cfg.
        final UserPreferences again = loaded();
        assertEquals("64x64", again.getPreference("qv_thumbnail_size"));
        assertEquals("Archive", again.getPreference("default_page"));
        assertEquals("AsIs", again.getPreference("burn_compression"));
        assertEquals("DVD", again.getPreference("burn_media_type"));
    }

    @Test
    public void formSetsCheckboxesKeepsMissingSelectsAndFlagsLanguageChange() {
        final UserPreferences up = loaded();
        // Of the listed keys, one missing from the request keeps its current value, like the media
        // type "CD", while the checkbox burn_add_viewer is set to "false".
        up.processForm(session("cUPQVSize", "64x64"), new String[] {"qv_thumbnail_size", "burn_media_type", "burn_add_viewer"});
        assertEquals("64x64", up.getPreference("qv_thumbnail_size"));
        assertEquals("CD", up.getPreference("burn_media_type"));
        assertEquals("false", up.getPreference("burn_add_viewer"));
        assertFalse(up.isRefreshNeeded());

        // Submitting cUPLanguage is what marks a refresh as needed.
        up.processForm(session("cUPLanguage", "en"));
        assertTrue(up.isRefreshNeeded());
    }

    @Test(expected = IllegalArgumentException.class)
    public void formWithUnknownKeyThrows() {
        // The list of keys is checked too, so an unknown key throws.
        loaded().processForm(session(), new String[] {"colour"});
    }

    @Test
    public void settingRowMarksTheCurrentValue() throws Exception {
        final IMSession is = session();
        // The option whose value equals the current "DVD" gets "selected".
        UserPreferences.guiPrintSettingRow(is, "Media", UserPreferences.SELECT_MEDIA_TYPE, "DVD");
        final String out = output(is);
        assertTrue(out.contains("<SELECT  id=\"up_media_type\" name=\"cUPMediaType\" onChange=\"onMediaTypeSelected( true );\">"));
        assertTrue(out.contains("<option  id=\"up_mt_dvd\" value=\"DVD\" selected>DVD</option>"));
        assertTrue(out.contains("<option  id=\"up_mt_cd\" value=\"CD\">CD</option>"));
    }

    @Test
    public void headerRowHasASaveLinkOnlyWithAForm() throws Exception {
        IMSession is = session();
        // With no form name, a non-breaking space stands where the Save link would go.
        UserPreferences.guiPrintPageHeaderRow(is, "Prefs", null, new SaveNotification("PREFERENCES_SAVED"));
        assertTrue(output(is).contains("<td>Your preferences have been saved.</td><td align=\"right\" style=\"padding-right: 20;\">&nbsp;</td>"));

        is = session();
        // With form "prefs", the Save link submits self.document.prefs and has no style, as
        // getJsButtonLink writes it when given no width or height.
        UserPreferences.guiPrintPageHeaderRow(is, "Prefs", "prefs", null);
        assertTrue(output(is).contains("<a name=\"saveButton\" href=\"#\" onclick=\"self.document.prefs.submit(); return false;\">Save</a>"));
    }
}
