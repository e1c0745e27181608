/*
 * Builds an HTTP logging interceptor that routes its output through the app Logger. It logs full
 * bodies in debug builds and only headers otherwise.
 */
package app.core;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingClientFactory {
   public final HttpLoggingInterceptor createClient() {
      HttpLoggingInterceptor.Level logLevel = AppAnalytics.INSTANCE.isDebugBuild() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.HEADERS;
      Logger logger = Logger.INSTANCE;
      LogAdapter adapter = new LogAdapter(logger);
      HttpLoggingInterceptor client = new HttpLoggingInterceptor(adapter);
      client.setLevel(logLevel);
      return client;
   }
}
