/*
 * Declares four no-argument callbacks, for start, stop, resume and pause, each returning nothing.
 */
package session.control;

public interface SessionListener 
{
	void onStart();
	void onStop();
	void onResume();
	void onPause();

}
