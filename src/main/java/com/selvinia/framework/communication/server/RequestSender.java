/*
 * Streams queued responses from the server to one connected client socket on its own thread.
 * Callers push responses through fireAction into a synchronized list. The run loop drains that
 * list, serializes each response with Java object serialization, and writes it out in blocks that
 * each start with a 4-byte header. A companion StopReader thread reads the socket's input only to
 * notice the client disconnecting. fireAction and the run loop both poll its flag, then close the
 * socket and remove this listener from the dispatcher. Both threads are started inside the
 * constructor.
 */
package com.selvinia.framework.communication.server;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RemoteListener;
import com.selvinia.framework.communication.ResponseObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thread class indicating  of <Code>SimpleClientListener</Code>
 * Instantiate when <CODE>SimpleClientListener</CODE> is started,
 * and starts to send responses to client when responses are queued.
 * It starts StopReader and listen client close this thread.
 */
public class RequestSender extends Thread implements RemoteListener {
    // Size of packets delivered between server and client.
    private static final int BLOCK_SIZE = 65535;
    // Size of data in packet.
    private static final int DATA_SIZE = BLOCK_SIZE - 4;

    /**
     * close() sets this to null, and fireAction treats a null socket the same as a closed client.
     */
    private Socket clientSock;
    private ActionDispatcher dispatcher;
    private VMID vmid;
    private List responseList;
    private StopReader sreader;
    private byte[] buffer;

    /**
     * Constructor
     * @param clientSock clientSock
     * @param dispatcher dispatcher
     */
    RequestSender(Socket clientSock, ActionDispatcher dispatcher){
        this.clientSock = clientSock;
        this.dispatcher = dispatcher;
        vmid = new VMID();
        buffer = new byte[BLOCK_SIZE];
        responseList = Collections.synchronizedList(new ArrayList());
        // Every field is assigned before either thread starts, because run() and StopReader read
        // them straight away.
        sreader = new StopReader(clientSock);
        sreader.start();
        start();
    }

    /**
     * Adds <Code>GenericResponse</Code> sent to client in queue.
     * @param res <CODE>GenericResponse</CODE>
     * @exception RemoteException remote exception
     */
    public void fireAction(GenericResponse res) throws RemoteException{
        FCLogger.debug.finest("Send "+res.getResponseCode()+" to: "+clientSock);
        // Responses are queued only while the socket is open and the peer has not hung up.
        // Otherwise the socket is closed, this listener is deregistered, and the response is
        // dropped.
        if(clientSock != null && !sreader.isClosed()){
            responseList.add(res);
       	} else {
            FCLogger.debug.info("Client: " + clientSock + " closed");
            close();
            // remove from list
            dispatcher.removeListener(this);
       	}
    }

    /** Returns VMID
     * @return VMID
     */
    public VMID getVMID(){
        return vmid;
    }

    /**
     * Repeated calls are harmless: clientSock is cleared in finally even if closing throws, so
     * later calls return at once.
     */
    private void close(){
        if(clientSock == null){
            return;
        }
        try{
            clientSock.close();
        } catch(IOException e){
            FCLogger.debug.warning("Error while closing socket: " + e.getLocalizedMessage());
            FCLogger.exception.log(java.util.logging.Level.WARNING, "Error while closing socket: ", e);
        } finally {
            clientSock = null;
        }
    }

    public void run(){
        DataOutputStream dos = null;

        try{
            // Once the output stream is obtained, a ResponseObject carrying this sender's VMID is
            // queued. If getting the stream fails, nothing is queued and the thread closes the
            // socket and exits.
            dos = new DataOutputStream(clientSock.getOutputStream());
            // Send Response
			fireAction(new ResponseObject("com.selvinia.framework.L0000030", this.vmid));
        } catch(IOException e){
            FCLogger.debug.warning("Error while getting streams: " + e.getLocalizedMessage());
            FCLogger.exception.log(java.util.logging.Level.WARNING, "Error while getting streams ", e);
            close();
            return;
        }

        Object[] responses = null;

        while(true){
            // The flag is checked once per pass, and an idle pass sleeps 1 second. A disconnect is
            // therefore noticed within about that long, after which the loop closes the socket and
            // deregisters.
            if(sreader.isClosed()){
                break;
            }
            if(responseList.size() > 0){
                // The snapshot and the clear happen under the list's own lock, so no response
                // added by fireAction can fall between them. Writing then happens without holding
                // the lock.
                synchronized(responseList){
                    responses = responseList.toArray();
                    responseList.clear();
                }
                for(int i=0;i<responses.length;i++){
                    try{
                        byte[] data = getByte(responses[i]);
                        // Each writeBlock call returns the payload bytes it sent, and len advances
                        // by that amount until the whole serialized response is written. If a
                        // write throws, the exception is logged and the loop moves on to the next
                        // response.
                        for(int len=0; len < data.length ; len += writeBlock(dos, data, len));
                    } catch(EOFException e){
                        FCLogger.debug.warning("Peer closed: " + clientSock + ", " + e.getLocalizedMessage());
                    } catch(IOException e){
                        FCLogger.debug.warning("IOException while communicating client: " + e.getLocalizedMessage());
                        FCLogger.exception.log(java.util.logging.Level.WARNING, "Error while reading size from " + clientSock + ": ", e);
                    }
                }
            } else {
                try{
                    Thread.sleep(1000);
                } catch(InterruptedException e){
                }
            }
        }
        close();
        // remove from list
        dispatcher.removeListener(this);
    }

    /**
     * Writes one block. Byte 0 is 0 for the first block of a message longer than DATA_SIZE, 1 for
     * a message that fits in one block, and 2 for every later block. Bytes 1-2 hold the payload
     * length, high byte first. Byte 3 is the XOR of bytes 0-2 and the payload. For example, a
     * 100000-byte message goes out as a type-0 block of 65531 bytes (length bytes 0xFF 0xFB), then
     * a type-2 block of 34469 bytes.
     */
    private int writeBlock(DataOutputStream dos, byte[] data, int offset) throws IOException{
        int len = data.length - offset;
        if(offset == 0){
            // begin block
            if(len > DATA_SIZE){
                buffer[0] = 0;
            } else {
                buffer[0] = 1;
            }
        } else {
            buffer[0] = 2;
        }
        if(len > DATA_SIZE){
            len = DATA_SIZE; // continue remaining data
        }
        // len is at most DATA_SIZE (65531), so two bytes always hold it.
        buffer[1] = (byte)((len & 0xFF00) >> 8);
        buffer[2] = (byte)(len & 0x00FF);

        // Xor checksum
        buffer[3] = 0;
        buffer[3] ^= buffer[0];
        buffer[3] ^= buffer[1];
        buffer[3] ^= buffer[2];
        for(int i=offset;i<len+offset;i++){
            buffer[3] ^= data[i];
        }

        System.arraycopy(data, offset, buffer, 4, len);
        dos.write(buffer, 0, len + 4);
        dos.flush();

        return len;
    }

    /**
     * A fresh ObjectOutputStream is used each time, so every response carries its own stream
     * header and can be decoded on its own.
     */
    private byte[] getByte(Object obj) throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        oos.close();
        return baos.toByteArray();
    }

    /**
     * Reads and discards whatever the client sends. End of stream or any read error marks the
     * client as closed.
     */
    private static class StopReader extends Thread{
        private Socket sock;
        /**
         * Declared volatile because this thread writes it, while the sender thread and fireAction
         * callers read it.
         */
        private volatile boolean closed;

        StopReader(Socket sock){
            this.sock = sock;
            this.closed = false;
        }

        public void run(){
            int b;
            try{
                InputStream in = sock.getInputStream();
                while(true){
                    if((b = in.read()) == -1){
                        closed = true;
                        break;
                    }
                }
            } catch(IOException e){
                FCLogger.debug.warning("IOException while reading stream: " + e.getLocalizedMessage());
                FCLogger.exception.log(java.util.logging.Level.WARNING, "IOException while reading stream: ", e);
            }
            closed = true;
        }

        public boolean isClosed(){
            return closed;
        }
    }
}
