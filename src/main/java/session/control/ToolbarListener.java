package session.control;

/**
 * Listener that a ToolbarControl is given with setListener.
 */
public interface ToolbarListener
{
}
