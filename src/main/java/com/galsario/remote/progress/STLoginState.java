/*
 * Tracks login progress as an observable state value, notifying observers with the new State
 * whenever it actually changes. init moves from unknown to logged out; login, cancel and logout
 * each act only from one state, set an intermediate state on the calling thread, and start a new
 * thread that sets the final state. init has to be called before login, since login does nothing
 * unless the state is ST_LOGOUT. Observers may therefore be notified on those background threads
 * rather than the caller's.
 */
package com.galsario.remote.progress;

import com.galsario.remote.utils.StLogger;

import java.util.Observable;

/**
 * 
 * Finite state machine for the login status
 *
 */
public class STLoginState extends Observable {
	private final StLogger logger = StLogger.instance("ST-Main", 3);
	
	/**
	 * Starts as ST_UNKNOWN until init is called.
	 */
	private State state = State.ST_UNKNOWN;

	public void init()
	{
		if(logger.vable()){ logger.v("STLoginState::doInit"); }
		
		if(isState(State.ST_UNKNOWN)){
			setState(State.ST_LOGOUT);
		}
	}
	
	public void login()
	{
		if(logger.vable()){ logger.v("STLoginState::doLogin"); }
		
		if(isState(State.ST_LOGOUT)){
			setState(State.ST_DOING_LOGIN);
			Thread lt = new Thread(new Runnable(){

				@Override
				public void run() {
					if(logger.vable()){ logger.v("STLoginState::doLogin ST_DOING_LOGIN"); }
					
					// The re-check under the lock stops the login thread from overwriting
					// ST_DOING_CANCEL with ST_LOGIN once cancel has run.
					synchronized (STLoginState.this) {
						if(isState(State.ST_DOING_LOGIN)){ setState(State.ST_LOGIN); }
					}
					
					if(logger.vable()){ logger.v("STLoginState::doLogin ST_LOGIN"); }
				}	
			});
	     
			lt.start();
		}
	}
	
	public void cancel()
	{
		if(logger.vable()){ logger.v("STLoginState::doCancel"); }
		
		if(isState(State.ST_DOING_LOGIN)){
			synchronized (this) {
				// Checked again under the lock because the login thread may have reached ST_LOGIN
				// after the first check; in that case cancel does nothing.
				if(!isState(State.ST_DOING_LOGIN)){ return; }
				setState(State.ST_DOING_CANCEL);
			}
			Thread lt = new Thread(new Runnable(){

				@Override
				public void run() {
					if(logger.vable()){ logger.v("STLoginState::doLogin ST_DOING_CANCEL"); }
					
					setState(State.ST_LOGOUT);
					
					if(logger.vable()){ logger.v("STLoginState::doLogin ST_LOGOUT"); }
				}	
			});
	     
			lt.start();
		}
	}
	
	public void logout()
	{
		if(logger.vable()){ logger.v("STLoginState::doLogout"); }
		
		if(isState(State.ST_LOGIN)){
			// logout is ignored unless logged in, so calling it during ST_DOING_LOGIN changes
			// nothing.
			setState(State.ST_DOING_LOGOUT);
			Thread lt = new Thread(new Runnable(){

				@Override
				public void run() {
					if(logger.vable()){ logger.v("STLoginState::doLogin ST_DOING_CANCEL"); }
					
					setState(State.ST_LOGOUT);
					
					if(logger.vable()){ logger.v("STLoginState::doLogin ST_LOGOUT"); }
				}	
			});
	     
			lt.start();
		}
	}
	
	protected boolean isCancelable()
	{
		return true;
	}
	
	protected boolean isLoginAllowed()
	{
		return true;
	}
	
	protected boolean isLogoutAllowed()
	{
		return true;
	}
	
	public State getState() {
		return state;
	}

	public boolean isState(State state) {
		return this.state.equals(state);
	}

	/**
	 * Setting the current state again does nothing; setChanged is needed before notifyObservers,
	 * otherwise Observable sends no notification.
	 */
	final void setState(State state) {
		if(!this.state.equals(state)){
			this.state = state;		
			
			setChanged();
			notifyObservers(this.state);
		}
	}

	/** The states of the login, in the order init, login, cancel and logout move through them. */
	public enum State {
		ST_UNKNOWN,
		ST_LOGOUT,
		ST_DOING_LOGIN,
		ST_LOGIN,
		ST_DOING_CANCEL,
		ST_DOING_LOGOUT
	}
}
