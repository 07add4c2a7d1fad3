/*
 * Waits for a Process on its own thread so the caller can stop waiting after a timeout.
 */
package net.lanletec.apps.logcatviewer.util;

public class ProcessThread extends Thread {
    /**
     * Returned when the process did not finish in time or waitFor failed, since this value is not
     * a normal exit code.
     */
    public static final int EXIT_VALUE = Integer.MIN_VALUE;

    private Process process;
    private int exitValue = EXIT_VALUE;

    public ProcessThread(final Process process) {
        this.process = process;
    }

    /**
     * Starts the thread, so it may be called only once per instance. A timeout of 0 makes join
     * wait with no limit.
     */
    public int waitFor(final long timeout) {
        try {
            start();
            join(timeout);
        } catch (InterruptedException ignore) {
            // Interrupts the waiting worker and restores the caller's interrupt status.
            interrupt();
            Thread.currentThread().interrupt();
        }
        return exitValue;
    }

    @Override
    public void run() {
        try {
            exitValue = process.waitFor();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
