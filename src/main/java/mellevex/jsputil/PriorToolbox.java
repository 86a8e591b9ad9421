package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.imtables.RelevantResult;
import mellevex.tables.TableParams;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Queries for the prior studies of a patient.
 */
public class PriorToolbox {

    /**
     * @param is    current session
     * @return      parameters of a query over the studies table (setting STUDYTBL)
     */
    public static TableParams createTableParams(final IMSession is) {
        return new TableParams(IMEnvBase.getEnv("STUDYTBL"));
    }

    private static String unquote(final String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    /**
     * Reads the fields of <code>tp</code> for every study of a patient that passes its filters. A
     * filter value <code>!"x"</code> means the field is null or differs from x; any other value,
     * quotes removed, means equal.
     * @param is            current session
     * @param studyUID      a study of the patient
     * @param tp            table, fields, filters and page size
     * @param page          1-based page when the page size is above 0
     * @param patientID     the patient, or null for the patient of <code>studyUID</code>
     * @param excludeStudy  whether <code>studyUID</code> itself is left out
     * @return              the studies
     * @throws SQLException when the query fails
     * @throws IMException  when the query can't be made
     */
    public static RelevantResult getPriorResult(final IMSession is, final String studyUID, final TableParams tp, final int page,
            final String patientID, final boolean excludeStudy) throws SQLException, IMException {
        final String table = tp.getTable();
        final List<Object> params = new ArrayList<Object>();
        final StringBuilder sql = new StringBuilder("SELECT " + String.join(", ", tp.getFields()) + " FROM " + table + " WHERE PAID=");
        if (patientID != null) {
            sql.append("?");
            params.add(patientID);
        } else {
            sql.append("(SELECT PAID FROM " + table + " WHERE SYUI=?)");
            params.add(studyUID);
        }
        if (excludeStudy) {
            sql.append(" AND SYUI<>?");
            params.add(studyUID);
        }
        final Properties filters = tp.getFilters();
        for (final String field : filters.stringPropertyNames()) {
            final String value = filters.getProperty(field);
            if (value.startsWith("!")) {
                sql.append(" AND (" + field + " IS NULL OR " + field + "<>?)");
                params.add(unquote(value.substring(1)));
            } else {
                sql.append(" AND " + field + "=?");
                params.add(unquote(value));
            }
        }
        sql.append(" ORDER BY SYUI");
        if (tp.getPageSize() > 0) {
            sql.append(" LIMIT ? OFFSET ?");
            params.add(tp.getPageSize());
            params.add((page - 1) * tp.getPageSize());
        }
        try (PreparedStatement stmt = IMEnv.getDB().prepareStatement(sql.toString())) {
            for (int i = 0; i < params.size(); i++) {
                stmt.setObject(i + 1, params.get(i));
            }
            return new RelevantResult(stmt.executeQuery());
        }
    }
}
