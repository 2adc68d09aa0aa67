/*
 * Receives server responses over a plain or SSL socket that it opens itself, instead of through an
 * exported RMI object. start launches a ReadResponseThread that repeatedly connects, reads one
 * framed and checksummed message, deserializes it, and hands each GenericResponse to the base
 * class's fireAction on a fresh thread. After a read failure, the thread closes the socket and
 * reconnects after a growing delay, as long as the dispatcher still reports a connection.
 * Otherwise stop sends a down response and ends the loop. stop synchronizes on rrThread, so it
 * needs start to have run first.
 */
package com.selvinia.framework.communication.client;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.communication.share.SSLClientSocketFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.dgc.VMID;
import java.util.logging.Level;

/**
 * Listener which connects to the server over a plain or SSL socket and
 * reads the responses sent by it.
 */
public class ClientSocketListener
    extends AbstractClientListener
    implements Serializable
{
    /**
     * Each block holds at most 65535 bytes. The type byte, two length bytes and the checksum byte
     * take four of them, leaving 65531 for data.
     */
    private static final int BLOCK_SIZE = 65535; // 2^16 - 1
    private static final int DATA_SIZE = BLOCK_SIZE - 4; // subtract header

    // retry delay of the ReadResponseThread, growing by INITIAL_RETRY_DELAY per try
    private static final long INITIAL_RETRY_DELAY = 1000;
    private static final long MAX_RETRY_DELAY = 10000;

    /**
     * Read once in the constructor, as milliseconds, to replace the 10000 ms cap on the reconnect
     * delay.
     */
    private static final String DELAY_KEY = "com.selvinia.framework.PollingMode.MaxDelay";

    private RequestDispatcher dispatcher;
    private String serverAddress;
    private int port;
    private boolean sslFlag;
    private long retryDelay;
    private long maxDelay;
    private ReadResponseThread rrThread;


    ClientSocketListener(RequestDispatcher dispatcher,
                         boolean sslFlag)
    {
        this.dispatcher = dispatcher;
        this.serverAddress = dispatcher.getServerName();
        this.sslFlag = sslFlag;

        // configure delay
        this.retryDelay = INITIAL_RETRY_DELAY;
        this.maxDelay = MAX_RETRY_DELAY;
        // A value that fails to parse keeps the default cap. A value below the one-second start
        // delay is raised to it, for example 500 becomes 1000.
        String delay = System.getProperty(DELAY_KEY);
        if (delay != null) {
            try {
                maxDelay = Integer.parseInt(delay);
            } catch (NumberFormatException ignore) {
                // use default
            }
            if (maxDelay < retryDelay) {
                maxDelay = retryDelay;
            }
        }
    }

    void start(int serverPort) {
        this.port = serverPort;

	rrThread = new ReadResponseThread();
        rrThread.start();
    }

    /**
     * The stop flag is checked and set under the thread's monitor, so only the first call notifies
     * listeners and closes the socket. This holds even when run calls stop itself.
     */
    void stop(boolean sendDown) {
        synchronized (rrThread) {
            if (rrThread.isStopped()) {
                return;
            }
            rrThread.setStop();

            if (sendDown) {
                try {
                    // The catch covers the RemoteException declared by the base fireAction (a
                    // subclass of IOException). A failed down notification is ignored.
                    super.fireAction(
                        new ResponseObject("com.selvinia.framework.E0000000", null));
                } catch (IOException ignore) {
                }
            }

            FCLogger.debug.info("ClientSocketListener is going to stop");

	    // Closing the socket makes a read blocked in run throw. Because stopCalled is already set,
	    // run only logs that exception and then leaves its loop.
	    rrThread.shutdown();
        }
    }

    private class ReadResponseThread
        extends Thread
    {

        private Socket socket;
        private DataInputStream dis;
        private byte[] buffer = new byte[DATA_SIZE];
        private volatile boolean stopCalled = false;


        public ReadResponseThread() {
        }

        public void setStop() {
            stopCalled = true;
        }

        public boolean isStopped() {
            return stopCalled;
        }

	/**
	 * If java.rmi.server.hostname resolves, the socket is bound to that local address with port 0,
	 * which lets the system pick the local port. Otherwise both the local address and port are
	 * left to the system. On an IOException it logs and returns false, so run waits and tries
	 * again.
	 */
	private boolean connect() {
	    // see if there is an override for the outgoing IP address
	    String host = System.getProperty("java.rmi.server.hostname");
	    InetAddress ia = null;
	    if (host != null) {
		try {
		    ia = InetAddress.getByName(host);
		} catch (UnknownHostException ignore) {
		    // use default
		}
	    }

	    try {
		if (sslFlag) {
		    if (ia == null) {
			socket = new SSLClientSocketFactory()
			    .createSocket(serverAddress, port);
		    } else {
			socket = new SSLClientSocketFactory()
			    .createSocket(serverAddress, port, ia, 0);
		    }
		    FCLogger.debug.fine("Create SSL socket: " + socket);
		} else {
		    if (ia == null) {
			socket = new Socket(serverAddress, port);
		    } else {
			socket = new Socket(serverAddress, port, ia, 0);
			
		    }
		    FCLogger.debug.fine("Create socket: " + socket);
		}
		
		dis = new DataInputStream(socket.getInputStream());
		return true;

	    } catch (IOException e) {
		String msg = "Error while connecting to " + serverAddress + ":" + port;
		FCLogger.debug.warning(msg + ": " + e.getLocalizedMessage());
		FCLogger.exception.log(Level.WARNING, msg, e);
		
		return false;
	    }
	}

    @Override
	public void run() {
            boolean connected = false;
            boolean needWait = false;
            while (!stopCalled) {
                // The delay grows by 1000 ms before every pass and is capped at maxDelay. A
                // successful read resets it to 1000. So when a read then fails, the next pass
                // sleeps 2000 ms, and each later failed connect adds another 1000 ms.
                retryDelay += INITIAL_RETRY_DELAY;
                if (retryDelay > maxDelay) {
                    retryDelay = maxDelay;
                }

                if (connected) {
                    try {
                        needWait = false;
                        connected = readResponse();
                        retryDelay = INITIAL_RETRY_DELAY; // reset

                    } catch (EOFException e) {
			// End of stream means the server closed the connection, so the listener stops and
			// sends the down response without reconnecting.
			FCLogger.debug.warning(
			    "Peer closed: " + e.getLocalizedMessage());
                        ClientSocketListener.this.stop(true);

                    } catch (SocketException e) {
                        if (stopCalled) {
                            FCLogger.debug.info(
                                "stop was called: " + e.getLocalizedMessage());
                        } else {
                            FCLogger.debug.warning(
                                "Socket error while reading response: " 
                                + e.getLocalizedMessage());
                            FCLogger.exception.log(Level.WARNING,
                                "Socket error while reading response", e);

                            // Reconnect only while the dispatcher still reports being connected.
                            // Otherwise stop ends the loop and notifies the down listeners.
                            if (dispatcher.isConnected()) {
                                shutdown(); // try again
                                connected = false;
                                needWait = true;
                            } else {
                                ClientSocketListener.this.stop(true);
                            }
                        }

                    } catch (IOException e) {
                        if (stopCalled) {
                            FCLogger.debug.info(
                                "stop was called: " + e.getLocalizedMessage());
                        } else {
                            FCLogger.debug.warning(
                                "IOException while reading response: "
                                + e.getLocalizedMessage());
                            FCLogger.exception.log(Level.WARNING,
                                "IOException while reading response: ",
                                e);

                            if (dispatcher.isConnected()) {
                                shutdown(); // try again
                                connected = false;
                                needWait = true;
                            } else {
                                ClientSocketListener.this.stop(true);
                            }
                        }

                    } catch (ClassNotFoundException e) {
                        // For these two exceptions, connected stays true, so the bad message is
                        // skipped and reading goes on with the next one.
                        FCLogger.debug.warning(
                            "ClassNotFoundException while reading response: "
                            + e.getLocalizedMessage());
                            
                    } catch (ClassCastException e) {
                        FCLogger.debug.warning(
                            "ClassCastException while reading response: "
                            + e.getLocalizedMessage());
                        FCLogger.exception.log(Level.WARNING,
                            "ClassCastException while reading response: ",
                            e);
                    }
                } else {
                    connected = connect();
                    needWait = !connected;
                }

                if (needWait) {
		    try {
			Thread.sleep(retryDelay);
		    } catch (InterruptedException ie){}
                }
            }

            FCLogger.debug.fine("read response thread is done");
        }

        /**
         * Returns false when the frame or object is invalid, in which case the socket is already
         * closed and the next pass reconnects. It also returns false when stop has been called.
         * Otherwise it returns true, including after dropping a non-response object.
         */
        private boolean readResponse()
            throws IOException, ClassNotFoundException
        {
            byte[] data = readData();
            if (data == null) {
                shutdown(); // will reconnect
                return false;
            }

            Object obj = null;
            try {
                obj = getObject(data);
            } catch (IOException e) {
                FCLogger.debug.warning(
                    "Invalid object: " + e.getLocalizedMessage());
                FCLogger.exception.log(Level.WARNING, "Invalid object", e);

                shutdown(); // will reconnect
                return false;
            }

            if (!(obj instanceof GenericResponse)) {
                if (obj == null) {
                    FCLogger.debug.warning("Invalid GenricResponse: null");
                } else {
                    FCLogger.debug.warning(
                        "Invalid GenricResponse: " + obj.getClass());
                }
                return true;
            }

            GenericResponse response = (GenericResponse)obj;
            if (response != null){
                // The disconnection code stops the listener, and stop itself fires a down
                // response. The received response is then never dispatched, because stopCalled is
                // now set.
                if ("com.selvinia.framework.E0000000".equals(
                        response.getResponseCode())) {
                    ClientSocketListener.this.stop(true);
                } else if ("com.selvinia.framework.L0000030".equals(response.getResponseCode())) {
                    // The value of this response, when it is a VMID, replaces the one returned by
                    // getVMID. This code is never forwarded to listeners.
                    Object v = response.getResponseValue();
                    if (v instanceof VMID) {
                        vmid = (VMID)v;
                        FCLogger.debug.info("Receives server's VMID: " + vmid);
                    }
                    return true;
                }
            }

            if (stopCalled) {
                return false;
            }

            // Each response goes to listeners on its own thread, so a slow listener cannot hold up
            // socket reads. Responses may therefore reach listeners concurrently and out of order.
            final GenericResponse fResponse = response;
            // fire the response in a new thread so that it doesn't block
            // the fireAction call in this thread
            new Thread() {
                @Override
		public void run() {
                    try {
                        ClientSocketListener.super.fireAction(fResponse);
                    } catch (IOException ignore) {
                        FCLogger.debug.warning(
                            "IOException while fireAction: "
                            + ignore.getLocalizedMessage());
                    }
                }
            }.start();

            return true; // still connected
        }

        // block types: 1 = single block, 0 = first of several, 2 = continuation
        private byte[] readData() 
            throws IOException
        {
            // After the first type byte, each block carries a big-endian unsigned 16-bit length, a
            // checksum byte, and the data. The checksum is the XOR of that block's type, both
            // length bytes and every data byte.
            byte type = dis.readByte();
            if (type != 0
                && type != 1) {
                FCLogger.debug.warning(
                    "Invalid type, expected: 0 or 1, got: " + type);
                return null; // invalid data type
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;

            while (true) {
                byte b1 = dis.readByte();
                byte b2 = dis.readByte();
                // read short as unsigned without integer overflow
                len = ((b1 & 0x0FF) << 8) | (b2 & 0x0FF);

                if (len < 0 || len > DATA_SIZE) {
                    break;
                }

                byte cksum = dis.readByte();

                // Data is appended before the checksum is checked. A mismatch then discards the
                // whole message by returning null.
                dis.readFully(buffer, 0, len);
                baos.write(buffer, 0, len);

                byte tmp = 0;
                tmp ^= type;
                tmp ^= b1;
                tmp ^= b2;

                for (int i = 0; i < len; i++) {
                    tmp ^= buffer[i];
                }

                if (tmp != cksum) {
                    FCLogger.debug.warning("Invalid cksum: " + (cksum & 0x0FF) + ", got: " + (tmp & 0x0FF));
                    return null; // invalid cksum
                }

                // For example, 70000 bytes arrive as a type 0 block of 65531 bytes followed by a
                // type 2 block of 4469 bytes. A full type 2 block must be followed by another type
                // 2 block, which may be empty.
                if (type == 1
                    || (type == 2 && len < DATA_SIZE)) {
                    return baos.toByteArray(); // done
                }

                type = dis.readByte();

                if (type != 2) {
                    FCLogger.debug.warning(
                        "Invalid data sequence, expected: 0x02, got: " + type);
                    return null; // invalid data sequence
                }
            }

            FCLogger.debug.warning("Invalid length: " + len);
            return null; // invalid length
        }

        private Object getObject(byte[] data) 
            throws IOException, ClassNotFoundException
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            ois.close();
            return obj;
        }

        /**
         * Closes and clears the socket so that connect can open a new one. Calling it again with
         * no socket does nothing.
         */
        private void shutdown() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    FCLogger.debug.warning(
                        "Could not close socket: " + e.getLocalizedMessage());
                    FCLogger.exception.log(Level.WARNING,
                        "Could not close socket: ", e);
                } finally {
                    socket = null;
                }
            }
        }

        @Override
	protected void finalize()
	    throws Throwable
	{
	    if (socket != null) {
		socket.close();
	    }
	    super.finalize();
	}
    }
}
