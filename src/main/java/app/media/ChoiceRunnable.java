/*
 * Session task that marks the current agent session active only when it was built with result code
 * 200; any other code, or no session, changes nothing.
 */
package app.media;

final class ChoiceRunnable extends SessionTask {
    private ChoiceController controller;
    private int resultCode;

    ChoiceRunnable(ChoiceController controller, int resultCode) {
        this.controller = controller;
        this.resultCode = resultCode;
    }

    @Override
    public final void execute() {
        if (this.resultCode == 200) {
            AgentSession session = SessionManager.getInstance().getSession();
            if (session != null) {
                session.active = true;
            }
        }
    }
}
