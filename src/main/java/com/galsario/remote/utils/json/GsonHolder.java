/*
 * Builds one shared Gson at class load whose readers for int, long, float, double and boolean,
 * boxed and primitive, accept values written either as JSON numbers or as JSON strings. Input that
 * cannot be parsed becomes null with an error log instead of an exception. Writers emit the plain
 * JSON value, or null for a null reference. The instance is created once in the static block and
 * handed out by getGson, and the class cannot be instantiated.
 */
package com.galsario.remote.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GsonHolder {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Json");
    /**
     * Assigned only in the static initializer, so every caller of getGson shares this one
     * instance.
     */
    private static Gson gson;

    static {
        // Gson matches registered adapters by exact type, so Integer.class does not cover int
        // fields; each boxed class and its primitive class are registered separately.
        GsonBuilder gsonBuilder = new GsonBuilder();
// Explicit java.lang.Integer adapter
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerAdapter());
// Primitive int adapter
        IntegerAdapter intAdapter = new IntegerAdapter();
        gsonBuilder.registerTypeAdapter(int.class, intAdapter);
// Explicit java.lang.Long adapter
        gsonBuilder.registerTypeAdapter(Long.class, new LongAdapter());
// Primitive long adapter
        LongAdapter longAdapter = new LongAdapter();
        gsonBuilder.registerTypeAdapter(long.class, longAdapter);
// Explicit java.lang.Float adapter
        gsonBuilder.registerTypeAdapter(Float.class, new FloatAdapter());
// Primitive float adapter
        FloatAdapter floatAdapter = new FloatAdapter();
        gsonBuilder.registerTypeAdapter(float.class, floatAdapter);

        // Explicit java.lang.Double adapter
        gsonBuilder.registerTypeAdapter(Double.class, new DoubleAdapter());
// Primitive double adapter
        DoubleAdapter doubleAdapter = new DoubleAdapter();
        gsonBuilder.registerTypeAdapter(double.class, doubleAdapter);

        // Explicit java.lang.Boolean adapter
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
        // Primitive boolean adapter
        BooleanAdapter booleanAdapter = new BooleanAdapter();
        gsonBuilder.registerTypeAdapter(boolean.class, booleanAdapter);
        gson = gsonBuilder.create();
    }

    /**
     * Gson instances are thread-safe, so the single instance can be used from any thread.
     */
    public static Gson getGson() {
        return gson;
    }

    private static class IntegerAdapter extends TypeAdapter<Integer> {
        IntegerAdapter() {
        }

        @Override
        public Integer read(JsonReader reader) throws IOException {
            // The null token must be consumed, otherwise the reader stays on it and the rest of
            // the enclosing read goes out of step.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            // nextString also returns the text of a JSON number, so both 42 and "42" arrive here
            // as "42".
            String val = reader.nextString();
            try {
                // decode accepts sign and radix prefixes: "0x1F" and "#1F" give 31, "010" gives 8
                // (a leading zero means octal); "1.5" or "3000000000" (above Integer.MAX_VALUE)
                // throw.
                return Integer.decode(val);
            } catch (NumberFormatException e) {
                LOGGER.error("read value<{}> to int error\n", val, e);
                // A bad value yields null for this one field rather than aborting the whole parse.
                return null;
            }
        }

        @Override
        public void write(JsonWriter writer, Integer value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }

    private static class LongAdapter extends TypeAdapter<Long> {
        LongAdapter() {
        }

        @Override
        public Long read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            String val = reader.nextString();
            try {
                // Same rules as Integer.decode but with the long range: "0x10" gives 16, and a
                // value beyond Long.MAX_VALUE fails.
                return Long.decode(val);
            } catch (NumberFormatException e) {
                LOGGER.error("read value<{}> to long error\n",val,e);
                return null;
            }
        }

        @Override
        public void write(JsonWriter writer, Long value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }

    private static class FloatAdapter extends TypeAdapter<Float> {
        FloatAdapter() {
        }

        @Override
        public Float read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            String val = reader.nextString();
            try {
                // valueOf accepts decimal, exponent and suffixed forms and leading zeros are not
                // octal: "1e3" gives 1000.0, "2.5f" gives 2.5, "010" gives 10.0.
                return Float.valueOf(val);
            } catch (NumberFormatException e) {
                LOGGER.error("read value<{}> to float error\n", val, e);
                return null;
            }
        }

        @Override
        public void write(JsonWriter writer, Float value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }

    private static class DoubleAdapter extends TypeAdapter<Double> {
        DoubleAdapter() {
        }

        @Override
        public Double read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            String val = reader.nextString();
            try {
                // Parsed like the float case but to double precision, e.g. "0.1" keeps more digits
                // than Float.valueOf would.
                return Double.valueOf(val);
            } catch (NumberFormatException e) {
                LOGGER.error("read value<{}> to double error\n", val, e);
                return null;
            }
        }

        @Override
        public void write(JsonWriter writer, Double value) throws IOException {
            if (value == null) {
                writer.nullValue();
            } else {
                writer.value(value);
            }
        }
    }

    private static class BooleanAdapter extends TypeAdapter<Boolean> {
        BooleanAdapter() {
        }

        @Override
        public Boolean read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            } else if (reader.peek() == JsonToken.BOOLEAN) {
                return reader.nextBoolean();
            } else {
                String val = reader.nextString();
                try {
                    // Numeric flags: 1 gives TRUE, 0 gives FALSE, any other integer such as 2 or
                    // -1 gives null without logging; because of decode, "0x1" also counts as 1.
                    Integer ir = Integer.decode(val);
                    if (1 == ir.intValue()) {
                        return Boolean.TRUE;
                    }
                    if (ir.intValue() == 0) {
                        return Boolean.FALSE;
                    }
                    return null;
                } catch (NumberFormatException e) {
                    // Text is matched case-insensitively, so "TRUE" and "False" are accepted while
                    // "yes" is logged and becomes null.
                    if ("true".equalsIgnoreCase(val)) {
                        return Boolean.TRUE;
                    }
                    if ("false".equalsIgnoreCase(val)) {
                        return Boolean.FALSE;
                    }
                    LOGGER.error("read value<{}> to Boolean error\n",val,e);
                    return null;
                }
            }
        }

        @Override
        public void write(JsonWriter writer, Boolean value) throws IOException {
            if (value == null) {
                writer.nullValue();
            } else {
                writer.value(value);
            }
        }
    }

    /**
     * Prevents instantiation; the shared instance is reached only through getGson.
     */
    private GsonHolder() {
    }
}
