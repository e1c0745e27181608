package app.core;

public final class HttpClientProvider {
    public final OkHttpClientBuilderFactory clientFactory;

    public HttpClientProvider(OkHttpClientBuilderFactory okHttpClientBuilderFactory) {
        Intrinsics.checkNotNullParameter(okHttpClientBuilderFactory, "okHttpClientBuilderFactory");
        this.clientFactory = okHttpClientBuilderFactory;
    }

    public final OkHttpClient createClient() {
        // Every call builds a new client from a new builder. Nothing is cached, so callers that
        // want to share a client must keep it.
        return this.clientFactory.createBuilder(10L, 10L, 10L).build();
    }
}
