/*
 * Stand-in for the licence service, which is outside code. It always refuses: no page is
 * licensed and no certificate-type flag is granted.
 */
package license;

/**
 * Stand-in for the licence service; it grants nothing.
 */
public class LicenseServer {

    /**
     * @param page  page path
     * @return      whether the page is licensed: never
     */
    public static boolean isPageLicensed(final String page) {
        return false;
    }

    /**
     * @return  the granted certificate-type flags: none
     */
    public static int getGrantedFlags() {
        return 0;
    }
}
