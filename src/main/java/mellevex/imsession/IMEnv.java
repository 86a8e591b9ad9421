package mellevex.imsession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Settings derived from the installation's values, and the shared database connection.
 */
public class IMEnv extends IMEnvBase {

    private static Connection m_db;

    /**
     * Returns the company type prefix of page names.
     * @return  setting COMP_TYPE_PREFIX, or "" when unset
     */
    public static String getCompTypePrefix() {
        final String prefix = getEnv("COMP_TYPE_PREFIX");
        return prefix == null ? "" : prefix;
    }

    /**
     * Returns the shared connection, opened from DB_URL, DB_USER and DB_PASSWORD on first use and
     * again once closed.
     * @return              the database connection
     * @throws SQLException when the connection cannot be opened
     */
    public static synchronized Connection getDB() throws SQLException {
        if (m_db == null || m_db.isClosed()) {
            m_db = DriverManager.getConnection(getEnv("DB_URL"), getEnv("DB_USER"), getEnv("DB_PASSWORD"));
        }
        return m_db;
    }
}
