package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

/**
 * Abstract socket connection layer.
 * 
 * ConnectionClient creates and manages a single socket connection, defers
 * message parsing to a subclass, and periodically fires a timer event to
 * prevent the socket from timing-out and disconnecting.
 */
public abstract class ConnectionClient implements Runnable {

    public SocketConnection socket;
    public HttpConnection httpConn;
    public InputStream input;
 
    public OutputStream output;
    public volatile Thread workerThread;

    private int idleState = 0;
    private int connectingState = 1;
    private int connectedState = 2;

    public int status = idleState;

    public String host = "server.example";
    public String port = "110";

    public boolean persistent = false;

    public boolean connected = false;

    private long lastActivity;

    public int bytesReceived = 0;
    public int bytesSent = 0;

    public int heartbeatMinutes = 2;
    public Timer heartbeatTimer;
    public Timer sendTimer;
    public PendingWrite pendingWrite;

    public ConnectionClient() {
        new Vector();

        Runtime.getRuntime().totalMemory();

        heartbeatTimer = new Timer();
    }

    public final HttpConnection openHttp() {
        String uri = "http://server.example/bridge";

        try {
            httpConn = (HttpConnection) Connector.open(uri);
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
        }
        return httpConn;
    }

    /**
     * Open a socket connection using the previously-set host and port.
     */
    public final void connectSocket() {
        try {

            // After 60 seconds this thread moves a still-connecting status to connected and logs
            // whether a socket was ever opened.
            Thread timer = new Thread() {

                @Override
                public void run() {

                    try {
                        synchronized (this) {
                            Thread.sleep(60000);
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    if (!isSocketOpen()) {
                        System.out.println("Waktu Koneksi Habis");
                    }
                    if (status == connectingState) {
                        status = connectedState;
                    }
                    System.out.println(status + "connection-status");
                    System.out.println("telah terhubung" + isSocketOpen());
                }
            };
            timer.start();
            socket = (SocketConnection) Connector.open("socket://" + host + ":" + port);
            input = socket.openDataInputStream();
            output = socket.openOutputStream();

            connected = true;

            // The first message after opening announces the client with "CHECKCON|4.0|".
            if (isSocketOpen() == true) {
                send("CHECKCON|4.0|");
            }

        } catch (SecurityException e) {
            status = idleState;
            onDisconnect();
            onError(e.getMessage(), 3);
            e.getMessage();
            disconnect();
        } catch (ConnectionNotFoundException e) {

            status = idleState;
            onDisconnect();
            onError(e.getMessage(), 3);
            e.getMessage();

            disconnect();
        } catch (IOException e) {
            status = idleState;
            onDisconnect();
            onError(e.getMessage(), 3);
            e.getMessage();
            disconnect();
        }
    }

    public void run() {
        Thread thisThread = Thread.currentThread();
        // Loops until stop() or disconnect() clears workerThread; socket mode connects once, then
        // reads until the connection drops.
        while (workerThread == thisThread) {
            if (persistent) {
                openHttp();
            } else {
                if (status == connectingState) {
                    connectSocket();
                }
                readLoop();
            }
           
        }
    }

    /**
     * Request the ConnectionClient class to connect to a specific host on a
     * specific port. The class will register itself as a thread and begin
     * execution immediately.
     * 
     * @param host
     * @param port
     */
    public final void connect(String host, String port) {

        this.host = host;
        this.port = port;

        status = connectingState;
        workerThread = new Thread(this);
        workerThread.start();
    }

    /**
     * Stop the worker thread.
     */
    public final void stop() {
        workerThread = null;
    }

    /**
     * Overloaded case that will establish a persistent connection if a third
     * argument is set to true.
     * 
     * @param host
     * @param port
     * @param p
     */
    public final void connectPersistent(String host, String port, boolean p) {
        lastActivity = System.currentTimeMillis();
   
        persistent = p;
        connect(host, port);
    }

    /**
     * Send (write) a message through the current socket connection.
     * 
     * @param s
     */
    public void send(String s) {
        sendBytes(s.getBytes());
    }

    public synchronized void sendBytes(byte[] msgBytes) {
        // set up a timer so multiple close-together send calls can be written at once

        if (sendTimer == null) {
            sendTimer = new Timer();
        }

        boolean isValid = true;
        // The length prefix counts the payload plus the two bytes of "G|". For "IMALIVE|" (8
        // bytes) the frame is "000010G|IMALIVE|".
        int payloadLength = msgBytes.length + 2;
        String msgSize = Integer.toString(payloadLength);

        // The length is sent as a zero-padded six-digit prefix
        if (payloadLength < 10) {
            msgSize = "00000" + msgSize;
        } else if (payloadLength < 100) {
            msgSize = "0000" + msgSize;
        } else if (payloadLength < 1000) {
            msgSize = "000" + msgSize;
        } else if (payloadLength < 10000) {
            msgSize = "00" + msgSize;
        } else if (payloadLength < 100000) {
            msgSize = "0" + msgSize;
        } else {
            isValid = false;
        }

        if (isValid) {
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();

                buf.write(msgSize.getBytes());
                buf.write("G|".getBytes());
                buf.write(msgBytes);

                buf.flush();

                // The first send creates a buffer that is flushed after 1 second, so sends within
                // that second go out as one write.
                if (pendingWrite == null) {
                    pendingWrite = new PendingWrite(this);
                    pendingWrite.append(buf.toByteArray());
                    if (!persistent) {
                        sendTimer.schedule(pendingWrite, 1000);
                    }
                } else {
                    // Later sends join the buffer only while it has not been written yet.
                    if (pendingWrite.writing) {
                        try {
                            pendingWrite.append(buf.toByteArray());
                        } catch (Exception e) {
                            // Appending failed; try sending again
                            sendBytes(msgBytes);
                            return;
                        }
                    }
                }
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Every send, even a dropped one, delays the next keep-alive.
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Read messages from the socket input stream while connected. Each message
     * starts with a six-digit length, followed by that many bytes of payload,
     * which are passed to parseMessage and the result is dispatched.
     */
    public final void readLoop() {
        int bytesRead;
        boolean msgValid;
        boolean loop = true;
        startHeartbeat();

        while (connected && loop) {
            msgValid = true;

            if (input != null) {
                // read the message size
                try {
                    char asciiDigit;
                    byte[] sizeBuf = new byte[6];
                    // Reads the six-digit length; any non-digit or end of stream makes the message
                    // invalid, and end of stream also ends the loop.
                    for (int i = 0; i < 6; i++) {
                        int ib = input.read();
                        bytesRead = ib;
                        asciiDigit = (char) ib;
                        if (bytesRead == -1) {
                            loop = false;
                            msgValid = false;
                        }

                        if (Character.isDigit(asciiDigit) && bytesRead >= 0) {
                            sizeBuf[i] = (byte) bytesRead;
                        } else {
                            msgValid = false;
                        }
                    }

                    if (msgValid) {
                        long msgSize = Long.parseLong(new String(sizeBuf));
                        ByteArrayOutputStream payload = new ByteArrayOutputStream();
                        // Reads exactly msgSize payload bytes one at a time; a stream end
                        // mid-message drops the partial message and stops reading.
                        for (long l = 0; l < msgSize; l++) {
                            int ib = input.read();
                            if (ib == -1) {
                                loop = false;
                                msgValid = false;
                                break;
                            }
                            payload.write(ib);
                        }

                        payload.flush();
                        byte[] incomingBytes = payload.toByteArray();
                        payload.close();

                        if (msgValid) {
                            bytesReceived += incomingBytes.length;

                            DelimitedReader msg = parseMessage(incomingBytes);

                            EventDispatcher.getInstance().dispatch(msg);
                        }
                        
                    }

                } catch (IOException e) {
                    disconnect();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // End of stream: the server closed the connection this thread still reads.
        if (!loop && workerThread == Thread.currentThread()) {
            disconnect();
        }
    }

    /**
     * Disconnect from the socket by first turning off the connected flag and then
     * closing the input and output streams and the socket itself.
     */
    public void disconnect() {
        // connected is cleared first so readLoop leaves its loop.
        connected = false;
        if (sendTimer != null) {
            sendTimer.cancel();
        }
        sendTimer = null;
        pendingWrite = null;
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        heartbeatTimer = null;

        try {
            if (!persistent && socket != null) {
                socket.close();
            }
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (socket != null) {
                socket.close();
            }
            status = idleState;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Clearing workerThread also makes run() return.
        stop();
    }

    /**
     * A method to be implemented by subclasses to parse a received message and
     * execute a protocol-specific action.
     * 
     * @param msgBytes
     */
    public abstract DelimitedReader parseMessage(byte[] msgBytes);

    /**
     * Start a timer that sends a keep-alive message when nothing has been sent
     * for the configured number of minutes.
     */
    public final void startHeartbeat() {
        if (connected) {
            if (heartbeatTimer == null) {
                heartbeatTimer = new Timer();
            }
            // Checks every second and sends "IMALIVE|" once nothing has gone out for
            // heartbeatMinutes minutes.
            heartbeatTimer.scheduleAtFixedRate(new TimerTask() { 

                public void run() {
                    if (System.currentTimeMillis() - lastActivity >= (60000 * heartbeatMinutes)) {
                        send("IMALIVE|");
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Determine if the socket connection is currently open.
     * 
     * @return boolean
     */
    public final boolean isSocketOpen() {

        // True once a socket has been opened, even if it has since been closed.
        return socket != null ? true : false;
    }

    /**
     * Run the garbage collector, then send the bytes like sendBytes.
     * @param msgBytes
     */
    public final void sendAndCollect(byte[] msgBytes) {
        System.gc();
        sendBytes(msgBytes);
    }

    /**
     * A method to be implemented by subclasses to notify when a handled exception
     * (such as a disconnection) occurs.
     * 
     * @param message
     * @param messageType
     */
    public abstract void onError(String message, int messageType);

    /**
     * A method to be implemented by the subclass post-disconnect
     */
    public abstract void onDisconnect();

    /**
     * Buffers outgoing bytes and writes them to the output stream when run.
     */
    class PendingWrite extends TimerTask {

        public ByteArrayOutputStream buffer;
        public boolean writing;
        final private ConnectionClient owner;

        PendingWrite(ConnectionClient owner) {
            this.owner = owner;
            buffer = new ByteArrayOutputStream();
        }

        /**
         * Append bytes to the buffer and mark it as writing.
         * @param payload
         */
        public void append(byte[] payload) throws IOException {
            // writing stays true until run() flushes the buffer, which sendBytes relies on to keep
            // appending.
            writing = true;
            buffer.write(payload);

        }

        /**
         * When the time comes, do a flush of the output buffer
         * 
         */
        public void run() {
            // Under the lock sendBytes holds, so no send joins the buffer after it is copied.
            synchronized (owner) {
            try {
                byte[] finalBytes = buffer.toByteArray();

                owner.output.write(finalBytes);
                owner.output.flush();
                owner.bytesSent += finalBytes.length;
                writing = false;

                // Clearing pendingWrite lets the next send start a new buffer and timer; in
                // persistent mode the old task is kept.
                if (!owner.persistent) {
                    owner.pendingWrite = null;
                }
            } catch (IOException e) {
                // A failed write reports the error and drops the buffer, so a later send
                // starts a new one.
                owner.pendingWrite = null;
                owner.onError("Anda belum terhubung", 3);
            }
            }
        }
    }
}
