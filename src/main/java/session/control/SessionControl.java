/*
 * Declares a control with active and enabled flags, a size, an int-to-int value lookup and a mode
 * taken from the three MODE constants.
 */
package session.control;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionControl
{
	
	public static final int MODE_OFF = 0;
	public static final int MODE_ON = 1;
	public static final int MODE_AUTO = 2;

	public boolean isActive();

	public void setActive(boolean active);

	public void setSize(int w, int h);

	public int getSize();

	public int getValue(int x);

	public boolean isEnabled();

	public void setEnabled(boolean enabled);

    void setMode(int mode);

    /**
     * SOURCE retention means the compiler discards this annotation, so it is absent from class
     * files and at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetention
    {	
	}

}
