// Replacement for Parse's bundled copy of commons-codec Base64: hands on to org.apache.commons.codec.
package com.parse.codec.binary;

public final class Base64 {

	private Base64() {
	}

	public static String encodeBase64String(byte[] binaryData) {
		return org.apache.commons.codec.binary.Base64.encodeBase64String(binaryData);
	}

	public static String encodeBase64URLSafeString(byte[] binaryData) {
		return org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString(binaryData);
	}
}
