package com.galsario.remote.database.utils;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps a list of strings in one TEXT column as a JSON array.
 */
public class StringListConverter {
    @TypeConverter
    public static List<String> fromString(String value) {
        return value == null ? null : new Gson().fromJson(value, new TypeToken<List<String>>() {}.getType());
    }

    @TypeConverter
    public static String fromList(List<String> list) {
        return list == null ? null : new Gson().toJson(list);
    }
}
