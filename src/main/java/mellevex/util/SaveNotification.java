package mellevex.util;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * A notice shown in a page's header row after its form was saved.
 */
public class SaveNotification {

    private final String m_messageKey;

    /**
     * @param messageKey    key of the message to show
     */
    public SaveNotification(final String messageKey) {
        m_messageKey = messageKey;
    }

    /**
     * Writes the localized message, HTML-encoded.
     * @param out   writer of the page
     * @throws IOException when writing fails
     */
    public void print(final JspWriter out) throws IOException {
        out.print(Helper.htmlEncode(LocalizedMessage.getSimpleMessage(m_messageKey)));
    }
}
