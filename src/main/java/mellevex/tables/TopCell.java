package mellevex.tables;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;

import java.io.IOException;

/**
 * A cell printed above a table.
 */
public abstract class TopCell {

    protected final TableProperties m_properties;
    protected final String m_title;

    /**
     * @param properties    properties of the table
     * @param title         title of the cell, or null
     */
    public TopCell(final TableProperties properties, final String title) {
        m_properties = properties;
        m_title = title;
    }

    /**
     * Prints the cell's content to the session's writer.
     * @param session   current session
     * @throws IOException  when writing fails
     * @throws IMException  when the content can't be made
     */
    public abstract void printContent(IMSession session) throws IOException, IMException;
}
