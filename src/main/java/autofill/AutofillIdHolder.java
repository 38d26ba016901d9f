package autofill;

import android.view.autofill.AutofillId;

import androidx.annotation.RequiresApi;

/**
 * Keeps the value of a {@link android.view.autofill.AutofillId}, stored as a plain {@link Object}.
 */
public class AutofillIdHolder {
  /**
   * Stored as Object so the field's type does not name AutofillId, which exists only from API 26.
   * getValue casts it back.
   */
  private final Object value;

  @RequiresApi(26)
  private AutofillIdHolder(AutofillId value) {
    this.value = value;
  }

  @RequiresApi(26)
  public static AutofillIdHolder of(AutofillId value) {
    return new AutofillIdHolder(value);
  }

  @RequiresApi(26)
  public AutofillId getValue() {
    return (AutofillId) value;
  }
}
