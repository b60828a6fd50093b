/*
 * Runs a 60-second countdown for a registration code and reports progress to a single listener.
 * startComputeTimer starts a background thread. About every half second, that thread posts the
 * whole seconds elapsed to mHandler, and mHandler's dispatchMessage passes msg.what to the
 * listener on the handler's thread. While isRunning is true, a second call does not start another
 * thread.
 */
package com.cloud.addressbook.modle.main.registcount;

import android.os.Handler;
import android.os.Message;

public class RegistCodeTimer {

	/**
	 * Window length in milliseconds; the worker keeps looping until the measured elapsed time
	 * reaches it.
	 */
	final private long DuiringTimer = 60 * 1000 ;

	private boolean isRunning = false ;

	private static RegistCodeTimer mRegistCodeTimer ;

	private RegistTimerListener mRegistTimerListener ;

	public interface RegistTimerListener {

		public void onCountUpdate(int count) ;
	}
	
	public static RegistCodeTimer getInstance() {
		if ( null == mRegistCodeTimer ) {
			mRegistCodeTimer = new RegistCodeTimer() ;
		}
		return mRegistCodeTimer ;
	}
	
	private RegistCodeTimer() {
	    
	} 
	
	public boolean isCumputing() {
	    return isRunning ;
	}
	
	/**
	 * Bound to the Looper of the thread that first calls getInstance, so that thread must have a
	 * Looper.
	 */
	private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg) ;
            if ( null != mRegistTimerListener ) {
                mRegistTimerListener.onCountUpdate(msg.what) ;
            }
        }
	};

	public synchronized void startComputeTimer() {

		if ( !isRunning ) {

		    isRunning = true ;

		    new Thread(new TimerCode()).start() ;
		}
	}

	private class TimerCode implements Runnable {

        @Override
        public void run() {
            
            long startTime = System.currentTimeMillis() ;
            long spacingTime  ;
            do {
                // Elapsed time is measured before the sleep, so the first report is 0. The loop
                // ends on the first reading of 60000 ms or more: 60012 ms, for example, gives a
                // final count of 60.
                spacingTime = System.currentTimeMillis() - startTime ;
                try {
                    Thread.sleep(500) ;
                } catch (InterruptedException e) {
                    e.printStackTrace() ;
                }
                
                if ( null != mRegistTimerListener ) {
                    
                    mHandler.sendEmptyMessage((int)(spacingTime / 1000)) ;
                }
            }while ( spacingTime < DuiringTimer ) ;
            
            if ( null != mRegistTimerListener ) {
            	
                mHandler.sendEmptyMessage((int)(spacingTime / 1000)) ;
            }
            // Posted whether or not a listener is set; dispatchMessage checks again and only
            // forwards it if one is present.
            mHandler.sendEmptyMessage(60) ;
            
            // Cleared only after the last messages are posted, so a new run cannot start before
            // then.
            isRunning = false ;
        }
	};
	
	public void setRegistTimerListener(
			RegistTimerListener registTimerListener) {
		mRegistTimerListener = registTimerListener;
	}
}
