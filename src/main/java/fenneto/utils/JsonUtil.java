package fenneto.utils;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * JSON through Gson. A null or empty input gives null; malformed JSON or a wrong shape throws
 * (JsonParseException). Buffers are read as UTF-8 from their position, which they advance.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T toObject(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T toObject(ByteBuffer buf, Class<T> clazz) {
        return toObject(buf, (Type) clazz);
    }

    public static <T> T toObject(ByteBuffer buf, Type type) {
        return buf == null ? null : JsonUtil.<T>toObject(new BufferInputStream(buf), type);
    }

    public static <T> T toObject(InputStream in, Class<T> clazz) {
        return toObject(in, (Type) clazz);
    }

    public static <T> T toObject(InputStream in, Type type) {
        return in == null ? null : GSON.<T>fromJson(new InputStreamReader(in, UTF8), type);
    }
}
