/*
 * Checked exception whose message joins optional text, parser position and cause, keeping the
 * cause so printStackTrace prints the message and then the cause's trace.
 */
package unnamed;

public final class NestedException extends Exception {
	public Throwable cause;
	
	public NestedException(final String s) {
		super(s);
	}
	
	public NestedException(final String str, final XmlParser parser, final Throwable cause) {
		super(new StringBuffer().append((str == null) ? "" : (new StringBuffer().append(str).append(" ").toString()))
				.append((parser == null) ? "" : ("(position:" + parser.getPosition() + ") "))
				.append((cause == null) ? "" : ("caused by: " + cause)).toString());
		this.cause = cause;
	}

	public final void printStackTrace() {
		if(this.cause == null) {
			super.printStackTrace();
			return;
		}
		
		// Locking System.err keeps both parts together for other writers that lock it.
		synchronized(System.err) {
			System.err.println(new StringBuffer().append(super.getMessage()).append("; nested exception is:").toString());
			this.cause.printStackTrace();
		}
	}
}
