/*
 * Implements JSON string encoding and decoding on top of a shared configuration and serializers
 * module. Decoding reads the whole string through a StringJsonLexer and a StreamingJsonDecoder
 * that starts in object mode. Encoding writes into a temporary StringOutput through
 * JsonEncoderHelper. Default is a ready-made instance with a configuration whose flags are all
 * false, null string options and an empty serializers module.
 */
package app.core;

public abstract class AbstractStringFormat implements StringFormat {

    public final JsonConfiguration config;
    public final SerializersModule serializersModule;
    public final CharBuffer buffer = new CharBuffer();

    public AbstractStringFormat(JsonConfiguration config, SerializersModule module) {
        this.config = config;
        this.serializersModule = module;
    }

    /* Core format configurations and properties */
    public final JsonConfiguration getConfig() {
        return config;
    }

    public final CharBuffer getBuffer() {
        return buffer;
    }

    @Override
    public SerializersModule getSerializersModule() {
        return serializersModule;
    }

    /* JSON deserialization */
    @Override
    public final <T> T decodeFromString(DeserializationStrategy<T> deserializer, String string) {
        Intrinsics.checkNotNullParameter(deserializer, "deserializer");
        Intrinsics.checkNotNullParameter(string, "string");
        Lexer lexer = new StringJsonLexer(string);
        // The decoder receives this format, so it reads its configuration and module from here;
        // the null last argument is passed as is.
        StreamingJsonDecoder input = new StreamingJsonDecoder(this, WriteMode.OBJ, lexer, deserializer.getDescriptor(), null);
        T result = input.decodeSerializableValue(deserializer);
        // Decoding stops after one complete value, so this check rejects trailing text such as a
        // second value after the first instead of silently ignoring it.
        lexer.expectEof();
        return result;
    }

    /* JSON serialization */
    @Override
    public final <T> String encodeToString(SerializationStrategy<? super T> serializer, T value) {
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        StringOutput output = new StringOutput();
        try {
            JsonEncoderHelper.encodeTo(this, output, serializer, value);
            return output.toString();
        } finally {
            // Runs on success and on failure, so the output is released even when the serializer
            // throws.
            output.release();
        }
    }

    /**
     * Accepts a marker argument and ignores it, delegating to the two-argument constructor.
     */
    public AbstractStringFormat(JsonConfiguration config, SerializersModule module, DefaultConstructorMarker marker) {
        this(config, module);
    }

    /**
     * Shared instance built once when the class loads; Companion itself is a full format, so
     * Default can encode and decode directly.
     */
    public static final Companion Default = new Companion((DefaultConstructorMarker) null);

    public static final class Companion extends AbstractStringFormat {
        public Companion() {
            super(new JsonConfiguration(false, false, false, false, false, false, (String) null, false, false, (String) null, false, false, 4095, (DefaultConstructorMarker) null), SerializersModules.EmptySerializersModule(), (DefaultConstructorMarker) null);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
