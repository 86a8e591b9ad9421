package mellevex;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.jasper.runtime.BodyContentImpl;

/**
 * Sessions bound to a fake request and a real JspWriter, and SQL on the tests' database.
 */
public class TestSupport {

    /**
     * @param params    name, value, name, value...; a repeated name gets several values
     * @return          a request with these parameters, for http://host:8080, method POST
     */
    public static HttpServletRequest request(final String... params) {
        final Map<String, String[]> map = new HashMap<String, String[]>();
        for (int i = 0; i < params.length; i += 2) {
            final String[] old = map.getOrDefault(params[i], new String[0]);
            final String[] vals = Arrays.copyOf(old, old.length + 1);
            vals[old.length] = params[i + 1];
            map.put(params[i], vals);
        }
        return (HttpServletRequest) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParameterMap": return map;
                        case "getParameter": return map.containsKey(args[0]) ? map.get(args[0])[0] : null;
                        case "getScheme": return "http";
                        case "getServerName": return "host";
                        case "getServerPort": return 8080;
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /**
     * @param params    request parameters as for {@link #request}
     * @return          session "sid1" bound to such a request and a writer that keeps its text
     */
    public static IMSession session(final String... params) {
        final IMSession is = new IMSession("sid1");
        is.bind(request(params), new BodyContentImpl(null));
        return is;
    }

    /**
     * @param is    a session of {@link #session}
     * @return      what was written to it
     */
    public static String output(final IMSession is) {
        return ((BodyContentImpl) is.out).getString();
    }

    /**
     * Runs a statement on the tests' database.
     * @param sql       the statement
     * @param params    its parameters
     * @throws SQLException when it fails
     */
    public static void sql(final String sql, final Object... params) throws SQLException {
        try (PreparedStatement stmt = IMEnv.getDB().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            stmt.execute();
        }
    }
}
