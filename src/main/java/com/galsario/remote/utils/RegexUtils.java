package com.galsario.remote.utils;

import androidx.core.util.PatternsCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * Needs at least 8 characters, with at least one digit, one lowercase and one uppercase ASCII
     * letter. For example, "Abcdefg1" passes and "abcdefg1" fails. Without DOTALL, a line
     * terminator anywhere makes the match fail.
     */
    public static final Pattern PASSWORD_PATTERN =
        Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,}$");

    /**
     * Matches any one of < > . , ; : " * + = / | \ ? or any whitespace character.
     */
    public static final Pattern SPECIAL_CHAR_PATTERN = Pattern.compile("[<>.,;:\"*+=/|\\\\?\\s]");

    /**
     * Only requires a first character that is not '@' and an '@' somewhere later, so "a@" passes.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[^@].*@.*");

    /**
     * Retrieve text between two regx string tags
     *
     * @param input String that you want to filter
     * @param tagL  Regx string that indicates the front end of the text you want to retrieve
     * @param tagR  Regx string that indicates the last end of the text you want to retrieve
     * @return The string between two tags, the input itself if it is empty, or null if no match is found.
     */
    public static String extractBetween(String input, String tagL, String tagR) {
        // Empty input is returned unchanged rather than null.
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        String filtered;
        // The contains checks are literal, but the tags are then compiled as part of a regex.
        // DOTALL lets the capture cross newlines. The greedy group runs from the first left tag to
        // the last right tag. For example, "<a>x</a><a>y</a>" gives "x</a><a>y".
        if (input.contains(tagL) && input.contains(tagR)) {
            String regex = tagL + "(.*)" + tagR;
            Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
            Matcher match = pattern.matcher(input);
            if (match.find()) {
                filtered = match.group(1);
            } else {
                filtered = null;
            }
        } else {
            filtered = null;
        }
        return filtered;
    }

    public static boolean containsSpecialChar(String input) {
        Matcher matcher = SPECIAL_CHAR_PATTERN.matcher(input);
        return matcher.find();
    }

    public static boolean isStrongPassword(String input) {
        return PASSWORD_PATTERN.matcher(input).matches();
    }

    public static boolean isStrictEmail(String input) {
        return PatternsCompat.EMAIL_ADDRESS.matcher(input).matches();
    }

    public static boolean isLooseEmail(String input) {
        return EMAIL_PATTERN.matcher(input).matches();
    }
}
