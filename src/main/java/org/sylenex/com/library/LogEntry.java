/*
 * Holds one log message queued for ThreadSafeErrorLog, fixed once built.
 */
package org.sylenex.com.library;

class LogEntry {
    public final String message; // once written, cant be modified

  

    LogEntry(String msg) {
        this.message = msg;
    }
}
