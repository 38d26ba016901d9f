/*
 * Converts between datatransport Priority values and small integers in both directions. It uses
 * two static tables filled once when the class loads.
 */
package app.priority;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.android.datatransport.Priority;

import java.util.HashMap;

public final class PriorityMapping {
  private static SparseArray<Priority> priorityByValue = new SparseArray<>();
  private static HashMap<Priority, Integer> valueByPriority = new HashMap<>();

  static {
    // Three entries: DEFAULT is 0, VERY_LOW is 1 and HIGHEST is 2. So toIntValue(VERY_LOW) returns
    // 1 and fromIntValue(2) returns HIGHEST.
    valueByPriority.put(Priority.DEFAULT, 0);
    valueByPriority.put(Priority.VERY_LOW, 1);
    valueByPriority.put(Priority.HIGHEST, 2);

    // HashMap iteration order is unspecified, but SparseArray.append still places out-of-order
    // keys correctly. The reverse table ends up holding the same three pairs.
    for (Priority priority : valueByPriority.keySet()) {
      priorityByValue.append(valueByPriority.get(priority), priority);
    }
  }

  public static int toIntValue(@NonNull Priority priority) {
    Integer value = valueByPriority.get(priority);
    if (value == null) {
      throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
    } else {
      return value;
    }
  }

  @NonNull
  public static Priority fromIntValue(int priorityValue) {
    // Any int other than 0, 1 or 2 finds nothing and throws IllegalArgumentException; for example,
    // 3 fails.
    Priority priority = priorityByValue.get(priorityValue);
    if (priority == null) {
      throw new IllegalArgumentException("Unknown Priority for value " + priorityValue);
    } else {
      return priority;
    }
  }
}
