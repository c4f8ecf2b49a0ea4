/*
 * Supplies JsonConverter instances through Dagger without needing any dependencies.
 */
package app.core;

import dagger.internal.Factory;

public final class JsonConverterFactory implements Factory<JsonConverter> {
    @Override
    public JsonConverter get() {
        // Each call constructs a new converter, each with its own Gson.
        return new JsonConverter();
    }

    public static final class InstanceHolder {
        /**
         * The factory holds no state, so this one shared instance can serve every caller.
         */
        public static final JsonConverterFactory instance = new JsonConverterFactory();
    }
}
