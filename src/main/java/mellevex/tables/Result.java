package mellevex.tables;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of a query, read at once into memory.
 */
public class Result {

    private final List<Map<String, String>> m_rows = new ArrayList<Map<String, String>>();
    private int m_index = -1;

    /**
     * Reads every row of a result set, column label to text, and closes it.
     * @param rs    the result set
     * @throws SQLException when reading fails
     */
    public Result(final ResultSet rs) throws SQLException {
        try {
            final ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                final Map<String, String> row = new HashMap<String, String>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getString(i));
                }
                m_rows.add(row);
            }
        } finally {
            rs.close();
        }
    }

    /**
     * Moves to the next row.
     * @return  false past the last row
     */
    public boolean next() {
        if (m_index < m_rows.size()) {
            m_index++;
        }
        return m_index < m_rows.size();
    }

    /**
     * @param name  column label
     * @return      the current row's value, or null
     */
    public String getValue(final String name) {
        return m_index >= 0 && m_index < m_rows.size() ? m_rows.get(m_index).get(name) : null;
    }
}
