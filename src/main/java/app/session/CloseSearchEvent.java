package app.session;

/**
 * Posted on the EventBus to close the file transfer toolbar's search view.
 */
public class CloseSearchEvent {
}
