package holder;

/**
 * An object that holds another one, which AppComponent.Locator.find looks into.
 */
public interface ObjectHolder {
    Object get();
}
