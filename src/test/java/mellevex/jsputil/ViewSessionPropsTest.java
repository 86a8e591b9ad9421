/*
 * Checks ViewSessionProps, which stores the studies watched under a view session id and, when
 * polled, prints a refresh line for each tracked patient whose studies changed. Before each test,
 * STUDIES holds s1, s2 and s3 of patient P1 and t1 of P2, all with state 0. Their third column is
 * null, empty or set.
 */
package mellevex.jsputil;

import static mellevex.TestSupport.output;
import static mellevex.TestSupport.session;
import static mellevex.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import mellevex.imsession.IMSession;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class ViewSessionPropsTest {

    @Before
    public void setUp() throws Exception {
        sql("DELETE FROM STUDIES");
        sql("INSERT INTO STUDIES VALUES (?, ?, ?, ?)", "s1", "P1", null, 0);
        sql("INSERT INTO STUDIES VALUES (?, ?, ?, ?)", "s2", "P1", "", 0);
        sql("INSERT INTO STUDIES VALUES (?, ?, ?, ?)", "s3", "P1", "shortcut", 0);
        sql("INSERT INTO STUDIES VALUES (?, ?, ?, ?)", "t1", "P2", null, 0);
    }

    /** Tracks patient P1 with s1 as its main study and saves that as the stored state. */
    private static void track() throws Exception {
        // Fills the state of s1's patient and saves it as the baseline that later polls compare
        // against.
        final ViewSessionProps vsp = new ViewSessionProps("vs1");
        vsp.setStudyMain("s1");
        vsp.fillStudyStatesMap(session(), "s1", false);
        vsp.saveVSP();
    }

    private static String poll() throws Exception {
        final IMSession is = session("ViewSessionID", "vs1");
        ViewSessionProps.printViewSessionChanges(is);
        return output(is);
    }

    @Test
    public void pollReportsThePatientsOfChangedStudies() throws Exception {
        track();
        assertEquals("", poll());
        // s3, whose third column is set, and t1, of an untracked patient, cause no output. A
        // change to s2 is reported under P1's main study s1.
        sql("UPDATE STUDIES SET RPST=? WHERE SYUI IN (?, ?)", 50, "s3", "t1");
        assertEquals("", poll());
        sql("UPDATE STUDIES SET RPST=? WHERE SYUI=?", 50, "s2");
        assertEquals("# RefreshPatientFolder: s1\n", poll());

        // Tracking again resets the baseline, so each following case reports only its own change:
        // a new study s4 for P1, and then s2 added to the stored open studies.
        track();
        sql("INSERT INTO STUDIES VALUES (?, ?, ?, ?)", "s4", "P1", null, 0);
        assertEquals("# RefreshPatientFolder: s1\n", poll());

        track();
        final ViewSessionProps vsp = ViewSessionProps.readVSP("vs1");
        vsp.m_openStudies.add("s2");
        vsp.saveVSP();
        assertEquals("# RefreshPatientFolder: s1\n", poll());
    }

    @Test
    public void setStudyMainReplacesThePatientsMainStudy() throws Exception {
        final ViewSessionProps vsp = new ViewSessionProps("vs2");
        // getMainStudy maps any study to its patient's main study. After s2 replaces s1, s1 maps
        // to s2, and t1, whose patient has none set, maps to itself.
        vsp.setStudyMain("s1");
        vsp.setStudyMain("s2");
        assertEquals("s2", vsp.getMainStudy("s1"));
        assertEquals("t1", vsp.getMainStudy("t1"));
    }

    @Test(expected = IOException.class)
    public void filesStayInTheLoginDirectory() throws Exception {
        // readVSP gives null both for an id with ".." and for a missing file. Saving under "../x"
        // throws the expected IOException.
        assertNull(ViewSessionProps.readVSP("../x"));
        assertNull(ViewSessionProps.readVSP("missing"));
        new ViewSessionProps("../x").saveVSP();
    }
}
