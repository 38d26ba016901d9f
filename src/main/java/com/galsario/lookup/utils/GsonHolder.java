/*
 * Builds one shared Gson in which Integer, Long, Float and Double values, both boxed and
 * primitive, go through the lenient adapters below. Each adapter reads the next token as text, so
 * a JSON number and a quoted numeric string both parse. A value the parser rejects is logged and
 * becomes null instead of failing the whole read. Writing emits the number unchanged, or a JSON
 * null for a null box. The static block runs when the class initializes, before getGson can
 * return, so callers never see an unbuilt instance.
 */
package com.galsario.lookup.utils;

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
    private final static Logger logger = LoggerFactory.getLogger("ST-Lookup");

    /**
     * Assigned only in the static block; every caller of getGson shares this one instance.
     */
    private static Gson gson;

    static {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Gson looks up adapters by exact type, so the boxed and primitive classes are both
        // registered; int and Integer fields then parse the same way.
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerAdapter());
        gsonBuilder.registerTypeAdapter(int.class, new IntegerAdapter());
        gsonBuilder.registerTypeAdapter(Long.class, new LongAdapter());
        gsonBuilder.registerTypeAdapter(long.class, new LongAdapter());
        gsonBuilder.registerTypeAdapter(Float.class, new FloatAdapter());
        gsonBuilder.registerTypeAdapter(float.class, new FloatAdapter());
        gsonBuilder.registerTypeAdapter(Double.class, new DoubleAdapter());
        gsonBuilder.registerTypeAdapter(double.class, new DoubleAdapter());
        gson = gsonBuilder.create();
    }

    private GsonHolder() {
    }

    static Logger getLogger() {
        return logger;
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * Null reads as null. Otherwise the token text goes through Integer.valueOf: 12 or "12" gives
     * 12, while "1.5" or "abc" logs an error and yields null.
     */
    private static class IntegerAdapter extends TypeAdapter<Integer> {

        @Override
        public Integer read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // nextString returns the text of a number token as well as of a string token, which is
            // what lets quoted numbers through. Other token kinds, such as booleans or objects,
            // make it throw IllegalStateException, which is not caught here.
            final String value = in.nextString();
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to int error\n", value, e);
            }
            return null;
        }

        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            // A null box has no numeric form, so it is written as a JSON null.
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
    }

    /**
     * Same scheme with Long.valueOf; "9000000000" parses here, while an int field would log it and
     * get null.
     */
    private static class LongAdapter extends TypeAdapter<Long> {

        @Override
        public Long read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            final String value = in.nextString();
            try {
                return Long.valueOf(value);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to long error\n", value, e);
            }
            return null;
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

    /**
     * Same scheme with Float.valueOf, which also accepts exponents, so "1e3" gives 1000.0.
     */
    private static class FloatAdapter extends TypeAdapter<Float> {

        @Override
        public Float read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            final String value = in.nextString();
            try {
                return Float.valueOf(value);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to float error\n", value, e);
            }
            return null;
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

        @Override
        public Double read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            final String value = in.nextString();
            try {
                return Double.valueOf(value);
            } catch (NumberFormatException e) {
                getLogger().error("read value<{}> to double error\n", value, e);
            }
            return null;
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
}
