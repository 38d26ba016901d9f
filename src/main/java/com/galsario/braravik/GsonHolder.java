/*
 * Builds one shared Gson in a static initializer, with lenient adapters for int, long, float,
 * double and boolean, each registered for both the boxed and the primitive type. Each reading
 * adapter accepts a JSON string or a number, parses the text itself, and on a parse failure logs
 * through the shared logger and returns null instead of throwing. Writing emits null for a null
 * value and otherwise the plain JSON value. ObjectAdapterWrapper reads untyped JSON into maps,
 * lists and boxed values and writes an Object by its runtime class.
 */
package com.galsario.braravik;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.bind.ObjectTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GsonHolder {

    private static final Logger logger = LoggerFactory.getLogger("ST-Braravik");
    /**
     * Assigned once by the static block below, which runs when the class is initialized, before
     * any call to getGson can return it; Gson instances can be shared across threads.
     */
    private static Gson gson;

    private GsonHolder() {
    }

    /**
     * Package-private so the nested adapters log through the same "ST-Braravik" logger.
     */
    static Logger getLogger() {
        return logger;
    }

    public static Gson getGson() {
        return gson;
    }

    static {
        final GsonBuilder gsonBuilder = new GsonBuilder();

        IntegerAdapter integerAdapter = new IntegerAdapter();
        // Gson picks adapters by exact type, so int.class needs its own registration alongside
        // Integer.class or primitive int fields would bypass this adapter.
        gsonBuilder.registerTypeAdapter(Integer.class, integerAdapter);
        gsonBuilder.registerTypeAdapter(int.class, integerAdapter);

        LongAdapter longAdapter = new LongAdapter();
        gsonBuilder.registerTypeAdapter(Long.class, longAdapter);
        gsonBuilder.registerTypeAdapter(long.class, longAdapter);

        FloatAdapter floatAdapter = new FloatAdapter();
        gsonBuilder.registerTypeAdapter(Float.class, floatAdapter);
        gsonBuilder.registerTypeAdapter(float.class, floatAdapter);

        DoubleAdapter doubleAdapter = new DoubleAdapter();
        gsonBuilder.registerTypeAdapter(Double.class, doubleAdapter);
        gsonBuilder.registerTypeAdapter(double.class, doubleAdapter);

        BooleanAdapter booleanAdapter = new BooleanAdapter();
        gsonBuilder.registerTypeAdapter(boolean.class, booleanAdapter);
        gsonBuilder.registerTypeAdapter(Boolean.class, booleanAdapter);

        gson = gsonBuilder.create();
    }

    private static class IntegerAdapter extends TypeAdapter<Integer> {
        public IntegerAdapter() {
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // nextString returns the text of either a STRING or a NUMBER token, so both 42 and
            // "42" reach the decoder; a boolean, array or object token makes it throw
            // IllegalStateException, which is not caught here.
            String curValue = in.nextString();

            try {
                // decode also accepts hex and octal forms: "0x1F" and "#1F" give 31, and "010"
                // gives 8; "1.5" or a value beyond the int range fails and ends in the null below.
                return Integer.decode(curValue);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to int error\n", curValue, e);
                return null;
            }
        }

        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
    }

    private static class LongAdapter extends TypeAdapter<Long> {
        public LongAdapter() {
        }

        @Override
        public Long read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            String curValue = in.nextString();

            try {
                // Same parsing rules as the int adapter but with the long range, e.g. "3000000000"
                // decodes, while it would fail as an int.
                return Long.decode(curValue);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to long error\n", curValue, e);
                return null;
            }
        }

        @Override
        public void write(JsonWriter out, Long value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
    }

    private static class FloatAdapter extends TypeAdapter<Float> {
        public FloatAdapter() {
        }

        @Override
        public Float read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            String curValue = in.nextString();

            try {
                // valueOf accepts forms such as "1e3", "NaN", "Infinity" and a trailing type
                // suffix like "1.5f"; any other text is logged and read as null.
                return Float.valueOf(curValue);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to float error\n", curValue, e);
                return null;
            }
        }

        @Override
        public void write(JsonWriter out, Float value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
    }

    private static class DoubleAdapter extends TypeAdapter<Double> {
        public DoubleAdapter() {
        }

        @Override
        public Double read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            String curValue = in.nextString();

            try {
                // Same rules as the float adapter, but with double precision.
                return Double.valueOf(curValue);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to double error\n", curValue, e);
                return null;
            }
        }

        @Override
        public void write(JsonWriter out, Double value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
    }

    private static class BooleanAdapter extends TypeAdapter<Boolean> {
        public BooleanAdapter() {
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            // Friendly null handling is done here
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // A real JSON true or false is taken as is; only strings and numbers go through the
            // conversions below.
            if (in.peek() == JsonToken.BOOLEAN) {
                return in.nextBoolean();
            }

            String curValue = in.nextString();

            try {
                // Numeric text maps 1 to true and 0 to false, and decode also lets "0x1" mean
                // true; any other integer, such as "2", gives null without a log entry.
                Integer intValue = Integer.decode(curValue);
                if (1 == intValue) {
                    return true;
                } else if (0 == intValue) {
                    return false;
                } else {
                    return null;
                }
            } catch (NumberFormatException e) {
                // Non-numeric text matches true or false ignoring case, so "TRUE" and "False" both
                // work; anything else is logged and read as null.
                if ("true".equalsIgnoreCase(curValue)) {
                    return true;
                } else if ("false".equalsIgnoreCase(curValue)) {
                    return false;
                } else {
                    GsonHolder.getLogger().error("read value<{}> to Boolean error\n", curValue, e);
                    return null;
                }
            }
        }

        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            // Friendly null handling is done here
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }

    }

    private static class ObjectAdapterWrapper extends TypeAdapter<Object> {

        private final Gson gson;

        /**
         * Gson offers this factory every requested type; it claims only the raw Object type, and
         * returning null lets Gson go on to its other factories.
         */
        public static final TypeAdapterFactory factory = new TypeAdapterFactory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
                if (typeToken.getRawType() == Object.class) {
                    return (TypeAdapter<T>) new ObjectAdapterWrapper(gson);
                }
                return null;
            }
        };

        public ObjectAdapterWrapper(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            JsonToken jsonType = in.peek();
            switch (jsonType) {
                case BEGIN_OBJECT:
                    // LinkedTreeMap keeps keys in the order they appear in the JSON, and each
                    // value is read by a recursive call, so nested objects and arrays become
                    // nested maps and lists.
                    Map map = new LinkedTreeMap();
                    in.beginObject();
                    while (in.hasNext()) {
                        map.put(in.nextName(), read(in));
                    }
                    in.endObject();
                    return map;
                case BEGIN_ARRAY:
                    List list = new ArrayList();
                    in.beginArray();
                    while (in.hasNext()) {
                        list.add(read(in));
                    }
                    in.endArray();
                    return list;
                case STRING:
                    return in.nextString();
                case NUMBER:
                    String value = in.nextString();
                    // Any number text with a decimal point becomes a Double; whole numbers become
                    // an Integer, or a Long when they do not fit an int, e.g. "3000000000" fails
                    // Integer.valueOf and is returned as a Long.
                    if (value.contains(".")) {
                        return Double.valueOf(value);
                    } else {
                        try {
                            return Integer.valueOf(value);
                        } catch (Exception e) {
                            return Long.valueOf(value);
                        }
                    }
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    // Reached for tokens such as END_OBJECT, END_ARRAY, NAME or END_DOCUMENT,
                    // which cannot start a value.
                    throw new IllegalStateException();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }

            // The adapter is chosen by the runtime class, not by the declared Object type, so a
            // String held in an Object field is written as a JSON string.
            TypeAdapter typeAdapter = gson.getAdapter(value.getClass());
            // A bare Object instance resolves to Gson's ObjectTypeAdapter, and it is written as an
            // empty JSON object {} here instead of being handed to that adapter.
            if (typeAdapter instanceof ObjectTypeAdapter) {
                out.beginObject();
                out.endObject();
                return;
            }

            typeAdapter.write(out, value);
        }
    }
}
