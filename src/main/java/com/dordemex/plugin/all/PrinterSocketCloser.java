/*
 * Closes a printer socket and reports why waiting ended. One path half-closes output and drains
 * input until the printer closes its side. The other sends a status request and waits for a status
 * reply byte. Both share a single deadline in readUntil, turn any IOException into
 * CONNECTION_LOST, and always close the socket in finally.
 */
package com.dordemex.plugin.all;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class PrinterSocketCloser {
    public static final String CLOSE_IMMEDIATE = "immediate";
    public static final String CLOSE_WAIT = "wait";
    public static final String CLOSE_STATUS = "status";
    public static final int CLOSE_WAIT_MS = 1000;

    static final byte[] STATUS_COMMAND = {29, 114, 1};

    private PrinterSocketCloser() {
    }

    public static boolean isDelayedCloseMethod(String closeMethod) {
        return CLOSE_WAIT.equals(closeMethod) || CLOSE_STATUS.equals(closeMethod);
    }

    /**
     * Shutting down output signals end of data; incoming bytes are read and discarded until end of
     * stream or the deadline.
     */
    public static Result closeAfterPrinterIdle(Socket socket, int timeoutMs) throws IOException {
        try {
            socket.shutdownOutput();
            return readUntil(socket, timeoutMs, false);
        } catch (IOException e) {
            return Result.CONNECTION_LOST;
        } finally {
            socket.close();
        }
    }

    public static Result closeAfterStatus(Socket socket, int timeoutMs) throws IOException {
        try {
            OutputStream output = socket.getOutputStream();
            output.write(STATUS_COMMAND);
            output.flush();
            return readUntil(socket, timeoutMs, true);
        } catch (IOException e) {
            return Result.CONNECTION_LOST;
        } finally {
            socket.close();
        }
    }

    /**
     * The deadline is computed once. Each read gets only the remaining time; for example, with
     * 1000 ms and 400 ms spent, the next read waits at most 600. Returning at remainingMs <= 0
     * also avoids setSoTimeout(0), which would block with no limit.
     */
    private static Result readUntil(Socket socket, int timeoutMs, boolean requireStatusResponse) throws IOException {
        InputStream input = socket.getInputStream();
        byte[] buffer = new byte[256];
        long deadlineNanos = System.nanoTime() + (long) timeoutMs * 1_000_000L;
        // Kept outside the read loop so a skip count started near the end of one buffer carries
        // into the next read.
        int ignoredBytesAfterAsb = 0;

        while (true) {
            long remainingMs = (deadlineNanos - System.nanoTime()) / 1_000_000L;
            if (remainingMs <= 0) {
                return Result.TIMEOUT;
            }

            socket.setSoTimeout((int) remainingMs);
            int bytesRead;
            try {
                bytesRead = input.read(buffer);
            } catch (SocketTimeoutException e) {
                return Result.TIMEOUT;
            }

            if (bytesRead == -1) {
                return Result.PRINTER_CLOSED;
            }
            if (!requireStatusResponse) {
                continue;
            }

            for (int i = 0; i < bytesRead; i++) {
                int value = buffer[i] & 0xff;
                if (ignoredBytesAfterAsb > 0) {
                    ignoredBytesAfterAsb--;
                    continue;
                }
                if (isAsbHeader(value)) {
                    // Skip the three bytes that follow an automatic status header
                    ignoredBytesAfterAsb = 3;
                    continue;
                }
                if (isStatusResponse(value)) {
                    return Result.STATUS_RECEIVED;
                }
            }
        }
    }

    /**
     * Mask 0x93 requires bit 4 set and bits 7, 1 and 0 clear; for example, 0x14 matches and 0x12
     * does not.
     */
    static boolean isAsbHeader(int value) {
        return (value & 0b10010011) == 0b00010000;
    }

    /**
     * Matches any byte with bits 7 and 4 clear, such as 0x00 or 0x0F. It never overlaps the header
     * test, which needs bit 4 set.
     */
    static boolean isStatusResponse(int value) {
        return (value & 0b10010000) == 0;
    }

    public enum Result {
        PRINTER_CLOSED,
        STATUS_RECEIVED,
        TIMEOUT,
        CONNECTION_LOST
    }
}
