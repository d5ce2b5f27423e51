/*
 * Offers each incoming reader to the registered filters in registration order until one reports
 * that it consumed it. addHandler skips filters already present.
 */
package unnamed;

import java.util.Vector;

 public final class EventDispatcher
{
	public static EventDispatcher instance;
	public Vector handlers;

	public EventDispatcher()
	{
		this.handlers = new Vector();
	}

	public static EventDispatcher getInstance()
	{
		if(instance == null)
			instance = new EventDispatcher();

		return instance;
	}

	public final void addHandler(ItemFilter filter)
	{
		if(!this.handlers.contains(filter))
			this.handlers.addElement(filter);
	}

	public final void dispatch(DelimitedReader reader)
	{
		int count = this.handlers.size();
		boolean consumed = false;

		for(int i = 0; !consumed && i < count; i++)
		{					
			try
			{
				consumed = ((ItemFilter)this.handlers.elementAt(i)).accept(reader);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			if(consumed)
				break;

			// Rewinding lets the next filter parse from the start. A filter that throws counts as
			// not consuming, and the reader is cleared after the loop either way.
			reader.reset();
		}

		reader.clear();
	}
}
