package mellevex.types.flag;

import mellevex.imsession.IMEnvBase;

/**
 * User rights, a string of rights letters.
 */
public class IMTypeur {

    /**
     * Adds the rights that the installation sets on every user.
     * @param rights    rights letters of a user, null counting as ""
     * @return          the letters with each letter of setting FORCED_RIGHTS that they lack added
     */
    public static String applyForcedRights(final String rights) {
        final StringBuilder sb = new StringBuilder(rights == null ? "" : rights);
        final String forced = IMEnvBase.getEnv("FORCED_RIGHTS");
        if (forced != null) {
            for (final char c : forced.toCharArray()) {
                if (sb.indexOf(String.valueOf(c)) < 0) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
