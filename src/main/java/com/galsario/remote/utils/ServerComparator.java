/*
 * Supplies five Comparator classes that order ServerBean objects; each casts both arguments to
 * ServerBean and compares one or two of its fields. The orders are: highest id first, by IP value,
 * by name ignoring case, online first, and online first then by name. Arguments that are not
 * ServerBean throw ClassCastException on the cast.
 */
package com.galsario.remote.utils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.net.NetworkHelper;

import java.util.Comparator;

public class ServerComparator {

    public static class ServerComparatorBaseID implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            int ret = 0;

            ServerBean sever1 = (ServerBean)o1;
            ServerBean sever2 = (ServerBean)o2;

            long id_1 = sever1.getId();
            long id_2 = sever2.getId();

            // The sense is reversed, so ids sort in descending order: for ids 5 and 9 this returns
            // 1, so 9 sorts before 5.
            if (id_1 < id_2) ret = 1;
            else if (id_1 > id_2) ret = -1;
            else ret = 0;

            return ret;
        }

    }

    public static class ServerComparatorBaseIp implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            int ret = 0;

            ServerBean sever1 = (ServerBean)o1;
            ServerBean sever2 = (ServerBean)o2;

            // Sorts in ascending order of the long that NetworkHelper.ipToInt returns for each
            // address.
            long ip_1 = NetworkHelper.ipToInt(sever1.getMacIP());
            long ip_2 = NetworkHelper.ipToInt(sever2.getMacIP());

            if (ip_1 < ip_2) ret = -1;
            else if (ip_1 > ip_2) ret = 1;
            else ret = 0;

            return ret;
        }

    }

    public static class ServerComparatorBaseAlphabetically implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            int ret = 0;

            ServerBean sever1 = (ServerBean)o1;
            ServerBean sever2 = (ServerBean)o2;

            String name1 = sever1.getMacName();
            String name2 = sever2.getMacName();

            // name2 is compared against name1 and the sign is flipped, which gives ascending order
            // ignoring case; both names must be non-null or compareToIgnoreCase throws.
            if (name2.compareToIgnoreCase(name1) < 0) ret = 1;
            else if (name2.compareToIgnoreCase(name1) > 0) ret = -1;
            else ret = 0;

            return ret;
        }
    }

    public static class ServerComparatorBaseOnline implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            int ret = 0;

            ServerBean sever1 = (ServerBean)o1;
            ServerBean sever2 = (ServerBean)o2;

            boolean online1 = sever1.getMacOnline();
            boolean online2 = sever2.getMacOnline();

            // Online servers sort first; two servers with the same status compare equal, so a
            // stable sort keeps their earlier order.
            if (true == online1 && !online2) ret = -1;
            else if(!online1 && true == online2) ret = 1;
            else ret = 0;

            return ret;
        }
    }

    public static class ServerComparatorBaseAlphabetOnline implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            int ret = 0;

            ServerBean sever1 = (ServerBean)o1;
            ServerBean sever2 = (ServerBean)o2;

            String name1 = sever1.getMacName();
            String name2 = sever2.getMacName();

            boolean online1 = sever1.getMacOnline();
            boolean online2 = sever2.getMacOnline();

            // Online status decides first; the name comparison below runs only when both servers
            // share a status.
            if (online1 != online2) {
                if (true == online1) return -1;
                else if (true == online2) return 1;
            }

            if (name2.compareToIgnoreCase(name1) < 0) ret = 1;
            else if (name2.compareToIgnoreCase(name1) > 0) ret = -1;
            else ret = 0;

            return ret;
        }
    }
}
