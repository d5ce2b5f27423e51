/*
 * Collects name=value pairs into one query string, passing both sides through encode and joining
 * pairs with '&'. query stays null until the first parameter, so toString returns null for an
 * empty builder.
 */
package unnamed;

/**
 * QueryStringBuilder builds a URL-encoded query string.
 */
public final class QueryStringBuilder
{
	public String query = null;

	public QueryStringBuilder()
	{}

	/**
	 * The first call only turns null into an empty string, so no leading '&' appears; every later
	 * call appends one.
	 */
	private void appendSeparator()
	{
		if(this.query == null)
			this.query = new String();
		else
			this.query = new StringBuffer().append(this.query).append("&").toString();
	}

	/**
	 * Example: addParam("q", "x&y") followed by addIntParam("n", 5) leaves query as "q=x%26y&n=5".
	 * value must not be null.
	 */
	public void addParam(String name, final String value)
	{
		appendSeparator();

		name = encode(name);
		
		this.query = new StringBuffer().append(this.query).append(name).append("=").append(encode(value)).toString();
	}

	/**
	 * Integer.toString keeps a leading '-' for negatives, and encode passes it through unchanged.
	 */
	public void addIntParam(final String name, final int value)
	{
		appendSeparator();
		this.query = new StringBuffer().append(this.query).append(encode(name)).append("=").append(encode(Integer.toString(value))).toString();
	}

	/**
	 * Replaces only the listed characters with %XX escapes and copies every other character as it
	 * is, including characters outside ASCII. For example, "a b=c" becomes "a%20b%3dc". rawText
	 * must not be null.
	 */
	private static String encode(final String rawText)
	{
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < rawText.length(); i++) {
		    switch (rawText.charAt(i)) {
		        case ' ':
		            result.append("%20");
		            break;
		        case '%':
		            result.append("%25");
		            break;
		        case '&':
		            result.append("%26");
		            break;
		        case '+':
		            result.append("%2b");
		            break;
		        case '=':
		        	result.append("%3d");
		        	break;
		        case '{':
		            result.append("%7b");
		            break;
		        case '}':
		            result.append("%7d");
		            break;
		        case '<':
		            result.append("%3c");
		            break;
		        case '>':
		            result.append("%3e");
		            break;
		        case ':':
		            result.append("%3a");
		            break;
		        case '/':
		            result.append("%2f");
		            break;
		        case '[':
		            result.append("%5b");
		            break;
		        case ']':
		            result.append("%5d");
		            break;
		        case '^':
		            result.append("%5e");
		            break;
		        case '~':
		            result.append("%7E");
		            break;
		        case '|':
		            result.append("%7c");
		            break;
		        case '#':
		            result.append("%23");
		            break;
		        case '?':
		            result.append("%3f");
		            break;
		        case '\'':
		            result.append("%27");
		            break;
		        case '\\':
		            result.append("%5c");
		            break;
		        default:
		            result.append(rawText.charAt(i));
		    }
		}
		return result.toString();
	}

	public String toString()
	{
		return this.query;
	}
}
