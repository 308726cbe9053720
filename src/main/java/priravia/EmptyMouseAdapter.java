package priravia;

import java.awt.event.MouseAdapter;

/**
 * Dummy mouse listener that ignores all mouse events.
 */
final class EmptyMouseAdapter extends MouseAdapter
{
	/**
	 * Constructs the listener.
	 *
	 * @param	frame	    pointer to the ExportFrame that contains this
	 * 			    listener
	 */
	EmptyMouseAdapter(ExportFrame frame)
	{
		super();
	}
}
