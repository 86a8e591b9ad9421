/*
 * Checks UnlockTask, IMLock.lockStudy and BatchApproveToolbox's unlocking thread against the test
 * database. Before each test, SESSIONS, ACCESS and LOCKS are reset. Session sid1 belongs to carol,
 * who has rights "BA" and holds locks on studies 1.1 and 1.2, while dave holds 1.3. Afterwards the
 * system properties FORCED_RIGHTS and SESSIONTBL are cleared.
 */
package mellevex.jsputil;

import static mellevex.TestSupport.session;
import static mellevex.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.util.IMLock;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UnlockTaskTest {

    @Before
    public void setUp() throws Exception {
        sql("DELETE FROM SESSIONS");
        sql("DELETE FROM ACCESS");
        sql("DELETE FROM LOCKS");
        sql("INSERT INTO SESSIONS VALUES (?, ?)", "sid1", "carol");
        sql("INSERT INTO ACCESS VALUES (?, ?)", "carol", "BA");
        for (final String study : new String[] {"1.1", "1.2"}) {
            sql("INSERT INTO LOCKS VALUES (?, ?)", study, "carol");
        }
        sql("INSERT INTO LOCKS VALUES (?, ?)", "1.3", "dave");
    }

    @After
    public void tearDown() {
        System.clearProperty("FORCED_RIGHTS");
        System.clearProperty("SESSIONTBL");
    }

    /**
     * Returns the USERID locking a study, or null when LOCKS has no row for it.
     */
    private static String holder(final String study) throws Exception {
        try (PreparedStatement stmt = IMEnv.getDB().prepareStatement("SELECT USERID FROM LOCKS WHERE SYUI=?")) {
            stmt.setString(1, study);
            final ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void unlocksTheListedStudiesOfTheSessionsUser() throws Exception {
        System.setProperty("FORCED_RIGHTS", "AZ");
        // cLocks has three values. The first, "r_1.1,extra", still frees 1.1. Study 1.3 is listed
        // but stays with dave, because only the session user's locks are released.
        final IMSession is = session("cLocks", "r_1.1,extra", "cLocks", "1.2", "cLocks", "1.3");
        new UnlockTask(is).doUnlocking();
        assertEquals("carol", is.regID);
        // "BAZ" is the stored "BA" with the forced "AZ" added, without a second A.
        assertEquals("BAZ", is.regRights);
        assertEquals(null, holder("1.1"));
        assertEquals(null, holder("1.2"));
        assertEquals("dave", holder("1.3"));
    }

    @Test
    public void sessionWithoutRowOrDatabaseLeavesNoUser() throws Exception {
        final IMSession unknown = session();
        // sid9 has no SESSIONS row, which leaves regID empty.
        unknown._sid = "sid9";
        new UnlockTask(unknown).doUnlocking();
        assertEquals("", unknown.regID);

        // Pointing SESSIONTBL at a missing table makes the lookup fail. That gives "-" and clears
        // the preset rights.
        System.setProperty("SESSIONTBL", "NO_SUCH_TABLE");
        final IMSession failed = session();
        failed.regRights = "A";
        new UnlockTask(failed).doUnlocking();
        assertEquals("-", failed.regID);
        assertEquals("", failed.regRights);
    }

    @Test
    public void lockStudyKeepsOneHolder() throws Exception {
        final IMSession eve = session();
        eve.setRegID("eve");
        // Locking twice as the same holder succeeds. Another user's Unlock fails and fills info
        // with the holder's USERID. "Steal" fails even for the holder, and a second Unlock fails
        // once no lock remains.
        assertTrue(IMLock.lockStudy(eve, "2.1", "Lock", new Properties()));
        assertTrue(IMLock.lockStudy(eve, "2.1", "Lock", new Properties()));
        final IMSession carol = session();
        carol.setRegID("carol");
        final Properties info = new Properties();
        assertFalse(IMLock.lockStudy(carol, "2.1", "Unlock", info));
        assertEquals("eve", info.getProperty("USERID"));
        assertFalse(IMLock.lockStudy(eve, "2.1", "Steal", new Properties()));
        assertTrue(IMLock.lockStudy(eve, "2.1", "Unlock", new Properties()));
        assertFalse(IMLock.lockStudy(eve, "2.1", "Unlock", new Properties()));
        assertTrue(IMLock.lockStudy(carol, "2.1", "Lock", new Properties()));
    }

    @Test
    public void abortedUnlockUnlocksNothingAndARestartReplacesIt() throws Exception {
        final IMSession is = session("cLocks", "1.1");
        final Thread first = BatchApproveToolbox.startUnlocking(is);
        // Starting again for the same session leaves the second thread running after the first has
        // ended. Aborting by session id stops it, and 1.1 is still locked by carol.
        final Thread second = BatchApproveToolbox.startUnlocking(is);
        first.join(5000);
        assertFalse(first.isAlive());
        assertTrue(second.isAlive());
        BatchApproveToolbox.abortUnlocking(is._sid);
        second.join(5000);
        assertFalse(second.isAlive());
        assertEquals("carol", holder("1.1"));
    }
}
