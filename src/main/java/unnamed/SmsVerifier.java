/*
 * Verifies a phone number by SMS through the Wireless Messaging API. sendVerificationSms stores
 * the number and a random numeric code and sends the code to that number on a fixed port. The
 * listener registered by openSmsConnection receives texts on that port and passes them to
 * handleIncomingSms. A text equal to the code, from a matching sender, hands the number to
 * uiController.setEnrollNumber; anything else shows a notice. The connection and the code are
 * static, so each new send replaces both.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsVerifier implements MessageListener {
	
	public static SmsVerifier instance;
	
	/**
	 * Replaced by each openSmsConnection call; notifyIncomingMessage ignores any connection other
	 * than the current one.
	 */
	public static MessageConnection smsConnection =null;
	public int port = 50000;
	public static String verificationCode;
	public String phoneNumber;
	public AppController uiController = AppController.getInstance();
	
	public final void notifyIncomingMessage(MessageConnection conn) {
		if (smsConnection == conn) {
			try {
				Message msg = conn.receive();
				if (msg instanceof TextMessage) {
					handleIncomingSms( (TextMessage) msg );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void handleIncomingSms( TextMessage message ) {
		String address = message.getAddress();
		String messageText = message.getPayloadText();
		
		if( messageText.equals(verificationCode) ) {
			String portString = ":" + port;
			String senderNumber = address.substring(6, address.indexOf(portString));
			senderNumber = trimPrefix( "+", senderNumber );
			
			// Only senders written with leading zeros are checked against the stored number, after
			// the zeros are dropped: 0812 becomes 812 and must appear inside phoneNumber. Other
			// senders are accepted without that check.
			if( senderNumber.startsWith("0") ) {
				senderNumber = trimPrefix( "0", senderNumber );
				
				if( phoneNumber.indexOf(senderNumber) == -1 ) {
					uiController.showNotice( "", "Nomor salah", 0);
					return;
				} else {
					phoneNumber = trimPrefix( "+", phoneNumber );
				}
			}
			
			uiController.setEnrollNumber( phoneNumber );
		} else {
			uiController.showNotice( "", "Nomor salah", 0);
		}
	}
	
	/**
	 * Removes one character per pass while str starts with prefix, which suits the
	 * single-character prefixes used here: 00812 with prefix 0 gives 812.
	 */
	private static String trimPrefix( String prefix, String str ) {
		while ( str.startsWith( prefix ) ) {
			str = str.substring(1);
		}
		
		return str;
	}
	
	/**
	 * Returns an empty string on success and also on an unexpected exception, and a user-facing
	 * message for each known failure; ClassNotFoundException in the exception text marks the
	 * messaging API as absent.
	 */
	public final String openSmsConnection() { 
		try {
			smsConnection = (MessageConnection)Connector.open("sms://:" + port);
			smsConnection.setMessageListener(this);
		} catch (IllegalArgumentException e) {
			return "Ponsel Anda mungkin tidak support jsr-120. Silahkan email ke info@support.example untuk technical support!";
		} catch (ConnectionNotFoundException e) {
			return "Ponsel Anda mungkin tidak support jsr-120. Silahkan email ke info@support.example untuk technical support!";
		} catch (IOException e) {
			return "Terjadi error: " + e.getMessage() + " Silahkan email ke info@support.example untuk technical support!";
		} catch (SecurityException e) {
			return "Ponsel Anda tidak dapat menerima/mengirim sms.";
		} catch (Exception e) {
			if( e.toString().indexOf("ClassNotFoundException") != -1 ) {
				return "Ponsel Anda tidak support jsr-120. Silahkan email ke info@support.example untuk technical support!";
			} else {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public final void sendVerificationSms( String phoneNumber ) {
		this.phoneNumber = phoneNumber;
		
		Random random = new Random();
		// Draws again until the value is non-negative, so the code is only digits, at most 19 of
		// them.
		do {
			verificationCode = String.valueOf( random.nextLong() );
		} while (verificationCode.startsWith("-"));
		
		try {
			// The port is appended so the code arrives on the port this class listens on.
			sendSms( verificationCode, phoneNumber + ":" + port );
		} 
		catch (Exception e) {
			e.printStackTrace();
			uiController.showNotice( "", e.getMessage(), 0);
		}
	}
	
	public static SmsVerifier getInstance() {
		if( instance == null ){
			instance = new SmsVerifier();
		}
		
		return instance;
	}
	
	public SmsVerifier() {
	}
	
	public final void sendSms( final String code, final String phone) throws Exception {
		// Sends only when the wireless.messaging.sms.smsc property exists; otherwise it throws,
		// and sendVerificationSms turns that into a notice.
		if(System.getProperty("wireless.messaging.sms.smsc")!=null)
		{
			Thread sendThread = new Thread(){
				private final String address = phone;
				private final String payload = code;
				public final void run() {
					String destination = "sms://+" + address;
					try {
						// On the worker thread, the static connection is reopened and replaced and
						// the listener registered again; the error text that openSmsConnection
						// returns is ignored here.
						openSmsConnection();
						
						TextMessage textMessage = (TextMessage) smsConnection.newMessage( MessageConnection.TEXT_MESSAGE, destination );
						textMessage.setPayloadText( payload );
						smsConnection.send( textMessage );
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			sendThread.start();
		}
		else
		{
			throw new Exception("Fitur tidak mendukung");
		}
		
	}
}
