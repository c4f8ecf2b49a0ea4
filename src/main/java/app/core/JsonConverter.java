package app.core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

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
     * Parses json as the given type; JSON that does not parse gives null, as JSON null does.
     */
    public <T> T fromJsonOrJsonNull(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The value as JSON, or an empty string for null.
     */
    public String jsonOrEmpty(Object value) {
        return value == null ? "" : gson.toJson(value);
    }
}
