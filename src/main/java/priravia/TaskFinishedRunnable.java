package priravia;

/**
 * Runnable object that is invoked on the UI event thread after the
 * background task has finished running on a different thread.
 *
 * @see BackgroundTask#finished
 */
final class TaskFinishedRunnable implements Runnable
{
	/**
	 * Constructs the Runnable object.
	 *
	 * @param	task	    the background task that was run in a
	 * 			    different thread
	 */
	TaskFinishedRunnable(BackgroundTask task)
	{
		this.task = task;
	}

	/**
	 * Calls the finished method of the BackgroundTask object.
	 */
	public final void run()
	{
		task.finished();
	}

	/**
	 * Pointer to the BackgroundTask object.
	 */
	private BackgroundTask task;
}
