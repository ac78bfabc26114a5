/*
 * Stand-in for the publisher's content server: builds the zip answers in memory.
 * The cover and installation zips are unpacked by the app's DecompressCovers/DecompressSyncCovers, which
 * split entry names on backslashes only, so those zips name sub-folders with '\' (pass backslash=true).
 * The issue and store zips are unpacked by zip4j and use '/'. No directory entries are written.
 */
package org.sylenex.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Keeps entries in insertion order, a repeated name replacing earlier data; toBytes deflates them
 * all into a new in-memory archive on every call.
 */
final class ZipMaker {

	private final boolean backslash;
	private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

	ZipMaker(boolean backslash) {
		this.backslash = backslash;
	}

	/** Adds a file; name uses '/' between folders and is rewritten to '\' for backslash zips. */
	ZipMaker add(String name, byte[] data) {
		entries.put(backslash ? name.replace('/', '\\') : name, data);
		return this;
	}

	ZipMaker add(String name, String text) {
		try {
			return add(name, text.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	Map<String, byte[]> entries() {
		return entries;
	}

	byte[] toBytes() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(bos);
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				ZipEntry ze = new ZipEntry(e.getKey());
				ze.setMethod(ZipEntry.DEFLATED);
				zos.putNextEntry(ze);
				zos.write(e.getValue());
				zos.closeEntry();
			}
			zos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
