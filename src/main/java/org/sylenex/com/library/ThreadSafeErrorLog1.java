package org.sylenex.com.library;

class ThreadSafeErrorLog1 {
}
