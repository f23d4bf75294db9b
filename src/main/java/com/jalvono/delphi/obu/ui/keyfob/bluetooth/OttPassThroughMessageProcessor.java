package com.jalvono.delphi.obu.ui.keyfob.bluetooth;

import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.bluetooth.exception.OttException;
import com.jalvono.delphi.obu.bluetooth.ott.Result;

/**
 * Implementations of this interface will handle the encryption of outgoing OTT messages and
 * decryption of incoming OTT messages from the Service.
 */
public interface OttPassThroughMessageProcessor {
	/**
	 * Process the outgoing pass through message at the given counter.
	 *
	 * @param message The payload data to be encrypted and sent to the remote service.
	 * @param inCount The counter to process the message at.
	 * @return The encrypted OTT message.
	 */
	byte[] processOutgoingMessage(byte[] message, Count inCount);

	/**
	 * Process the incoming pass through message.
	 *
	 * @param message The OTT message to decrypt and extract the payload data from.
	 * @return The result object that will contain the updated count and the decrypted result payload.
	 * @throws OttException Any exception processing or decrypting the message data.
	 */
	Result processIncomingMessage(byte[] message) throws OttException;
}
