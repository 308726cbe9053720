package priravia;

import javax.swing.SwingUtilities;

/**
 * Runnable object that is used by the task scheduler to invoke the compute
 * method of a BackgroundTask object.
 *
 * @see BackgroundTask#compute
 */
final class TaskRunner implements Runnable
{
	/**
	 * Constructs the Runnable object.
	 *
	 * @param	task	    the background task that should be run in a
	 * 			    different thread
	 * @param	callback    the Runnable object, whose run method
	 * 			    is invoked on the UI event thread after the
	 * 			    BackgroundTask finishes running
	 */
	TaskRunner(BackgroundTask task, Runnable callback)
	{
		this.task = task;
		this.callback = callback;
	}

	/**
	 * Invokes the compute method of the BackgroundTask object and passes its
	 * result to onResult.  Afterwards, the callback Runnable object is
	 * invoked in the UI event thread.
	 */
	public final void run()
	{
		try
		{
			task.onResult(task.compute());
		}
		finally
		{
			task.holder.clearThread();
		}
		SwingUtilities.invokeLater(callback);
	}


	/**
	 * Pointer to the BackgroundTask object.
	 */
	private BackgroundTask task;

	/**
	 * Pointer to the Runnable object to call when the task is completed.
	 */
	private Runnable callback;
}
