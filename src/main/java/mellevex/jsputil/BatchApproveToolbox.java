package mellevex.jsputil;

import mellevex.imsession.IMSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps at most one pending delayed unlock of studies per session.
 */
public class BatchApproveToolbox {

    private final static Map<String, Thread> PENDING = new HashMap<String, Thread>();

    /**
     * Aborts the session's pending unlock, if any, and starts a new one that unlocks the studies
     * of the request's "cLocks" parameter a minute from now.
     * @param is    current session, bound to the request
     * @return      the thread of the new unlock
     */
    public static synchronized Thread startUnlocking(final IMSession is) {
        abortUnlocking(is._sid);
        final Thread thread = new Thread(new UnlockTask(is), "UnlockTask " + is._sid);
        PENDING.put(is._sid, thread);
        thread.start();
        return thread;
    }

    /**
     * Removes the session's pending unlock and interrupts its thread unless that is the calling one.
     * @param sid   session id
     */
    public static synchronized void abortUnlocking(final String sid) {
        final Thread thread = PENDING.remove(sid);
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
    }
}
