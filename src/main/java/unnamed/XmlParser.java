package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser used by the theme, widget and page readers; kXML does the parsing. Event codes are
 * XmlPull's: 0 start of document, 1 end of document, 2 start tag, 3 end tag, 4 text.
 */
public final class XmlParser {
	public int eventType;
	private KXmlParser parser = new KXmlParser();

	/**
	 * Call this before next(). eventType then holds the start-of-document code. Parser errors are
	 * wrapped in NestedException with the step's name.
	 */
	public final void parse(InputStream in, String encoding) throws NestedException {
		try {
			this.parser.setInput(in, encoding);
			this.eventType = this.parser.getEventType();
		} catch (XmlPullParserException e) {
			throw new NestedException("parse", this, e);
		}
	}

	/**
	 * Stores and returns the new event. An IOException passes through unwrapped.
	 */
	public final int next() throws NestedException, IOException {
		try {
			this.eventType = this.parser.next();
		} catch (XmlPullParserException e) {
			throw new NestedException("next", this, e);
		}

		return this.eventType;
	}

	public final String getName() {
		return this.parser.getName();
	}

	public final String getText() {
		return this.parser.getText();
	}

	public final int getAttributeCount() {
		return this.parser.getAttributeCount();
	}

	public final String getAttributeName(int i) {
		return this.parser.getAttributeName(i);
	}

	public final String getAttributeValue(int i) {
		return this.parser.getAttributeValue(i);
	}

	public final String getPosition() {
		return this.parser.getPositionDescription();
	}
}
