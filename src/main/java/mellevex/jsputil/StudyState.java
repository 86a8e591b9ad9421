package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

/**
 * What a view session notices of a study: its report state and whether it is open.
 */
public class StudyState implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * RPST of the study, null when the study is gone.
     */
    private final String m_reportState;
    private final boolean m_open;

    /**
     * Reads the state of a study.
     * @param vsp       the view session
     * @param studyUID  the study
     * @param is        current session
     * @throws SQLException when the query fails
     * @throws IMException  when the query can't be made
     */
    public StudyState(final ViewSessionProps vsp, final String studyUID, final IMSession is) throws SQLException, IMException {
        try (PreparedStatement stmt = IMEnv.getDB().prepareStatement("SELECT RPST FROM " + IMEnvBase.getEnv("STUDYTBL") + " WHERE SYUI=?")) {
            stmt.setString(1, studyUID);
            try (ResultSet rs = stmt.executeQuery()) {
                m_reportState = rs.next() ? rs.getString("RPST") : null;
            }
        }
        m_open = vsp.m_openStudies.contains(studyUID);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof StudyState && m_open == ((StudyState) o).m_open
                && Objects.equals(m_reportState, ((StudyState) o).m_reportState);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_reportState, m_open);
    }
}
