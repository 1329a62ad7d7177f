// Stand-in for the other app version's in-house reply parser base (Gson based).
package commonlibrary.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns a reply body into the bean a request model hands to its callback.
 */
public abstract class DataParser {
    public abstract Object parserData(String json, Gson gson);

    /**
     * The JSON read as a {@code cls}, or null when it is not such JSON.
     */
    protected Object getBean(String json, Gson gson, Class<?> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
