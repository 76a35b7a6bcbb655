package app.media;

/**
 * The bundled analytics engine's singleton that holds the current session (null until one is
 * started, which nothing in the app does).
 */
final class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private AgentSession session;

    static SessionManager getInstance() {
        return instance;
    }

    /**
     * Both accessors share this lock, so a read after stopSession returns null.
     */
    synchronized AgentSession getSession() {
        return session;
    }

    synchronized void stopSession() {
        session = null;
    }
}
