/*
 * Enumerates the keys an ExternalConfiguration entry can carry; Gson matches the JSON Key string
 * against these constant names exactly, so the differing casing of CERT_SERIAL_NO and
 * termsOfServiceLabelToken must stay as it is.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

public enum ExternalConfigurationKey {
	/**
	 * Gson turns a Key string that matches no constant into null rather than failing, so such
	 * entries arrive with a null key.
	 */
	KeylessRide, TermsOfUse, OBDLocator, PrivacyStatement, Tenant, PushPublishKey, PushSubscribeKey, PushSecretKey, PushCipherKey, FitmentGuide, ConsumerPortalURL,
	EmergencyNumber, InstallHelp, WhatsNew, PortalSupport, DeviceActivation, SpecialRelease, SMSProviderName, SMSVasId,
	SMSVaspId, CarrierCode, SMSSendEndpointUrl, SMSTelNoProviderPrefix, TimeOut, MaxMessagesPerSecond, SMSRefQueueName, SMSProviderGuid, SMSMessageText,
	EmergencyNumberLabel, CERT_SERIAL_NO, IsSMSProviderEnabled, SMSSendTargetType, MapProviderTOU, TimeZone,
	TenantServiceTitle, MaximumMultiVehiclesAllowed, termsOfServiceLabelToken, SMSNumberFormattingHint, ExternalAppLabel, ExternalAppAndroid,
	EcoDriveInfoTab, EcoDriveCategoryCodes, SupportURL, ReportTimeoutIntervalInMinutes, DealerLocatorExternalSiteUrl, BrandEmailFromDomain,
	BrandHighSpeedAlertText, EmergencyContactNumber, EmergencyContactText, EmergencyContactButtonLabel, OilLifeLowLimit, 
	OilLifeUrgentLimit, HelpDocumentationLink, PrivacyPolicyLabelToken, CopyrightNotice
}
