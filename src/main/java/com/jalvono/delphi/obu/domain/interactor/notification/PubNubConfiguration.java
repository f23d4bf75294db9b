/*
 * Plain holder of the three key strings handed to PubNubKeys.update.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

public class PubNubConfiguration {
	public String subscribeKey;
	public String authorizationKey;
	public String cipherKey;
}
