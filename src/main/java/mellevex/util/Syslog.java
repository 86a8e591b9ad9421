package mellevex.util;

/**
 * A logger's identity: its prefix, level and syslog facility.
 */
public class Syslog {

    final String m_prefix;
    final int m_level;
    final String m_facility;

    /**
     * @param prefix    prefix of each logged line
     * @param level     log level
     * @param facility  syslog facility
     */
    public Syslog(final String prefix, final int level, final String facility) {
        m_prefix = prefix;
        m_level = level;
        m_facility = facility;
    }
}
