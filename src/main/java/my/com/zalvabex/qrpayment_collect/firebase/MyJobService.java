/*
 * Job service whose job only logs a line. onStartJob returns false to report the work as already
 * finished, and onStopJob returns false so an interrupted job is not rescheduled.
 */
package my.com.zalvabex.qrpayment_collect.firebase;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
	
	@Override
	public boolean onStartJob(JobParameters job) {
		Log.d("MyJobService", "Performing long running task in scheduled job");
		return false;
	}
	
	@Override
	public boolean onStopJob(JobParameters job) {
		return false;
	}
}
