/*
 * Orders strings so that embedded numbers compare by value. Each string is split into alternating
 * runs of digits and non-digits, and the runs are compared pairwise. Two digit runs compare as
 * numbers, so "file9" sorts before "file10"; any other pair compares lexicographically. When one
 * string's runs are a prefix of the other's, the one with fewer runs comes first.
 */
package com.galsario.remote.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NaturalOrderComparator implements Comparator<String> {
    private static final Pattern DIGIT_PATTERN = Pattern.compile("\\d+|\\D+");

    private static boolean isDigits(String s) {
        return s.matches("\\d+");
    }

    private static List<String> splitNumericParts(String s) {
        List<String> parts = new ArrayList<>();
        Matcher m = DIGIT_PATTERN.matcher(s);
        while (m.find()) {
            parts.add(m.group());
        }
        return parts;
    }

    @Override
    public int compare(String a, String b) {
        List<String> aParts = splitNumericParts(a);
        List<String> bParts = splitNumericParts(b);

        for (int i = 0; i < Math.min(aParts.size(), bParts.size()); i++) {
            String aPart = aParts.get(i);
            String bPart = bParts.get(i);

            int cmp;
            if (isDigits(aPart) && isDigits(bPart)) {
                // Digit runs may exceed the int range
                BigInteger aNum = new BigInteger(aPart);
                BigInteger bNum = new BigInteger(bPart);
                // Leading zeros carry no weight, so "a07" and "a7" compare as equal.
                cmp = aNum.compareTo(bNum);
            } else {
                cmp = aPart.compareTo(bPart);
            }

            if (cmp != 0) return cmp;
        }

        return Integer.compare(aParts.size(), bParts.size());
    }
}
