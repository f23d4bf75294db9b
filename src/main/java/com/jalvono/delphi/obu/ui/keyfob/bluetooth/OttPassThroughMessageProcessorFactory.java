package com.jalvono.delphi.obu.ui.keyfob.bluetooth;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.keyfob.OttEncryptionParams;

public interface OttPassThroughMessageProcessorFactory {
	/**
	 * Create an OTT pass through encryption processor with the given encryption parameters that will encrypt the
	 * payload for message structure to be sent to the service.
	 */
	OttPassThroughMessageProcessor create(@Assisted("OttEncryptionParams") OttEncryptionParams ottEncryptionParams);
}
