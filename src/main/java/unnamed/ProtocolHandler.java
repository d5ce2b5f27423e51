/*
 * Reads the command token and branches on it, reading each following field in the order the
 * gateway sends it. A branch that handles the line returns true, and any other command returns
 * false with only its first token consumed. State goes into the shared AppController and
 * ChatClient singletons. A CHECKCON answer stores the domain and then calls resume(), which picks
 * the next login or enrollment step from state.enrollStatus. The enrollment and login answers
 * later move enrollStatus, send presence, or record which other networks are logged in.
 */
package unnamed;

/**
 * Takes the gateway's answers to the session and account commands: the CHECKCON handshake that
 * brings the domain, login results, enrollment steps, password requests, the photo album alias,
 * photos, friend requests, logout, server notices and the files of a download.
 */
public final class ProtocolHandler implements ItemFilter {
	/**
	 * Both singletons are looked up once, when the handler is built, and the same objects are used
	 * for every line.
	 */
	public AppController state = AppController.getInstance();
	public ChatClient session = ChatClient.getInstance();

	public final boolean accept(DelimitedReader reader) {
		// Only this token is read before branching, so each branch must read the rest of its own
		// fields.
		String command = reader.readToken();

		if (command.equals("CHECKCON")) {
			// Status comes before the value. On OK the value is the domain; otherwise it is the
			// text shown in the notice.
			boolean ok = reader.readToken().equals("OK");
			String value = reader.readToken();
			state.showProgress();
			if (!ok) {
				state.showNotice("", value, 0);
			} else {
				// The domain is stored before resume(), so the enrollment and login calls made
				// from there already have it.
				session.domain = value;
				resume();
			}
		} else if (command.equals("XLOGIN")) {
			String network = reader.readToken();
			boolean ok = reader.readToken().equals("OK");
			state.showProgress();
			// For network "YB" the session itself logs in. Any other network name is added to
			// session.outbox on OK, or has its next token shown as the failure notice.
			if (network.equals("YB")) {
				if (ok) {
					session.loggedIn = true;
					// A login announces the presence last chosen (init reads it from RMS); after a
					// disconnect, which leaves 0, it goes online as the end of an enrollment does.
					if (state.presence == AppController.presenceDefault) {
						state.setOnline();
					} else {
						state.setEnrollStatus(4);
					}
					// Runs after either branch above has set state.presence, so the presence sent
					// is the one just chosen.
					session.setPresence(state.presence, state.customStatusMsg);
				} else {
					session.onLoginFailed();
				}
			} else if (ok) {
				// session.outbox holds the names of the networks logged in; a LOGOUT naming one
				// removes it again.
				session.outbox.addElement(network);
			} else {
				state.showNotice("", reader.readToken(), 0);
			}
		} else if (command.equals("PRESENCE")) {
			// The three tokens are always read, even when the id is not in the roster and getItem
			// gives null.
			RosterContact contact = RosterStore.getInstance().getItem(reader.readToken());
			String presence = reader.readToken();
			String code = reader.readToken();
			if (contact != null) {
				int open = presence.indexOf("(");
				// With a presence of "online(abc)", open is 6, rawId becomes "abc" (the closing
				// character is dropped) and "online" goes to parseStatus. Without "(" rawId is ""
				// and the whole token is parsed.
				contact.rawId = open == -1 ? "" : presence.substring(open + 1, presence.length() - 1);
				int priority = RosterStore.parseStatus(open == -1 ? presence : presence.substring(0, open));
				// The ticker shows only when priority goes from zero or below to above zero, so
				// repeated presences at a positive priority stay silent.
				if (contact.priority <= 0 && priority > 0) {
					state.showTicker(contact.getDisplayName(), "statusTicker", "", "", "");
				}
				contact.priority = priority;
				contact.group = code;
				// Every group is sorted again, not only one, because the contact's group is not
				// looked up here.
				for (int i = 0; i < RosterStore.getInstance().getGroupCount(); i++) {
					RosterStore.getInstance().sortGroup(i);
				}
			}
		} else if (command.equals("YMV") || command.equals("D3S")) {
			String step = reader.readToken();
			boolean ok = reader.readToken().equals("OK");
			String value = reader.readToken();
			state.showProgress();
			// For these two steps the login form is shown first, whatever the result.
			if (step.equals("RETPASS") || step.equals("PWRET")) {
				state.showLogin();
			}
			if (!ok) {
				state.showNotice("", value, 0);
			} else if (step.equals("VERIFY")) {
				state.setEnrollNumber(value);
			} else if (step.equals("ENROLL")) {
				state.setOnline();
				// After ENROLL, session.recoveryCode is saved as the "mobileNumber" setting;
				// EnrollmentTest reads that record back as the enrolled number.
				RmsStore.getInstance().writeRecord("mainSettings", "mobileNumber", session.recoveryCode.getBytes(), 'S');
				state.showLogin();
			} else {
				state.showNotice("", value, 0);
			}
		} else if (command.equals("BLOG")) {
			// The first field is skipped; the second becomes session.userId and is also saved to
			// RMS.
			reader.readToken();
			session.userId = reader.readToken();
			RmsStore.getInstance().writeRecord("mainSettings", "blogAlias", session.userId.getBytes(), 'S');
		} else if (command.equals("SENDFILE")) {
			String result = reader.readToken();
			state.showProgress();
			if (result.equals("RX")) {
				if (state.photoHistoryEnabled) {
					// The three arguments are read left to right in wire order, and only when
					// photo history is on.
					state.addPhotoEntry(reader.readToken(), reader.readToken(), reader.readToken(), session.selfName);
				}
			} else if (result.equals("OK")) {
				if (state.photoHistoryEnabled) {
					state.addPhoto(session.lastPhotoInfo);
				}
				state.showNotice("", "Foto terkirim", 0);
			} else {
				state.showNotice("", reader.readToken(), 0);
			}
		} else if (command.equals("ADDFRIEND")) {
			String result = reader.readToken();
			String id = reader.readToken();
			String name = reader.readToken();
			if (result.equals("REQ")) {
				// The dialog payload is id and name joined by '!', for example "628123!Andi" for
				// id 628123 and name Andi.
				state.showDialog(1, name + " ingin menambahkan Anda ke daftar kontaknya. Terima?", id + "!" + name, 8);
			} else if (result.equals("FAIL")) {
				// A refused request takes the contact out of the roster if it is there. Result
				// values other than REQ and FAIL are read and ignored.
				if (RosterStore.getInstance().containsItem(id)) {
					RosterStore.getInstance().removeItem(id);
				}
				state.showNotice("", name, 0);
			}
		} else if (command.equals("LOGOUT")) {
			String network = reader.readToken();
			state.showProgress();
			if (network.equals("OK")) {
				// "OK" ends the whole session; any other token is taken as one network's name and
				// dropped from the outbox.
				session.disconnect();
			} else {
				session.outbox.removeElement(network);
			}
		} else if (command.equals("NOTICE")) {
			state.showNotice(reader.readToken(), reader.readToken(), 0);
		} else if (command.equals("FILE")) {
			String path = reader.readToken();
			String type = reader.readToken();
			// The length token is parsed just before that many raw bytes are read. A non-numeric
			// length throws NumberFormatException.
			byte[] data = reader.readBytes(Integer.parseInt(reader.readToken()));
			// The first character of the type token is the kind the record is stored with.
			RmsStore.getInstance().writeRecord("FileSystem", path, data, type.charAt(0));
			// Widget buffering takes precedence; the debug log gets the path only while
			// downloading, and only for type "S".
			if (state.widgetBuffering) {
				state.addWidgetEntry(path, type);
			} else if (state.downloading && type.equals("S")) {
				DebugLog.getInstance().addEntry(path);
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Goes on with what waited for the connection: the login form once enrolled, otherwise the
	 * enrollment step the PIN or the password was held back for.
	 */
	private void resume() {
		// Status 4 and above means enrolled, and 0 moves on to step 1. Status 2 resends the
		// verification and 3 the enrollment, each only if its held value is set; status 1, or 2 or
		// 3 without that value, does nothing.
		if (state.enrollStatus >= 4) {
			state.showLogin();
		} else if (state.enrollStatus == 0) {
			state.setEnrollStatus(1);
		} else if (state.enrollStatus == 2 && session.displayName != null) {
			session.verifyRegistration(session.recoveryCode, session.displayName);
		} else if (state.enrollStatus == 3 && session.password != null) {
			session.enrollAccount(session.recoveryCode, session.password, session.enrollEmail, session.clientVersion);
		}
	}
}
