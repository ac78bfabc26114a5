/*
 * Plain stand-in for Decoder.BASE64Encoder (a repackaged sun.misc.BASE64Encoder), outside code not
 * available here. encode hands on to android.util.Base64: standard alphabet with "=" padding, on
 * one line, which CommonFunctions.Decrypt (android.util.Base64.DEFAULT) reads back.
 */
package Decoder;

import android.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		// One line, unlike sun.misc.BASE64Encoder's 76-character lines.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
