/*
 * Filters download status messages. Every message whose first token is DOWNLOAD is consumed, and
 * any other returns false. For DOWNLOAD|CONTENT, the START, END and FAIL phases drive
 * AppController's downloading flag and its progress display.
 */
package unnamed;

public final class DownloadHandler implements ItemFilter
{

	public DownloadHandler()
	{
	}

	public final boolean accept(DelimitedReader input)
	{
		// Stays true for every DOWNLOAD message, including unknown subtypes, which are consumed
		// without any effect.
		boolean success = true;
		String type = input.readToken();
		if(type.equals("DOWNLOAD"))
		{
			type = input.readToken();
			if(type.equals("CONTENT"))
			{
				type = input.readToken();
				if(type.equals("START"))
				{
					AppController.getInstance().downloading = true;
					AppController.getInstance().showProgress();
					AppController.getInstance().showProgressMessage("Sedang mndownload");
				} else
				if(type.equals("END"))
				{
					// END clears the flag, reloads the avatars, rebuilds the icon list from empty,
					// clears the debug log and resorts the sprite names, with progress messages
					// between the steps.
					AppController.getInstance().showProgress();
					AppController.getInstance().showProgressMessage("memproses");
					AppController.getInstance().downloading = false;
					AppController.getInstance().refreshAvatars();
					AppController.getInstance().showProgress();
					AppController.getInstance().showProgressMessage("memperbarui ikon");
					AppController.getInstance().iconList.deleteAll();
					AppController.getInstance().fillIconList();
					DebugLog.getInstance().clearEntries();
					SpriteTags.getInstance().sortNames();
					AppController.getInstance().showProgress();
				} else
				if(type.equals("FAIL"))
				{
					// FAIL carries one more token, the reason, which is appended to the error
					// notice.
					String message = input.readToken();
					AppController.getInstance().showProgress();
					AppController.getInstance().session.onError((new StringBuffer()).append("download gagal").append(message).toString(), 0);
					AppController.getInstance().downloading = false;
					DebugLog.getInstance().clearEntries();
				}
			}
		} else
		{
			success = false;
		}
		return success;
	}

}
