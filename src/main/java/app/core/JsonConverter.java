package app.core;

import com.google.gson.Gson;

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
}
