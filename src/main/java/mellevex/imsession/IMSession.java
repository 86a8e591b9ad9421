package mellevex.imsession;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * The state of a user's session together with the request a page is serving.
 */
public class IMSession {

    /** Session id. */
    public String _sid;
    /** Id of the logged-in user, "" when unknown. */
    public String regID = "";
    /** Rights letters of the user. */
    public String regRights = "";
    /** Text values kept for the session. */
    public Properties sessionVariables = new Properties();
    /** Objects kept for the session. */
    public Map<String, Object> sessionStuff = new HashMap<String, Object>();
    /** Copy of the current request's parameters. */
    public IMRequest imRequest;
    /** The current request. */
    public HttpServletRequest request;
    /** The page's writer. */
    public JspWriter out;
    /** scheme://host:port of the current request. */
    public String httpx_host;

    /**
     * @param sid   session id
     */
    public IMSession(final String sid) {
        _sid = sid;
    }

    /**
     * @param regID id of the logged-in user
     */
    public void setRegID(final String regID) {
        this.regID = regID;
    }

    /**
     * Binds the request a page is serving and the page's writer to this session.
     * @param req       the current request
     * @param writer    the page's writer
     */
    public void bind(final HttpServletRequest req, final JspWriter writer) {
        request = req;
        out = writer;
        imRequest = new IMRequest(req);
        httpx_host = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort();
    }
}
