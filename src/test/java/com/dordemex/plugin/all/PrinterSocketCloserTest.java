/*
 * Runs PrinterSocketCloser against a loopback server socket that plays the printer. connect pairs
 * a client socket with its accepted peer and gives the peer to a thread. That thread records the
 * first chunk it reads in received, writes a scripted reply, then reads until the client closes;
 * with reset it drops the connection at once. Each test checks the Result the closer reports and,
 * where it matters, what was sent.
 */
package com.dordemex.plugin.all;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

/** The printer is a socket on this machine that answers, stays silent or drops the connection. */
public class PrinterSocketCloserTest {

    /**
     * Port 0 picks a free port. A backlog of one is enough because each connect is accepted right
     * away.
     */
    private final ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    private final CompletableFuture<byte[]> received = new CompletableFuture<>();

    public PrinterSocketCloserTest() throws Exception {
    }

    @After
    public void unplug() throws Exception {
        printer.close();
    }

    @Test
    public void waitClosesOnceThePrinterHasPrintedEverything() throws Exception {
        // An empty reply and no reset: the printer takes the data and stays open until the app
        // closes.
        Socket socket = connect(new byte[0], false);
        socket.getOutputStream().write("receipt".getBytes());
        assertEquals(PrinterSocketCloser.Result.PRINTER_CLOSED,
                PrinterSocketCloser.closeAfterPrinterIdle(socket, 2000));
        assertEquals("receipt", new String(received.get()));
    }

    @Test
    public void statusClosesOnThePrintersStatusReplyAfterAutomaticStatus() throws Exception {
        assertEquals(PrinterSocketCloser.Result.STATUS_RECEIVED,
                PrinterSocketCloser.closeAfterStatus(connect(new byte[] {0x14, 0, 0, 0, 0x0c}, false), 2000));
        // The closer's status request is the first chunk the printer read.
        assertArrayEquals(new byte[] {29, 114, 1}, received.get());
    }

    @Test
    public void silentOrDroppedPrinterEndsTheWait() throws Exception {
        // The bytes after an automatic status header are no status reply.
        assertEquals(PrinterSocketCloser.Result.TIMEOUT,
                PrinterSocketCloser.closeAfterStatus(connect(new byte[] {0x14, 0, 0, 0}, false), 300));
        assertEquals(PrinterSocketCloser.Result.CONNECTION_LOST,
                PrinterSocketCloser.closeAfterStatus(connect(new byte[0], true), 2000));
    }

    /** Connects to the printer, which takes what is sent, answers with reply, then resets or waits. */
    private Socket connect(byte[] reply, boolean reset) throws Exception {
        Socket socket = new Socket(printer.getInetAddress(), printer.getLocalPort());
        Socket peer = printer.accept();
        new Thread(() -> {
            try (Socket connection = peer) {
                InputStream in = connection.getInputStream();
                if (reset) {
                    // SO_LINGER on with zero time makes the close send a reset, so the client sees
                    // a dropped connection, not an orderly end.
                    connection.setSoLinger(true, 0);
                    return;
                }
                // The first read waits at most 200 ms; a timeout ends up in received as an
                // exception.
                connection.setSoTimeout(200);
                byte[] buffer = new byte[64];
                int read = in.read(buffer);
                // Math.max turns a -1 end of stream into an empty array.
                received.complete(java.util.Arrays.copyOf(buffer, Math.max(read, 0)));
                connection.getOutputStream().write(reply);
                // Zero removes the timeout, so the loop below waits for the client to close.
                connection.setSoTimeout(0);
                while (in.read() != -1) {
                    // Prints until the app stops sending.
                }
            } catch (Exception e) {
                received.completeExceptionally(e);
            }
        }).start();
        return socket;
    }
}
