/*
 * Produces OkHttp clients through an injected builder factory, with every client built from the
 * same fixed settings.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

public final class HttpClientProvider {
    public final ApiServiceBuilder clientFactory;

    public HttpClientProvider(ApiServiceBuilder okHttpClientBuilderFactory) {
        Intrinsics.checkNotNullParameter(okHttpClientBuilderFactory, "okHttpClientBuilderFactory");
        this.clientFactory = okHttpClientBuilderFactory;
    }

    public final OkHttpClient createClient() {
        // Each call builds a new client, passing 10, 10, 10 and true to the factory's builder.
        return this.clientFactory.clientBuilder(10L, 10L, 10L, true).build();
    }
}
