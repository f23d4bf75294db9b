package com.jalvono.delphi.obu.domain.interactor.notification;

/**
 * Interface used for all PubNub processors defined in the PubNubMessageKey enums
 * The interface is used in the PubNubProcessorService so messages can be routed to the correct processor
 */
public interface PubNubProcessor {
    /**
     * Used by the PubNubProcessorService to process a specific pub nub message identified by the PubNubMessageKey enums
     *
     * @param audience The id taken from the channel name the message arrived on
     * @param message The pub nub message
     */
    public void process(String audience, Object message);
}
