package ac.epsilon;

import com.google.gson.JsonObject;

// The meta object of z, kept as read.
public final class ab {
    private final JsonObject object;

    private ab(JsonObject object) {
        this.object = object;
    }

    static ab a(JsonObject object) {
        return new ab(object);
    }
}
