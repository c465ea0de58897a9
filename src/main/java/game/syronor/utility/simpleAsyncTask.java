/*
 * Runs doInBackground on a new single-thread executor and hands its string to onPostExecute via a
 * Handler; subclasses override both hooks. A call to start does nothing while a run holds the
 * executor.
 */
package game.syronor.utility;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class simpleAsyncTask {
	private Activity activity;
	private final Handler handler = new Handler();
	private ExecutorService executor;
	protected String doInBackground() {
		return "";
	}
	protected void onPostExecute(String rc) {
	}
	public void start() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final String rc = doInBackground();
					// deliver this run's result on the thread that created this task
					handler.post(new Runnable() {
						@Override
						public void run() {
							onPostExecute(rc);
						}
					});
					// Shutdown lets this job finish; clearing the field lets a later start create
					// a fresh executor.
					executor.shutdown();
					executor = null;
				}
			});
		}
	}
	public simpleAsyncTask(Activity act) {
		activity = act;
	}
}
