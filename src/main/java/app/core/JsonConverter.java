package app.core;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One Gson per injected instance; callers share it through the singleton scope.
 */
@Singleton
public final class JsonConverter {
    public final Gson gson = new Gson();

    @Inject
    public JsonConverter() {
    }

    /**
     * Parses json as the given type; JSON null gives null.
     */
    public <T> T fromJsonOrJsonNull(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * The value as JSON, or an empty string for null.
     */
    public String jsonOrEmpty(Object value) {
        return value == null ? "" : gson.toJson(value);
    }
}
