package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Study locks of users, kept in the locks table (setting LOCKTBL).
 */
public class IMLock {

    /**
     * Locks or unlocks a study for the session's user.
     * @param is        current session; the lock belongs to its regID
     * @param studyUID  the study
     * @param action    "Lock" or "Unlock"
     * @param info      receives under "USERID" the user who holds the lock when another one does
     * @return          true when the study is locked by the user after "Lock", or the user's lock
     *                  was removed by "Unlock"; false otherwise and on a database error
     */
    public static boolean lockStudy(final IMSession is, final String studyUID, final String action, final Properties info) {
        if (!"Lock".equals(action) && !"Unlock".equals(action)) {
            return false;
        }
        final String table = IMEnvBase.getEnv("LOCKTBL");
        try {
            final Connection db = IMEnv.getDB();
            final String holder;
            try (PreparedStatement select = db.prepareStatement("SELECT USERID FROM " + table + " WHERE SYUI=?")) {
                select.setString(1, studyUID);
                try (ResultSet rs = select.executeQuery()) {
                    holder = rs.next() ? rs.getString("USERID") : null;
                }
            }
            if (holder != null && !holder.equals(is.regID)) {
                info.setProperty("USERID", holder);
                return false;
            }
            if ("Lock".equals(action) && holder != null) {
                return true;
            }
            final String sql = "Lock".equals(action) ? "INSERT INTO " + table + " (USERID, SYUI) VALUES (?, ?)"
                    : "DELETE FROM " + table + " WHERE USERID=? AND SYUI=?";
            try (PreparedStatement update = db.prepareStatement(sql)) {
                update.setString(1, is.regID);
                update.setString(2, studyUID);
                return update.executeUpdate() > 0;
            }
        } catch (final SQLException e) {
            Helper.ERRORLOG("IMLock.lockStudy", Helper.toString(e));
            return false;
        }
    }
}
