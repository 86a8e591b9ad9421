package mellevex.exception;

/**
 * An error of the application that a page reports to the user.
 */
public class IMException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message   what went wrong
     */
    public IMException(final String message) {
        super(message);
    }
}
