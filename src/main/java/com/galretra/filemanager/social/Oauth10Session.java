/*
 * Holds the OAuth 1.0 state that subclasses share: the current token, its secret, and whether the
 * access-token exchange has finished. It also builds PLAINTEXT-signed query strings from the
 * subclass's consumer key and API secret.
 */
package com.galretra.filemanager.social;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public abstract class Oauth10Session extends SocialSession {

	protected boolean mPostAuthComplete = false;
	protected String mAuthToken;
	protected String mTokenSecret;

	protected abstract String getApiSecret();

	protected abstract String getConsumerKey();

	/**
	 * The signature is the API secret, %26 and whatever mTokenSecret holds at call time, so the
	 * result depends on which secret was stored last.
	 */
	protected String getSignRequest(String token) {
		long timestamp = getTimestamp();

		return "oauth_consumer_key=" + getConsumerKey() + "&oauth_signature_method=PLAINTEXT&oauth_signature="
				+ getApiSecret() + "%26" + mTokenSecret + "&oauth_timestamp=" + timestamp + "&oauth_nonce="
				+ generateNonce(timestamp) + "&oauth_version=1.0&oauth_token=" + token;
	}

	protected long getTimestamp() {
		return new Date().getTime() / 1000;
	}
	
	protected static String generateNonce(long timestamp) {
        String nonce = null;
        try {
            // Yields 0 to 99, which is joined with the timestamp; for example, 42 and 1000 give
            // "421000", and the MD5 digest of that text becomes the nonce.
            int random_int = (int) Math.floor(Math.random() * 100);
            String text = random_int + "" + timestamp;
            byte[] bytesOfMessage = text.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] theDigest = md.digest(bytesOfMessage);
            // BigInteger reads the 16 digest bytes as a signed number, so its hex text omits
            // leading zeros, and the loop left-pads it with '0' to 32 characters. Returns null if
            // MD5 is unavailable.
            BigInteger in = new BigInteger(theDigest);
            String nonceWithSign = in.toString(16);
            nonce = nonceWithSign;
            while (nonceWithSign.length() < 32)
                nonceWithSign = "0" + nonceWithSign;
            nonce = nonceWithSign;
        } catch (NoSuchAlgorithmException e) {
            nonce = null;
        }
        return nonce;
    }

}
