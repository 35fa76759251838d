/*
 * A fresh Gson builds the model from its fields; malformed JSON throws JsonSyntaxException.
 */
package in.aldabex.servicedealer.common.helpers;

import com.google.gson.Gson;

/**
 * Turns a JSON text into one of the app's models.
 */
public class JsonParser<T> {

    public static <E> E fromJson(String json, Class<E> type) {
        return new Gson().fromJson(json, type);
    }
}
