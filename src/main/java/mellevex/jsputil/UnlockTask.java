/*
 * Releases study locks for a session one minute after it is scheduled as a Runnable. run sleeps,
 * then doUnlocking reads study ids from the request's "cLocks" values, restores the session's user
 * id and rights from the database when the session has none, and asks IMLock to unlock each study.
 * The task keeps the IMSession it was built with and reads that session's request only after the
 * delay, so it sees the values present at that time.
 */
package mellevex.jsputil;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.types.flag.IMTypeur;
import mellevex.util.Helper;
import mellevex.util.IMLock;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Unlocks the studies listed in the request's "cLocks" parameter after a delay of one minute.
 */
class UnlockTask implements Runnable {

    private final IMSession m_is;

    public UnlockTask(final IMSession is) {
        m_is = is;
    }

    /**
     * Unlocks the studies listed in the "cLocks" request parameter, resolving the session user first if needed.
     */
    public void doUnlocking() {
        Helper.DEBUG("UnlockTask.doUnlocking", "unlocking");
        final String[] vv = m_is.imRequest.getVals("cLocks");
        String[] sids = new String[0];
        if (vv != null && vv.length > 0) {
            sids = new String[vv.length];
            for (int i = 0; i < sids.length; i++) {
                // Each value is an encoded list whose first element is the study id. A leading
                // "r_" is dropped, so "r_1.2.3" becomes "1.2.3".
                String sid = Helper.decomposeEncodedList(vv[i]).get(0);
                if (sid.startsWith("r_")) {
                    sid = sid.substring(2);
                }
                sids[i] = sid;
            }
        }
        // When the session has no user id, the user is looked up in the session table by session
        // id, and the rights in the access table. A user with no rights row gets empty rights. Any
        // SQL failure sets user "-" with empty rights.
        if (m_is.regID == null || m_is.regID.length() == 0) {
            try (final PreparedStatement stmt = IMEnv.getDB().prepareStatement("SELECT USERID FROM " + IMEnvBase.getEnv("SESSIONTBL")
                        + " WHERE SID=?")) {
                stmt.setString(1, m_is._sid);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    m_is.setRegID(rs.getString("USERID"));
                    // The first result set is closed before the variable is reused for the rights
                    // query.
                    rs.close();
                    try (final PreparedStatement rightsStmt = IMEnv.getDB().prepareStatement("SELECT RIGHTS FROM " + IMEnvBase.getEnv("ACCESSTBL")
                            + " WHERE ID=?")) {
                        rightsStmt.setString(1, m_is.regID);
                        rs = rightsStmt.executeQuery();
                        m_is.regRights = rs.next() ? IMTypeur.applyForcedRights(rs.getString("RIGHTS")) : "";
                    }
                }
            } catch (final SQLException e) {
                m_is.setRegID("-");
                m_is.regRights = "";
            }
        }
        if (sids != null && sids.length > 0) {
            for (int i = 0; i < sids.length; i++) {
                Helper.DEBUG("UnlockTask.doUnlocking", "unlocking " + sids[i]);
                Helper.DEBUG("UnlockTask.doUnlocking", "returned " + IMLock.lockStudy(m_is, sids[i], "Unlock", new Properties()));
            }
        }
    }

    public void run() {
        Helper.DEBUG("UnlockTask.run", "started");
        try {
            // An interrupt during the one-minute wait ends the task before any study is unlocked.
            Thread.sleep(1000 * 60);
        } catch (final InterruptedException ex) {
            Helper.DEBUG("UnlockTask.run", "interrupted");
            return;
        }
        doUnlocking();
        BatchApproveToolbox.abortUnlocking(m_is._sid);
    }
}
