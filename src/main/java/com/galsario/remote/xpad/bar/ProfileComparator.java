/*
 * Orders profiles by the part of the file name after the last underscore, with ".xml" removed:
 * numerically when both parts parse as long, so "pad_2.xml" sorts before "pad_10.xml".
 */
package com.galsario.remote.xpad.bar;

import java.util.Comparator;

public class ProfileComparator implements Comparator<Profile> {

	@Override
	public int compare(Profile lhs, Profile rhs) {
        String file1 = lhs.fileName;
        String file2 = rhs.fileName;

        String[] temp1 = file1.split("_");
        String[] temp2 = file2.split("_");

        String suffix1 = temp1[temp1.length-1];
        String suffix2 = temp2[temp2.length-1];

        final String ext = ".xml";

        suffix1 = suffix1.replace(ext, "");
        suffix2 = suffix2.replace(ext, "");

        long val1;
        long val2;

        try {
            val1 = Long.parseLong(suffix1);
            val2 = Long.parseLong(suffix2);
        } catch(Exception e) {
            // If either part is not numeric, both fall back to string order, so "3" sorts before
            // "a".
            return suffix1.compareTo(suffix2);
        }

        return (val1 < val2) ? -1 : ((val1 == val2) ? 0 : 1);
    }

}
