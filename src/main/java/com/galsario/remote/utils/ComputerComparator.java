/*
 * Orders ServerItem2 entries: compare picks one of four comparisons from sortType, and the
 * favorite, status and OS comparisons fall back to comparing names when their own key is equal, so
 * ties always end in name order. sortOrder flips the direction of every comparison. setSorting
 * replaces both keys at once, and the next sort uses them. Both keys must be non-null, because a
 * switch on a null String throws NullPointerException.
 */
package com.galsario.remote.utils;

import com.galsario.remote.serverlist.ServerItem2;

import java.util.Comparator;

public class ComputerComparator implements Comparator<ServerItem2> {

  /**
   * These defaults give ascending name order until setSorting is called.
   */
  private String sortType = NAME_SORT_KEY;
  private String sortOrder = ASCENDING_ORDER_KEY;

  private static final String FAVORITES_SORT_KEY = "SORT_BY_COMPUTER_FAVORITES";
  private static final String STATUS_SORT_KEY = "SORT_BY_COMPUTER_STATUS";
  private static final String OS_SORT_KEY = "SORT_BY_COMPUTER_OS";
  private static final String NAME_SORT_KEY = "SORT_BY_COMPUTER_NAME";
  private static final String ASCENDING_ORDER_KEY = "SORT_IN_Ascending_ORDER";
  private static final String DESCENDING_ORDER_KEY = "SORT_IN_Descending_ORDER";


  private int compareFavorites(ServerItem2 item0, ServerItem2 item1) {

    int favs0 = item0.isFavorite() ? 1 :0;
    int favs1 = item1.isFavorite() ? 1 :0;

    if (favs0 != favs1) {
      switch (sortOrder) {
        case ASCENDING_ORDER_KEY:
          // In ascending order, favorites come first: if item0 is a favorite (1 against 0), the
          // result is -1. Any other order key skips both cases and falls through to the name
          // comparison.
          return favs0 > favs1 ? -1 : 1;
        case DESCENDING_ORDER_KEY:
          return favs0 > favs1 ? 1 : -1;
      }
    }
    return compareNames(item0, item1);
  }

  private int compareNames(ServerItem2 item0, ServerItem2 item1) {
    int result = StringUtils.compareNullable(item0.getServerInfo().getName(), item1.getServerInfo().getName());
    switch (sortOrder) {
      case ASCENDING_ORDER_KEY:
        return result;
      case DESCENDING_ORDER_KEY:
        return -1 * result;
    }
    // Any order key other than the two known ones leaves the name result unflipped, so it acts
    // like ascending.
    return result;
  }

  private int compareOs(ServerItem2 item0, ServerItem2 item1) {
    int os0 = item0.getServerInfo().getServerType();
    int os1 = item1.getServerInfo().getServerType();
    if (os0 != os1) {
      switch (sortOrder) {
        case ASCENDING_ORDER_KEY:
          // In ascending order, the higher server type sorts first: types 3 and 1 give -1 when
          // item0 has 3.
          return os0 > os1 ? -1 : 1;
        case DESCENDING_ORDER_KEY:
          return os0 > os1 ? 1 : -1;
      }
    }
    return compareNames(item0, item1);
  }

  private int compareStatus(ServerItem2 item0, ServerItem2 item1) {
    int status0 = (item0.getServerInfo().isOnline()) ? 1 : 0;
    int status1 = (item1.getServerInfo().isOnline()) ? 1 : 0;
    if (status0 != status1) {
      switch (sortOrder) {
        case ASCENDING_ORDER_KEY:
          // In ascending order, online servers come before offline ones, because online maps to 1.
          return status0 > status1 ? -1 : 1;
        case DESCENDING_ORDER_KEY:
          return status0 > status1 ? 1 : -1;
      }
    }
    return compareNames(item0, item1);
  }

  @Override
  public int compare(ServerItem2 s1, ServerItem2 s2) {
    // An unrecognised sort type falls back to name order, the same as NAME_SORT_KEY.
    switch (sortType) {
      case FAVORITES_SORT_KEY:
        return compareFavorites(s1, s2);
      case STATUS_SORT_KEY:
        return compareStatus(s1, s2);
      case OS_SORT_KEY:
        return compareOs(s1, s2);
      case NAME_SORT_KEY:
        return compareNames(s1,s2);
      default:
        return compareNames(s1, s2);
    }
  }
  public void setSorting(String sortingType, String order){
    sortType = sortingType;
    sortOrder = order;
  }
}
