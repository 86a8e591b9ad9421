/*
 * Keeps per-view-session study tracking, written to and read back from a "<id>.prp" file in the
 * LOGIN_TMP directory by Java serialization. Studies are grouped by patient through a prior-study
 * query, one study per group is held as the main study, and a StudyState snapshot is stored per
 * study. printViewSessionChanges loads the saved object for the request's ViewSessionID,
 * recomputes every state and prints a RefreshPatientFolder line for each main study whose group
 * changed. The patient-group cache is transient, so it is rebuilt lazily after each load.
 */
package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.imtables.RelevantResult;
import mellevex.tables.TableParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Study state of a view session (main studies, their patient studies and study states),
 * serialized to a file in the login temp directory.
 */
public class ViewSessionProps implements Serializable {

    private static final long serialVersionUID = 1L;
    private final static File LOGINDIR = new File(IMEnvBase.getEnv("LOGIN_TMP"));

    public static void printViewSessionChanges(final IMSession is) throws FileNotFoundException, IOException, ClassNotFoundException, SQLException, IMException {
        final ViewSessionProps vsp = readVSP(is.imRequest.getVal("ViewSessionID"));
        if (vsp != null) {
            for (final String sid : vsp.checkStudyStatesMap(is)) {
                is.out.println("# RefreshPatientFolder: " + sid);
            }
        }
    }

    /**
     * For example, ID "abc" maps to LOGIN_TMP/abc.prp.
     */
    public static File getVspFile(final String viewSessionID) {
        return new File(LOGINDIR, viewSessionID + ".prp");
    }

    /**
     * Compares canonical parent directories, so an ID whose path resolves elsewhere, such as one
     * containing "../", fails the check. The empty ID gives a file directly inside the directory
     * and serves as the reference.
     */
    private static boolean isInLoginDir(final File f) throws IOException {
        final File base = getVspFile("").getCanonicalFile().getParentFile();
        return base != null && base.equals(f.getCanonicalFile().getParentFile());
    }

    public static ViewSessionProps readVSP(final String viewSessionID) throws FileNotFoundException, IOException, ClassNotFoundException {
        final File f = getVspFile(viewSessionID);
        // A missing file, or one outside the login directory, gives null instead of an exception.
        if (f.exists() && isInLoginDir(f)) {
            try (final FileInputStream fis = new FileInputStream(f); final ObjectInputStream ois = new ObjectInputStream(fis)) {
                return (ViewSessionProps) ois.readObject();
            }
        } else {
            return null;
        }
    }
    public final Set<String> m_openStudies = new HashSet<String>();
    private final Set<String> m_mainStudies = new HashSet<String>();
    /**
     * Maps each study UID to the shared set of UIDs in its patient group. The field is transient,
     * so it is null after deserialization until getPatientStudies recreates it.
     */
    private transient Map<String, Set<String>> m_patientStudiesMap;
    private Map<String, StudyState> m_studyStateMap = new HashMap<String, StudyState>();
    private final String m_viewSessionID;

    public ViewSessionProps(final String viewSessionID) {
        m_viewSessionID = viewSessionID;
    }

    public void saveVSP() throws IOException {
        final File f = getVspFile(m_viewSessionID);
        if (!isInLoginDir(f)) {
            throw new IOException("Invalid view session id: " + m_viewSessionID);
        }
        try (final FileOutputStream fos = new FileOutputStream(f); final ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(this);
        }
    }

    public void fillStudyStatesMap(final IMSession is, final String sid, final boolean forceFill) throws SQLException, IMException {
        for (final String patientStudy : getPatientStudies(sid)) {
            // Without forceFill, studies that already have a state keep it, so repeated calls only
            // add states for new group members.
            if (!forceFill && m_studyStateMap.containsKey(patientStudy)) {
                continue;
            }
            m_studyStateMap.put(patientStudy, new StudyState(this, patientStudy, is));
        }
    }

    public void fillStudyStatesMap(final IMSession is, final Set<String> mainStudies) throws SQLException, IMException {
        for (final String sid : mainStudies) {
            fillStudyStatesMap(is, sid, false);
        }
    }

    public StudyState getStudyState(final String studyUID) {
        return m_studyStateMap.get(studyUID);
    }

    public Set<String> checkStudyStatesMap(final IMSession is) throws SQLException, IMException {
        final Set<String> updatedSet = new HashSet<String>();
        if (m_mainStudies == null) {
            return updatedSet;
        }
        // The old map is swapped out so every known study gets a fresh StudyState, which is then
        // compared with its previous state by equals.
        final Map<String, StudyState> prevStudyStateMap = m_studyStateMap;
        m_studyStateMap = new HashMap<String, StudyState>();
        fillStudyStatesMap(is, prevStudyStateMap.keySet());
        for (final String ms : m_mainStudies) {
            for (final String sid : getPatientStudies(ms)) {
                // A main study is reported once if any study in its group is missing from the new
                // map or has a changed state. The break stops at the first such study.
                if ((!m_studyStateMap.containsKey(sid) || !m_studyStateMap.get(sid).equals(prevStudyStateMap.get(sid)))) {
                    updatedSet.add(ms);
                    break;
                }
            }
        }
        return updatedSet;
    }

    Set<String> getPatientStudies(final String sid) throws SQLException, IMException {
        if (m_patientStudiesMap == null) {
            m_patientStudiesMap = new HashMap<String, Set<String>>();
        }
        if (!m_patientStudiesMap.containsKey(sid)) {
            // The query runs with a fresh empty session, excludes rows whose DRVD is "shortcut"
            // and requests only the SYUI and RPST fields.
            final IMSession is = new IMSession("");
            final TableParams tp = PriorToolbox.createTableParams(is);
            tp.setPageSize(-1);
            final Properties filters = new Properties();
            filters.setProperty("DRVD", "!\"shortcut\"");
            tp.setFilters(filters);
            tp.setFields(new String[]{"SYUI", "RPST"});
            final RelevantResult result = PriorToolbox.getPriorResult(is, sid, tp, 1, null, false);
            final Set<String> studies = new HashSet<String>();
            // The same set object is stored under sid and under every UID found, so a later lookup
            // of any group member hits the cache.
            m_patientStudiesMap.put(sid, studies);
            while (result.next()) {
                final String studyUID = result.getValue("SYUI");
                studies.add(studyUID);
                m_patientStudiesMap.put(studyUID, studies);
            }
        }
        // A copy is returned so callers such as getMainStudy can narrow it with retainAll without
        // changing the cached group.
        return new HashSet<String>(m_patientStudiesMap.get(sid));
    }

    String getMainStudy(final String sid) throws SQLException, IMException {
        final Set<String> patientStudies = getPatientStudies(sid);
        // Intersecting the group with the main studies finds this patient's main study. If there
        // is none, sid becomes the main study itself.
        patientStudies.retainAll(m_mainStudies);
        if (patientStudies.size() == 0) {
            m_mainStudies.add(sid);
            return sid;
        } else {
            // If several group members are main studies, the one returned follows HashSet
            // iteration order.
            return patientStudies.iterator().next();
        }
    }

    public void setStudyMain(final String sid) throws SQLException, IMException {
        final String mainStudy = getMainStudy(sid);
        // Moves the main-study role within the group from its previous holder to sid. Nothing
        // changes when sid already held it or has just been added.
        if (!mainStudy.equals(sid)) {
            m_mainStudies.remove(mainStudy);
            m_mainStudies.add(sid);
        }
    }

}
