package mellevex.jsputil;

import mellevex.imsession.IMEnvBase;

/**
 * LDAP user management.
 */
public class LdapToolbox {

    /**
     * Whether users are managed in LDAP: setting LDAP is "true".
     */
    public static boolean isLdap = "true".equals(IMEnvBase.getEnv("LDAP"));
}
