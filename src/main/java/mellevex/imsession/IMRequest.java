package mellevex.imsession;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of a request, copied at once so that they can still be read after the request
 * has ended.
 */
public class IMRequest {

    private final Map<String, String[]> m_params;

    /**
     * Copies the parameters of a request.
     * @param req   the request
     */
    public IMRequest(final HttpServletRequest req) {
        m_params = new HashMap<String, String[]>(req.getParameterMap());
    }

    /**
     * @param name  parameter name
     * @return      the first value of the parameter, or null
     */
    public String getVal(final String name) {
        final String[] vals = m_params.get(name);
        return vals == null || vals.length == 0 ? null : vals[0];
    }

    /**
     * @param name  parameter name
     * @return      all values of the parameter, or null
     */
    public String[] getVals(final String name) {
        return m_params.get(name);
    }
}
