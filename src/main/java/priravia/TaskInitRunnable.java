package priravia;

/**
 * Runnable object that is invoked on the UI event thread after the
 * background task has finished running on a different thread.
 *
 * @see BackgroundTask#prepare
 */
final class TaskInitRunnable implements Runnable
{
	/**
	 * Constructs the Runnable object.
	 *
	 * @param	task	    the background task that was run in a
	 * 			    different thread
	 */
	TaskInitRunnable(BackgroundTask task)
	{
		this.task = task;
	}

	/**
	 * Calls the prepare method of the BackgroundTask object.
	 */
	public final void run()
	{
		task.prepare();
	}

	/**
	 * Pointer to the BackgroundTask object.
	 */
	private BackgroundTask task;
}
