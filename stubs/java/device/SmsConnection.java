/*
 * One sms:// connection (WMA, JSR-120 MessageConnection) of the SMS network stand-in
 * device.SmsNetwork: a server connection for sms://:<port>, which receives what the network
 * delivers to that port, or a client connection for sms://+<number>[:<port>]. Text messages only.
 */
package device;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

final class SmsConnection implements MessageConnection {

    /** Port of a server connection, null for a client connection. */
    private final String port;
    /** Default address of a client connection, null for a server connection. */
    private final String address;
    private final Vector inbox = new Vector();
    private MessageListener listener;
    private boolean closed;

    SmsConnection(String name) throws IOException {
        if (!name.startsWith("sms://")) {
            throw new IllegalArgumentException(name);
        }
        if (name.startsWith("sms://:")) {
            port = name.substring(7);
            Integer.parseInt(port);
            address = null;
            synchronized (SmsNetwork.receivers) {
                if (SmsNetwork.receivers.containsKey(port)) {
                    throw new IOException("SMS port " + port + " is already in use");
                }
                SmsNetwork.receivers.put(port, this);
            }
        } else {
            port = null;
            address = name;
        }
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        // Only text messages can be made here, while WMA also offers binary messages.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new Text(address, null, null);
    }

    public int numberOfSegments(Message message) {
        String text = ((TextMessage) message).getPayloadText();
        int length = text == null ? 0 : text.length();
        // Segments are counted from characters alone, at 160 for one part and 153 per part beyond
        // that. Real WMA also accounts for the encoding, so text that needs UCS-2 gets fewer
        // characters per segment there.
        return length <= 160 ? 1 : (length + 152) / 153;
    }

    /** Delivers to this emulator's own server connection on the port, or prints the message. */
    public void send(Message message) throws IOException {
        checkOpen();
        String to = message.getAddress();
        if (to == null || !to.startsWith("sms://")) {
            throw new IllegalArgumentException("address " + to);
        }
        String text = ((TextMessage) message).getPayloadText();
        int colon = to.indexOf(':', 6);
        String number = colon == -1 ? to.substring(6) : to.substring(6, colon);
        SmsConnection receiver = null;
        if (colon != -1 && SmsNetwork.isOwnNumber(number)) {
            receiver = (SmsConnection) SmsNetwork.receivers.get(to.substring(colon + 1));
        }
        if (receiver == null) {
            // A message that no server connection of this emulator takes is only printed, not sent
            // anywhere.
            System.out.println("SMS to " + to + ": " + text);
        } else {
            receiver.deliver(new Text("sms://" + SmsNetwork.ownNumber() + to.substring(colon), text, new Date()));
        }
    }

    public Message receive() throws IOException {
        checkOpen();
        if (port == null) {
            throw new IOException("receive on a client connection");
        }
        synchronized (inbox) {
            while (inbox.isEmpty() && !closed) {
                try {
                    inbox.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("interrupted");
                }
            }
            if (closed) {
                throw new InterruptedIOException("connection closed");
            }
            Message message = (Message) inbox.elementAt(0);
            inbox.removeElementAt(0);
            return message;
        }
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        checkOpen();
        if (port == null) {
            throw new IOException("listener on a client connection");
        }
        this.listener = listener;
    }

    public void close() throws IOException {
        synchronized (inbox) {
            closed = true;
            inbox.notifyAll();
        }
        if (port != null) {
            synchronized (SmsNetwork.receivers) {
                if (SmsNetwork.receivers.get(port) == this) {
                    SmsNetwork.receivers.remove(port);
                }
            }
        }
    }

    private void deliver(Message message) {
        synchronized (inbox) {
            inbox.addElement(message);
            inbox.notifyAll();
        }
        final MessageListener notified = listener;
        if (notified != null) {
            new Thread("SMS listener") {
                public void run() {
                    notified.notifyIncomingMessage(SmsConnection.this);
                }
            }.start();
        }
    }

    private void checkOpen() throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
    }

    /** A text message; the timestamp is set on messages received. */
    private static final class Text implements TextMessage {

        private String address;
        private String text;
        private final Date timestamp;

        Text(String address, String text, Date timestamp) {
            this.address = address;
            this.text = text;
            this.timestamp = timestamp;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
