package mellevex.tables;

import java.util.Properties;

/**
 * What a table query asks for: the table, the fields, the filters and the page size.
 */
public class TableParams {

    private final String m_table;
    private int m_pageSize;
    private Properties m_filters = new Properties();
    private String[] m_fields;

    /**
     * @param table the table to query
     */
    public TableParams(final String table) {
        m_table = table;
    }

    /** @return the table to query */
    public String getTable() {
        return m_table;
    }

    /** @return rows a page; 0 or less gives all rows */
    public int getPageSize() {
        return m_pageSize;
    }

    /** @param pageSize rows a page; 0 or less gives all rows */
    public void setPageSize(final int pageSize) {
        m_pageSize = pageSize;
    }

    /** @return field to value filters */
    public Properties getFilters() {
        return m_filters;
    }

    /** @param filters field to value filters */
    public void setFilters(final Properties filters) {
        m_filters = filters;
    }

    /** @return the fields to read */
    public String[] getFields() {
        return m_fields;
    }

    /** @param fields the fields to read */
    public void setFields(final String[] fields) {
        m_fields = fields;
    }
}
