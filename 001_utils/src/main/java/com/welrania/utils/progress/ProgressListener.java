/*
 * Callback that receives a current progress value and its maximum.
 */
package com.welrania.utils.progress;

public interface ProgressListener {
	
	public void statusUpdate(double progress, double max);

}
