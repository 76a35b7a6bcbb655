package app.media;

/**
 * Settings of an AgentSession, reloaded by SettingsRefreshTask.
 */
final class SessionSettings {

    static SessionSettings load() {
        // A fresh instance on every call; nothing is cached.
        return new SessionSettings();
    }
}
