package priravia;

/**
 * This is a little holder object to store the thread.
 */
final class ThreadHolder
{
	/**
	 * Stores the supplied thread for later retrieval.
	 *
	 * @param	thread	    the thread to be stored
	 */
	ThreadHolder(Thread thread)
	{
		this.thread = thread;
	}

	/**
	 * Returns the thread stored in this ThreadHolder object.
	 *
	 * @return the thread that was stored
	 */
	final synchronized Thread getThread()
	{
		return thread;
	}

	/**
	 * Clears the reference to the thread object.
	 */
	final synchronized void clearThread()
	{
		thread = null;
	}


	/**
	 * Stored reference to the thread object.
	 */
	private Thread thread;
}
