/*
 * TimerTask whose run calls DateUtils.updateCurrentDate(true); cancel and scheduledExecutionTime
 * just return fixed values.
 */
package com.selvinia.framework.utils;

import java.util.TimerTask;

class Task extends TimerTask {
	

		public long scheduledExecutionTime()
		{
			return 0;
		}
		
		public boolean cancel()
		{
			return true;
		}
		
		public void run()   {
			DateUtils.updateCurrentDate(true);
		}
	

}
