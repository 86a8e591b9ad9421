package mellevex.exception;

import mellevex.imsession.IMSession;

/**
 * Carries a message that the user must acknowledge before any tab is shown.
 */
public class IMAcknowledgeException extends IMException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message   the message to acknowledge
     */
    public IMAcknowledgeException(final String message) {
        super(message);
    }

    /**
     * Throws when the session variable "AcknowledgeMessage" holds a text, and returns otherwise.
     * @param is    current session
     * @param tab   the tab being opened
     * @throws IMAcknowledgeException carrying the message to acknowledge
     */
    public static void throwIfNeeded(final IMSession is, final String tab) throws IMAcknowledgeException {
        final String message = is.sessionVariables.getProperty("AcknowledgeMessage");
        if (message != null && message.length() > 0) {
            throw new IMAcknowledgeException(message);
        }
    }
}
