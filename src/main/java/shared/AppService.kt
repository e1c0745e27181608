package shared

/** The type of the app's screen services; SettingsService is one. No member is called through it. */
interface AppService
