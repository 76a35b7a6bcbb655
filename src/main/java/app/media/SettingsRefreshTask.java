/*
 * Session task that reloads SessionSettings and stores the result in the session's settings field.
 */
package app.media;

final class SettingsRefreshTask extends SessionTask {
    private AgentSession session;

    SettingsRefreshTask(AgentSession session) {
        this.session = session;
    }

    @Override
    public final void execute() {
        this.session.settings = SessionSettings.load();
    }
}
