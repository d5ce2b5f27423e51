/*
 * Handles server messages whose first token is WIDGET, reading more tokens from the
 * DelimitedReader to choose a subcommand. DOWNLOAD drives the progress display and installs the
 * widget at its END stage. RESPONSE parses an XML page payload and refreshes or opens the widget
 * screen. LISTDEFAULT queues default widgets that are neither queued nor installed. accept returns
 * true for every WIDGET message, unknown subcommands included, and false otherwise; the first
 * token is consumed in both cases.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Menangani pesan WIDGET dari server: unduhan widget, respons halaman,
 * dan daftar widget default.
 */
public final class MessageHandler implements ItemFilter {
   
    public AppController display;
    public ChatClient notifier;

    public MessageHandler() {
        this.display = AppController.getInstance();
        this.notifier = ChatClient.getInstance();
    }

    /**
     * Mencerna token perintah dari server seperti WIDGET DOWNLOAD atau RESPONSE.
     *
     * @param reader pembaca yang memuat token dan payload biner.
     * @return <code>true</code> bila perintah dikenali, selain itu <code>false</code>.
     */
    public final boolean accept(DelimitedReader reader) {
        String cmd1;
        if ((cmd1 = reader.readToken()).equals("WIDGET")) {
            String cmd2;
            if ((cmd2 = reader.readToken()).equals("DOWNLOAD")) {
                String stage;
                // START marks a download in progress and opens a buffer for the named widget.
                if ((stage = reader.readToken()).equals("START")) {
                    this.display.downloading = true;
                    String widget = reader.readToken();
                    this.display.showProgress();
                    this.display.startWidgetBuffer(widget);
                    this.display.showProgressMessage("Download Tambahan?" + widget + " berhasil");
                } else if (stage.equals("END")) {
                    String widget = reader.readToken();
                    this.display.showProgress();
                    this.notifier.onError("Download Tambahan?" + widget + " completed", 0);
                    this.display.downloading = false;
                    this.installWidget(widget);
                    ((WidgetList)ScreenManager.getInstance().getScreen("WidgetListCanvas")).reloadItems();
                } else if (stage.equals("FAIL")) {
                    // FAIL skips one token, reads the failure reason, reports it and empties the
                    // queue of default widgets.
                    reader.readToken();
                    Object data = null;
                    String reason = reader.readToken();
                    this.display.downloading = false;
                    this.display.showProgress();
                    this.notifier.onError(reason, 0);
                    this.display.showWidgetList();
                    this.display.pendingWidgets.removeAllElements();
                }
            } else if (cmd2.equals("RESPONSE")) {
                String widget = reader.readToken();
                byte[] payload;
                // The size token says how many payload bytes follow; an empty payload or a failed
                // parse leaves everything unchanged.
                int size = Integer.parseInt(reader.readToken());
                // A page that fails to parse leaves the widget as it was.
                if ((payload = reader.readBytes(size)).length > 0 && applyResponse(payload)) {
                    PageCanvas page;
                    if ((page = (PageCanvas)ScreenManager.getInstance().getScreen("WidgetCanvas")) != null) {
                        page.loadElements();
                    } else {
                        this.display.openWidget(widget);
                    }
                    
                    // The router's currentKey must name a registered page here, because the result
                    // of getCurrent is used directly.
                    CommandRouter.getInstance().pendingUpdate = true;
                    CommandRouter.getInstance().getCurrent().visible = true;
                }
            } else if (cmd2.equals("LISTDEFAULT")) {
             int count = Integer.parseInt(reader.readToken());
                for (int i = 0; i < count; i++) {
                    String name = reader.readToken();
                    // A name is queued only when it is not queued yet and no entry in widgetInfos
                    // has that id, so with A installed and B queued, a list of A, B, C adds only
                    // C.
                    if (display.pendingWidgets.contains(name)) continue;
                    int size = display.widgetInfos.size();
                    boolean exists = false;
                    for (int j = 0; j < size; j++) {
                        if (!name.equals(((WidgetInfo) display.widgetInfos.elementAt(j)).id)) continue;
                        exists = true;
                        break;
                    }
                    if (exists) continue;
                    display.pendingWidgets.addElement(name);
                }
                // The dialog appears whenever the queue is non-empty, including names queued by
                // earlier messages.
                if (display.pendingWidgets.size() > 0) {
                    AppController.getInstance().showDialog(1, "Download Default Widgets?", "", 22);
                }

            }

            return true;
        } else {
            return false;
        }
    }

    private static boolean applyResponse(byte[] data) {
        XmlParser xml = new XmlParser();
        try {
            ScreenParser parser = new ScreenParser();
            xml.parse(new ByteArrayInputStream(data), null);
            parser.parse(xml);
            PageCanvas page;
            // A waiting pendingFile action runs only when the widget canvas exists and has
            // finished its first paint, and it is then cleared so it runs once; otherwise it waits
            // for a later response.
            if ((page = (PageCanvas)ScreenManager.getInstance().getScreen("WidgetCanvas")) != null && page.firstPaintDone && CommandRouter.getInstance().pendingFile != null) {
                MarkupUtil.runActions(CommandRouter.getInstance().pendingFile);
                CommandRouter.getInstance().pendingFile = null;
            }
            return true;
        } catch (NestedException e) {
            NestedException exception = e;
            e.printStackTrace();
        } catch (IOException e) {
            IOException exception = e;
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Mendaftarkan widget yang selesai diunduh lalu memperbarui daftar widget.
     *
     * @param widget nama widget yang berhasil diunduh.
     */
    private void installWidget(String widget) {
        // Finishes the buffered download, loads the widget and shows the list with it selected,
        // and only after that calls sendNextWidget.
        this.display.finishWidgetBuffer(widget);
        AppController.loadWidget(widget);
        this.display.showWidgetList();
        this.display.selectWidget(widget);
        this.display.sendNextWidget();
    }
}
