package priravia;

/**
 * Base class for running background tasks.  The compute method runs on a
 * separate thread and its result is passed to onResult on that same thread.
 * Afterwards, the finished method is invoked on the UI event thread.
 * To create a task, derive a class from BackgroundTask and implement the
 * compute method; finished may be overridden as well.
 */
public abstract class BackgroundTask extends Object
{
	/**
	 * Creates an instance of a BackgroundTask.
	 */
	public BackgroundTask()
	{
		// The finish runnable is built first because the runner needs it; per the class contract
		// it brings finished onto the UI event thread once compute returns.
		TaskFinishedRunnable taskFinishedRunnable = new TaskFinishedRunnable(this);
		TaskRunner taskRunner = new TaskRunner(this, taskFinishedRunnable);
		// Each task gets its own thread and runner, both bound to this instance.
		Thread thread = new Thread(taskRunner);
		holder = new ThreadHolder(thread);
	}
	
	/**
	 * Called by TaskFinishedRunnable on the UI event thread after the compute
	 * method has finished.
	 */
	public void finished()
	{
		// Do nothing by default.
	}

	/**
	 * The actual work method, runs in a background thread.
	 */
	public abstract Object compute();

	
	/**
	 * Called by TaskRunner.  Notify the task that the computation has completed.
	 *
	 * @param	data	    the data returned by the compute method.  Do not
	 * 			    use the UI in this method!
	 */
	final synchronized void onResult(Object data)
	{
	}

	ThreadHolder holder;

}
