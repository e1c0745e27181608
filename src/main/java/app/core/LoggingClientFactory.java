package app.core;

public final class LoggingClientFactory {
   public final HttpLogger createClient() {
      // Every logger created here writes through Logger.INSTANCE. Debug builds get BODY level, all
      // others HEADERS.
      HttpLogger.Level logLevel = AppAnalytics.INSTANCE.isDebugBuild() ? HttpLogger.Level.BODY : HttpLogger.Level.HEADERS;
      Logger logger = Logger.INSTANCE;
      LogAdapter adapter = new LogAdapter(logger);
      HttpLogger client = new HttpLogger(adapter);
      client.setLevel(logLevel);
      return client;
   }
}
