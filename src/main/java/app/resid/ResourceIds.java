/*
 * Exposes one non-final static resource id inside a nested group; neither class can be
 * instantiated.
 */
package app.resid;

public final class ResourceIds {
  public static final class ResourceGroup {
    public static int resourceId = 2131298037;

    private ResourceGroup() {}
  }

  private ResourceIds() {}
}
