/*
 * Builds the app's dependency-injection graph for Guice running under RoboGuice. configure() maps
 * interfaces to implementations, marks some objects as singletons built up front, and installs
 * assisted-inject factories for the Bluetooth helpers and for one REST call class at a time. It
 * also binds Android system objects through providers. The @Provides methods supply named String
 * templates for server endpoints, each built from the cloud base URL that CloudUrlManager returns
 * when the template is injected, plus fixed Google Maps web service templates. None of these
 * provider methods is scoped, so every injection rebuilds its string, and a string already
 * injected keeps the base it was built from. Named keys match only as exact, case-sensitive
 * strings, so a consumer's @Named value must be spelled exactly as it is here.
 */
package com.jalvono.delphi.obu.util.roboguice.module;

import android.bluetooth.BluetoothAdapter;
import android.location.Geocoder;
import android.os.Handler;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.google.inject.util.Providers;
import com.jalvono.delphi.obu.bluetooth.BluetoothObu;
import com.jalvono.delphi.obu.bluetooth.BluetoothObuProfile;
import com.jalvono.delphi.obu.bluetooth.BluetoothProfile;
import com.jalvono.delphi.obu.bluetooth.ott.Encryptor;
import com.jalvono.delphi.obu.bluetooth.ott.MessageEncryptor;
import com.jalvono.delphi.obu.bluetooth.ott.OttEncryptor;
import com.jalvono.delphi.obu.bluetooth.ott.OttMessageEncryptor;
import com.jalvono.delphi.obu.data.bluetooth.BluetoothActionStateChangeMonitor;
import com.jalvono.delphi.obu.data.bluetooth.BluetoothActionStateChangeMonitorImpl;
import com.jalvono.delphi.obu.data.bluetooth.BluetoothDeviceAuthorizationMonitor;
import com.jalvono.delphi.obu.data.bluetooth.BluetoothDeviceAuthorizationMonitorFactory;
import com.jalvono.delphi.obu.data.bluetooth.BluetoothDeviceAuthorizationMonitorImpl;
import com.jalvono.delphi.obu.data.bluetooth.BluetoothObuProfileConnector;
import com.jalvono.delphi.obu.data.bluetooth.DefaultBluetoothObuProfileConnector;
import com.jalvono.delphi.obu.data.bluetooth.KeylessRideMessageDecoder;
import com.jalvono.delphi.obu.data.bluetooth.KeylessRideMessageDecoderImpl;
import com.jalvono.delphi.obu.data.bluetooth.ObuMessageReceiver;
import com.jalvono.delphi.obu.data.bluetooth.ObuMessageReceiverImpl;
import com.jalvono.delphi.obu.data.bluetooth.ObuMessageSender;
import com.jalvono.delphi.obu.data.bluetooth.ObuMessageSenderFactory;
import com.jalvono.delphi.obu.data.bluetooth.ObuMessageSenderImpl;
import com.jalvono.delphi.obu.data.db.alert.UserAlertsDBAccesser;
import com.jalvono.delphi.obu.data.db.alert.UserAlertsDBAccesserImpl;
import com.jalvono.delphi.obu.data.db.alert.VehicleAlertsDBWriter;
import com.jalvono.delphi.obu.data.db.alert.VehicleAlertsDBWriterImpl;
import com.jalvono.delphi.obu.data.db.dealer.DealerDbWriter;
import com.jalvono.delphi.obu.data.db.dealer.DealerDbWriterImpl;
import com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveCategoryTypeDbWriter;
import com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveCategoryTypeDbWriterImpl;
import com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveDbWriter;
import com.jalvono.delphi.obu.data.db.ecodrive.EcoDriveDbWriterImpl;
import com.jalvono.delphi.obu.data.db.keyfob.AuthorizationDeviceCountDbWriter;
import com.jalvono.delphi.obu.data.db.keyfob.AuthorizationDeviceCountDbWriterImpl;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobCommandDbWriter;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobCommandDbWriterImpl;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobSupportedCommandsDbWriter;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobSupportedCommandsDbWriterImpl;
import com.jalvono.delphi.obu.data.db.location.GeofenceDbWriter;
import com.jalvono.delphi.obu.data.db.location.GeofenceDbWriterImpl;
import com.jalvono.delphi.obu.data.db.location.GeofencesDbWriter;
import com.jalvono.delphi.obu.data.db.location.GeofencesDbWriterImpl;
import com.jalvono.delphi.obu.data.db.report.ReportsDBWriter;
import com.jalvono.delphi.obu.data.db.report.ReportsDBWriterImpl;
import com.jalvono.delphi.obu.data.db.settings.ObuHotspotConfigDBWriter;
import com.jalvono.delphi.obu.data.db.settings.ObuHotspotConfigDBWriterImpl;
import com.jalvono.delphi.obu.data.db.settings.PairedDevicesDbWriter;
import com.jalvono.delphi.obu.data.db.settings.PairedDevicesDbWriterImpl;
import com.jalvono.delphi.obu.data.db.status.MapThumbnailImageWriter;
import com.jalvono.delphi.obu.data.db.status.MapThumbnailImageWriterImpl;
import com.jalvono.delphi.obu.data.db.trip.RecentTripsDBWriter;
import com.jalvono.delphi.obu.data.db.trip.RecentTripsDBWriterImpl;
import com.jalvono.delphi.obu.data.db.trip.TripBreadcrumbsDbWriter;
import com.jalvono.delphi.obu.data.db.trip.TripBreadcrumbsDbWriterImpl;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleEngineStatusDBWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleEngineStatusDBWriterImpl;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationDBWriter;
import com.jalvono.delphi.obu.data.db.vehicle.VehicleLocationDBWriterImpl;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManagerImpl;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManagerImpl;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManagerImpl;
import com.jalvono.delphi.obu.data.preference.configuration.KeylessRideConfigurationManger;
import com.jalvono.delphi.obu.data.preference.configuration.KeylessRideConfigurationMangerImpl;
import com.jalvono.delphi.obu.data.preference.configuration.LocaleHelper;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationLabelProvider;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManagerImpl;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistanceImpl;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.HeaderConfiguratorImpl;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelperImpl;
import com.jalvono.delphi.obu.data.rest.SimpleRestClient;
import com.jalvono.delphi.obu.data.rest.alert.UserAlertsClearRestMethod;
import com.jalvono.delphi.obu.data.rest.alert.UserAlertsClearRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.alert.UserAlertsGetRestMethod;
import com.jalvono.delphi.obu.data.rest.alert.UserAlertsGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.alert.UserAlertsPutRestMethod;
import com.jalvono.delphi.obu.data.rest.alert.UserAlertsPutRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.alert.VehicleAlertsClearRestMethod;
import com.jalvono.delphi.obu.data.rest.alert.VehicleAlertsClearRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.alert.VehicleAlertsGetRestMethod;
import com.jalvono.delphi.obu.data.rest.alert.VehicleAlertsGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.alert.VehicleHealthReportGetRestMethod;
import com.jalvono.delphi.obu.data.rest.alert.VehicleHealthReportGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.dealer.GetDealersRestMethod;
import com.jalvono.delphi.obu.data.rest.dealer.GetDealersRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.dealer.GetDefaultDealerRestMethod;
import com.jalvono.delphi.obu.data.rest.dealer.GetDefaultDealerRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.dealer.GetServiceUrlQuerystringRestMethod;
import com.jalvono.delphi.obu.data.rest.dealer.GetServiceUrlQuerystringRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.dealer.SetDefaultDealerRestMethod;
import com.jalvono.delphi.obu.data.rest.dealer.SetDefaultDealerRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveCategoryTypeRestMethod;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveCategoryTypeRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveDataRestMethod;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveDataRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveInfoMethod;
import com.jalvono.delphi.obu.data.rest.ecodrive.GetEcoDriveInfoMethodFactory;
import com.jalvono.delphi.obu.data.rest.keyfob.KeyfobSupportedCommandsGetRestMethod;
import com.jalvono.delphi.obu.data.rest.keyfob.KeyfobSupportedCommandsGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.keyfob.SendKeyfobCommandRestMethod;
import com.jalvono.delphi.obu.data.rest.keyfob.SendKeyfobCommandRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.localization.SupportedLocalesGetRestMethod;
import com.jalvono.delphi.obu.data.rest.localization.SupportedLocalesGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceAddRestMethod;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceAddRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceDeleteRestMethod;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceDeleteRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceGetRestMethod;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceUpdateRestMethod;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofenceUpdateRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofencesGetRestMethod;
import com.jalvono.delphi.obu.data.rest.location.geofence.GeofencesGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.location.livetracking.GetLatestVehicleLocationRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.location.livetracking.LiveTrackingGetLatestLocationRestMethod;
import com.jalvono.delphi.obu.data.rest.location.livetracking.LiveTrackingGetStateRestMethod;
import com.jalvono.delphi.obu.data.rest.location.livetracking.LiveTrackingGetStateRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.location.livetracking.LiveTrackingUpdateStateRestMethod;
import com.jalvono.delphi.obu.data.rest.location.livetracking.LiveTrackingUpdateStateRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.login.ForgotPasswordRestMethod;
import com.jalvono.delphi.obu.data.rest.login.ForgotPasswordRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.login.ForgotUsernameRestMethod;
import com.jalvono.delphi.obu.data.rest.login.ForgotUsernameRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.login.LoginRestMethod;
import com.jalvono.delphi.obu.data.rest.login.LoginRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.login.LogoutRestMethod;
import com.jalvono.delphi.obu.data.rest.login.LogoutRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.login.ObuTypeGetRestMethod;
import com.jalvono.delphi.obu.data.rest.login.ObuTypeGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.login.UserConfigurationGetRestMethod;
import com.jalvono.delphi.obu.data.rest.login.UserConfigurationGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.login.UserInfoGetRestMethod;
import com.jalvono.delphi.obu.data.rest.login.UserInfoGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.poll.PollingRequestContRestMethod;
import com.jalvono.delphi.obu.data.rest.poll.PollingRequestContRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.poll.PollingRequestInitRestMethod;
import com.jalvono.delphi.obu.data.rest.poll.PollingRequestInitRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.report.GetRecurringReportRestMethod;
import com.jalvono.delphi.obu.data.rest.report.GetRecurringReportRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.report.GetThirdPartyReportRestMethod;
import com.jalvono.delphi.obu.data.rest.report.GetThirdPartyReportRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.report.OneTimeReportRestMethod;
import com.jalvono.delphi.obu.data.rest.report.OneTimeReportRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.report.SetRecurringReportRestMethod;
import com.jalvono.delphi.obu.data.rest.report.SetRecurringReportRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.report.SetThirdPartyReportRestMethod;
import com.jalvono.delphi.obu.data.rest.report.SetThirdPartyReportRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.AlertTypeCatalogGetRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.AlertTypeCatalogGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.ChangePasswordRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.ChangePasswordRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.ObuAddRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.ObuAddRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.ObuDeleteRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.ObuDeleteRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotClientsGetRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotClientsGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotConfigGetRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotConfigGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotConfigSetRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.ObuHotspotConfigSetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.PairedDeviceAuthorizationRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.PairedDeviceAuthorizationRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.PairedDeviceUnpairRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.PairedDeviceUnpairRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.PairedDevicesRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.PairedDevicesRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.SetBluetoothStatusRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.SetBluetoothStatusRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.UserProfileInfoGetRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.UserProfileInfoGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.UserProfileInfoSetRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.UserProfileInfoSetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.VehicleAlertConfigurationGetRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.VehicleAlertConfigurationGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.VehicleAlertConfigurationSetRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.VehicleAlertConfigurationSetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.settings.VehicleIdentificationSetRestMethod;
import com.jalvono.delphi.obu.data.rest.settings.VehicleIdentificationSetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.DTCDefinitionsGetRestMethod;
import com.jalvono.delphi.obu.data.rest.status.DTCDefinitionsGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.DTCDeleteRestMethod;
import com.jalvono.delphi.obu.data.rest.status.DTCDeleteRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.DTCGetRestMethod;
import com.jalvono.delphi.obu.data.rest.status.DTCGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.GoogleForwardGeocoderRestMethod;
import com.jalvono.delphi.obu.data.rest.status.GoogleForwardGeocoderRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.GoogleMapsStaticImageRestMethod;
import com.jalvono.delphi.obu.data.rest.status.GoogleMapsStaticImageRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.GoogleReverseGeocoderRestMethod;
import com.jalvono.delphi.obu.data.rest.status.GoogleReverseGeocoderRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.UpdateOdometerRestMethod;
import com.jalvono.delphi.obu.data.rest.status.UpdateOdometerRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.VehicleInfoGetRestMethod;
import com.jalvono.delphi.obu.data.rest.status.VehicleInfoGetRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.status.VehicleLocationsRestMethod;
import com.jalvono.delphi.obu.data.rest.status.VehicleLocationsRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.trip.GetMoreRecentTripsRestMethod;
import com.jalvono.delphi.obu.data.rest.trip.GetMoreRecentTripsRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.trip.GetRecentTripsRestMethod;
import com.jalvono.delphi.obu.data.rest.trip.GetRecentTripsRestMethodFactory;
import com.jalvono.delphi.obu.data.rest.trip.GetTripBreadcrumbsRestMethod;
import com.jalvono.delphi.obu.data.rest.trip.GetTripBreadcrumbsRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.alert.UserAlertProvider;
import com.jalvono.delphi.obu.domain.interactor.alert.UserAlertProviderImpl;
import com.jalvono.delphi.obu.domain.interactor.alert.VehicleAlertProvider;
import com.jalvono.delphi.obu.domain.interactor.alert.VehicleAlertProviderImpl;
import com.jalvono.delphi.obu.domain.interactor.ecodrive.EcoDriveProvider;
import com.jalvono.delphi.obu.domain.interactor.ecodrive.EcoDriveProviderImpl;
import com.jalvono.delphi.obu.domain.interactor.keyfob.ObuMessageProcessor;
import com.jalvono.delphi.obu.domain.interactor.keyfob.ObuMessageProcessorFactory;
import com.jalvono.delphi.obu.domain.interactor.keyfob.ObuMessageProcessorImpl;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlManager;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlManagerImpl;
import com.jalvono.delphi.obu.domain.interactor.login.LoginProcessor;
import com.jalvono.delphi.obu.domain.interactor.monitor.ActivityCountMonitor;
import com.jalvono.delphi.obu.domain.interactor.monitor.PrimaryActivityCountMonitor;
import com.jalvono.delphi.obu.domain.interactor.monitor.SelectedVehicleMonitor;
import com.jalvono.delphi.obu.domain.interactor.monitor.SelectedVehicleMonitorImpl;
import com.jalvono.delphi.obu.domain.interactor.notification.PubNubBinder;
import com.jalvono.delphi.obu.domain.interactor.notification.PubNubManager;
import com.jalvono.delphi.obu.domain.interactor.notification.PubNubServiceBinder;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManagerImpl;
import com.jalvono.delphi.obu.domain.interactor.status.RecentTripLocationProvider;
import com.jalvono.delphi.obu.domain.interactor.status.RecentTripLocationProviderImpl;
import com.jalvono.delphi.obu.domain.interactor.status.RecentTripsProvider;
import com.jalvono.delphi.obu.domain.interactor.status.RecentTripsProviderImpl;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleHealthProvider;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleHealthProviderImpl;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGateway;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleGatewayImpl;
import com.jalvono.delphi.obu.domain.interactor.vehicle.VehicleRefreshManager;
import com.jalvono.delphi.obu.domain.model.core.LoginTenantConfiguration;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResultsSorter;
import com.jalvono.delphi.obu.domain.model.status.GeocoderResultsSorterFactory;
import com.jalvono.delphi.obu.domain.model.status.LocalGeocoder;
import com.jalvono.delphi.obu.domain.model.status.NativeLocalGeocoder;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelperImpl;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelper;
import com.jalvono.delphi.obu.ui.DefaultDelphiActivityHelper;
import com.jalvono.delphi.obu.ui.DelphiActivityHelper;
import com.jalvono.delphi.obu.ui.RequestManager;
import com.jalvono.delphi.obu.ui.RequestManagerImpl;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertPresenter;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertPresenterImpl;
import com.jalvono.delphi.obu.ui.dealer.DealerPresenter;
import com.jalvono.delphi.obu.ui.dealer.DealerPresenterImpl;
import com.jalvono.delphi.obu.ui.ecodrive.EcoDrivePresenter;
import com.jalvono.delphi.obu.ui.ecodrive.EcoDrivePresenterImpl;
import com.jalvono.delphi.obu.ui.health.VehicleHealthPresenter;
import com.jalvono.delphi.obu.ui.health.VehicleHealthPresenterImpl;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.BluetoothServiceManager;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.BluetoothServiceManagerImpl;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.OttPassThroughMessageProcessor;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.OttPassThroughMessageProcessorFactory;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.OttPassThroughMessageProcessorImpl;
import com.jalvono.delphi.obu.ui.login.contactsupport.ContactSupportDispatcher;
import com.jalvono.delphi.obu.ui.login.contactsupport.ContactSupportMethodFactory;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.AppResources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.Resources;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.model.HideShowVehicleGateway;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.model.HideShowVehicleGatewayImpl;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.ui.HideShowVehiclePresenter;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.ui.HideShowVehiclePresenterImpl;
import com.jalvono.delphi.obu.ui.map.location.model.GeofenceProvider;
import com.jalvono.delphi.obu.ui.map.location.model.GeofenceProviderImpl;
import com.jalvono.delphi.obu.ui.map.location.model.LiveTrackingStateProvider;
import com.jalvono.delphi.obu.ui.map.location.model.LiveTrackingStateProviderImpl;
import com.jalvono.delphi.obu.ui.map.location.model.VehicleOverlayProvider;
import com.jalvono.delphi.obu.ui.map.location.model.VehicleOverlayProviderImpl;
import com.jalvono.delphi.obu.ui.map.location.ui.GeofenceMarkerPresenter;
import com.jalvono.delphi.obu.ui.map.location.ui.GeofenceMarkerPresenterImpl;
import com.jalvono.delphi.obu.ui.map.location.ui.LiveTrackingPresenter;
import com.jalvono.delphi.obu.ui.map.location.ui.LiveTrackingPresenterImpl;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationMarkerPresenter;
import com.jalvono.delphi.obu.ui.map.location.ui.LocationMarkerPresenterImpl;
import com.jalvono.delphi.obu.ui.map.staticmap.StaticMapUpdater;
import com.jalvono.delphi.obu.ui.map.staticmap.StaticMapUpdaterImpl;
import com.jalvono.delphi.obu.ui.selectablenavigation.SelectableNavigationPresenter;
import com.jalvono.delphi.obu.ui.selectablenavigation.SelectableNavigationPresenterImpl;
import com.jalvono.delphi.obu.ui.status.AddressUpdater;
import com.jalvono.delphi.obu.ui.status.AddressUpdaterImpl;
import com.jalvono.delphi.obu.ui.status.SnapshotStatusMsgDispatcher;
import com.jalvono.delphi.obu.ui.status.map.DelphiTripBreadcrumbFetcher;
import com.jalvono.delphi.obu.ui.status.map.TripBreadcrumbFetcher;
import com.jalvono.delphi.obu.ui.trip.RecentTripDetailsPresenter;
import com.jalvono.delphi.obu.ui.trip.RecentTripDetailsPresenterImpl;
import com.jalvono.delphi.obu.ui.trip.RecentTripsPresenter;
import com.jalvono.delphi.obu.ui.trip.RecentTripsPresenterImpl;
import com.jalvono.delphi.obu.ui.webview.DefaultHtmlResourceHelper;
import com.jalvono.delphi.obu.ui.webview.HtmlResourceHelper;
import com.jalvono.delphi.obu.ui.webview.UiHtmlWebsitePathUri;
import com.jalvono.delphi.obu.util.analytics.GoogleAnalyticsProvider;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.TrackerImpl;
import com.jalvono.delphi.obu.util.log.DelphiLogConfig;
import com.jalvono.delphi.obu.util.log.DelphiPrinter;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;
import com.jalvono.delphi.obu.util.roboguice.provider.BluetoothAdapterProvider;
import com.jalvono.delphi.obu.util.roboguice.provider.GeocoderProvider;
import com.jalvono.delphi.obu.util.roboguice.provider.PreferencesNameProvider;

import java.net.URI;
import java.net.URISyntaxException;

import roboguice.inject.HandlerProvider;
import roboguice.inject.SharedPreferencesName;
import roboguice.util.Ln;

/**
 * Application-wide bindings and resource paths.
 */
public class DelphiObuModule extends BaseModule {

	/**
	 * Runs once while the injector is being built. Bindings are only recorded here; no object is
	 * created until the injector exists, except that the eager singletons are built as soon as it
	 * does.
	 */
	@Override
	protected void configure() {
		// Runs first so that BaseModule's bindings are recorded in the same injector as these.
		// Binding the same key in both modules makes injector creation fail with a
		// duplicate-binding error.
		super.configure();

		// Static members of DelphiPrinter that are marked for injection are filled when the
		// injector is created, and only because of this call. This matters because DelphiPrinter
		// is also the class behind the Ln.Print binding below, so it can reach injected
		// collaborators from static context.
		requestStaticInjection(
                DelphiPrinter.class
        );

        // Loggers
        bind( Ln.Config.class ).to( DelphiLogConfig.class );
        // Ln.Config and Ln.Print are the hooks RoboGuice's Ln logger reads. Binding them here
        // replaces RoboGuice's default log configuration and printer with these two classes.
        bind( Ln.Print.class ).to( DelphiPrinter.class );

		// misc
		bind( Tracker.class ).to( TrackerImpl.class );

        // app configuration
        bind( ActivityCountMonitor.class ).to( PrimaryActivityCountMonitor.class ).asEagerSingleton();
        // A plain bind(...).to(...) with no scope gives a new implementation instance on every
        // injection, unless the implementation class carries its own scope annotation. The eager
        // singletons in this block, such as ActivityCountMonitor above, are built as soon as the
        // injector exists, so their constructors run at start-up and anything they inject must be
        // available then.
        bind( AppConfigurationManager.class ).to( AppConfigurationManagerImpl.class );
        bind( BluetoothActionStateChangeMonitor.class ).to( BluetoothActionStateChangeMonitorImpl.class );
        // The Bluetooth OBU profile, its connector and the action-state monitor are unscoped here.
        // Any state meant to be shared between them has to live in a singleton they inject, not in
        // these instances.
        bind( BluetoothObuProfileConnector.class ).to( DefaultBluetoothObuProfileConnector.class );
        bind( BluetoothObuProfile.class ).to( BluetoothObu.class );
        // Providers.of(null) makes every injection of BluetoothProfile.ServiceListener yield null.
        // Guice rejects a null for any injection point not annotated @Nullable, so each field or
        // parameter of this type must be marked nullable or provisioning fails.
        bind( BluetoothProfile.ServiceListener.class ).toProvider( Providers.of( null ) );
        // BluetoothServiceManager is created eagerly, so its constructor and everything it injects
        // run during injector creation. Every later injection receives that one instance.
        bind( BluetoothServiceManager.class ).to( BluetoothServiceManagerImpl.class ).asEagerSingleton();
        bind( CloudUrlManager.class ).to( CloudUrlManagerImpl.class );
        bind( MapThumbnailImageWriter.class ).to( MapThumbnailImageWriterImpl.class );
		bind( DelphiActivityHelper.class ).to( DefaultDelphiActivityHelper.class );
		// The scope belongs to the DelphiRequestHelper key. See the RequestHelper binding further
		// down, which names the same implementation class.
		bind( DelphiRequestHelper.class ).to( DelphiRequestHelperImpl.class ).asEagerSingleton();
		// Encryptor and MessageEncryptor are bound to two different OTT classes. A consumer gets
		// whichever of the two interfaces it asks for, not a shared object.
		bind( Encryptor.class ).to( OttEncryptor.class );
		bind( ExternalConfigurationManager.class ).to( ExternalConfigurationManagerImpl.class );
        bind( GeofenceDbWriter.class ).to( GeofenceDbWriterImpl.class );
        bind( GeofencesDbWriter.class ).to( GeofencesDbWriterImpl.class );
        bind( HeaderConfigurator.class ).to( HeaderConfiguratorImpl.class );
		// HtmlResourceHelper is built eagerly as a single shared instance. Any HTML asset handling
		// it does in its constructor therefore happens at injector start-up.
		bind( HtmlResourceHelper.class ).to( DefaultHtmlResourceHelper.class ).asEagerSingleton();
		bind( KeylessRideMessageDecoder.class ).to( KeylessRideMessageDecoderImpl.class );
		// LocalGeocoder resolves to NativeLocalGeocoder, which can take the
		// android.location.Geocoder bound through GeocoderProvider further down.
		bind( LocalGeocoder.class ).to( NativeLocalGeocoder.class );
		bind( MessageEncryptor.class ).to( OttMessageEncryptor.class );
		// Scopes.SINGLETON shares one instance like the eager bindings do. In Guice's development
		// stage, however, that instance is created on first injection rather than at start-up;
		// only asEagerSingleton forces creation at start-up in every stage.
		bind( ObuHotspotConfigDBWriter.class ).to( ObuHotspotConfigDBWriterImpl.class ).in( Scopes.SINGLETON );
		bind( ObuMessageReceiver.class ).to( ObuMessageReceiverImpl.class );
		bind( PairedDevicesDbWriter.class ).to( PairedDevicesDbWriterImpl.class );
		// Only one unqualified Processor binding may exist, so any plain Processor injection
		// always receives a LoginProcessor. Another processor type would need a qualifier
		// annotation.
		bind( Processor.class ).to( LoginProcessor.class );
		bind( PubNubBinder.class ).to( PubNubServiceBinder.class );
        // An untargeted eager binding: PubNubManager is a concrete class built when the injector
        // is created. Every later injection of PubNubManager receives that same instance.
        bind( PubNubManager.class ).asEagerSingleton();
		bind( RecentTripsDBWriter.class ).to( RecentTripsDBWriterImpl.class );
		bind( RestClient.class ).to( SimpleRestClient.class );
        // RequestHelper and DelphiRequestHelper name the same implementation. A scope on a linked
        // binding attaches to the interface key, though, so the two keys share one object only if
        // DelphiRequestHelperImpl itself is singleton-scoped. Otherwise each key gets its own
        // eagerly built instance.
        bind( RequestHelper.class ).to( DelphiRequestHelperImpl.class ).asEagerSingleton();
		bind( RequestManager.class ).to( RequestManagerImpl.class );
		bind( ServerErrorHelper.class ).to( ServerErrorHelperImpl.class );
        // SessionManager and SessionPersistance are bound separately and without a scope here.
        // Whatever session state they share must pass through the storage that
        // SessionPersistanceImpl uses, not through instance fields.
        bind( SessionManager.class ).to( SessionManagerImpl.class );
		bind( SessionPersistance.class ).to( SessionPersistanceImpl.class );
        bind( SelectedVehicleMonitor.class ).to( SelectedVehicleMonitorImpl.class );
        bind( StaticMapUpdater.class ).to( StaticMapUpdaterImpl.class );
        bind( TripBreadcrumbsDbWriter.class ).to( TripBreadcrumbsDbWriterImpl.class );
        // toInstance evaluates getHtmlWebsiteLocation() once, while configure() runs, and every
        // injection of the annotated URI then shares that single immutable object. A subclass that
        // overrides the method changes the value for the whole graph.
        bind( URI.class ).annotatedWith( UiHtmlWebsitePathUri.class ).toInstance( getHtmlWebsiteLocation() );
        bind( DelphiConfigurationManager.class ).to( DelphiConfigurationManagerImpl.class );
        bind( UserConfigurationManager.class ).to( UserConfigurationManagerImpl.class );
		bind( VehicleAlertsDBWriter.class ).to( VehicleAlertsDBWriterImpl.class );
		bind( UserAlertsDBAccesser.class ).to( UserAlertsDBAccesserImpl.class );
        bind( VehicleEngineStatusDBWriter.class ).to( VehicleEngineStatusDBWriterImpl.class );
        bind( VehicleLocationDBWriter.class ).to( VehicleLocationDBWriterImpl.class );
        // VehicleRefreshManager is a concrete class made an eager singleton. It is built at
        // start-up and shared by everything that injects it.
        bind( VehicleRefreshManager.class ).asEagerSingleton();
		bind( KeylessRideConfigurationManger.class ).to( KeylessRideConfigurationMangerImpl.class );

        // These untargeted bindings of concrete classes add no mapping. Making them explicit means
        // Guice checks their constructors and dependencies when the injector is built, instead of
        // failing on first use.
        bind( ContactSupportDispatcher.class );
        bind( ContactSupportMethodFactory.class );
        bind( SnapshotStatusMsgDispatcher.class );
        bind( LocaleHelper.class );
        // LoginTenantConfiguration is bound without a scope, so each injection gets a fresh
        // instance.
        bind( LoginTenantConfiguration.class );

		// app resources
		bind( TripBreadcrumbFetcher.class ).to( DelphiTripBreadcrumbFetcher.class );

		// app labels
		bind( UserConfigurationLabelProvider.class );

        // map resources
        bind( HideShowVehiclePresenter.class ).to( HideShowVehiclePresenterImpl.class );
        // This Resources is the app's own type from the hide/show vehicle package, not
        // android.content.res.Resources. Classes that want the app's version must import this one.
        bind( Resources.class ).to( AppResources.class );
        bind( HideShowVehicleGateway.class ).to( HideShowVehicleGatewayImpl.class );

        bind( SelectableNavigationPresenter.class ).to( SelectableNavigationPresenterImpl.class );
        // VehicleGateway and HideShowVehicleGateway are separate keys with separate
        // implementations. Injecting one never supplies the other.
        bind( VehicleGateway.class ).to( VehicleGatewayImpl.class );

		// The address updater and the map marker and live-tracking presenters are unscoped. Each
		// screen that injects them gets its own instance.
		bind( AddressUpdater.class ).to( AddressUpdaterImpl.class );
		bind( LocationMarkerPresenter.class ).to( LocationMarkerPresenterImpl.class );
		bind( GeofenceMarkerPresenter.class ).to( GeofenceMarkerPresenterImpl.class );
		bind( LiveTrackingPresenter.class ).to( LiveTrackingPresenterImpl.class );
		// These three map-state providers are created at start-up and shared. Any state they hold
		// lasts for the process and is seen by every presenter that injects them, unlike the
		// unscoped presenters above.
		bind( VehicleOverlayProvider.class ).to( VehicleOverlayProviderImpl.class ).asEagerSingleton();
		bind( GeofenceProvider.class ).to( GeofenceProviderImpl.class ).asEagerSingleton();
		bind( LiveTrackingStateProvider.class ).to( LiveTrackingStateProviderImpl.class ).asEagerSingleton();

		// recent trips
		bind( RecentTripsProvider.class ).to( RecentTripsProviderImpl.class );
		// The recent-trips provider and presenter are both unscoped, so a presenter and the
		// provider it injects are created together for each injection.
		bind( RecentTripsPresenter.class ).to( RecentTripsPresenterImpl.class );

        // keyfob
        bind(KeyfobSupportedCommandsDbWriter.class).to(KeyfobSupportedCommandsDbWriterImpl.class);
        bind( KeyfobCommandDbWriter.class ).to( KeyfobCommandDbWriterImpl.class );
        // The keyfob database writers carry no scope here, so each injection gets its own writer
        // object.
        bind( AuthorizationDeviceCountDbWriter.class ).to( AuthorizationDeviceCountDbWriterImpl.class );

        // Vehicle Health
        bind( VehicleHealthProvider.class ).to ( VehicleHealthProviderImpl.class );
        // The vehicle health and alert presenters are each bound to a single implementation class.
        // Replacing an implementation means changing only these lines.
        bind( VehicleHealthPresenter.class ).to( VehicleHealthPresenterImpl.class );
        bind( VehicleAlertPresenter.class ).to( VehicleAlertPresenterImpl.class );
        bind( VehicleAlertProvider.class ).to(VehicleAlertProviderImpl.class);

        // Report
        bind( RecentTripDetailsPresenter.class ).to( RecentTripDetailsPresenterImpl.class );
        bind( RecentTripLocationProvider.class ).to ( RecentTripLocationProviderImpl.class );
        // ReportsDBWriter is grouped under reports, but like the other database writers here it
        // has no scope.
        bind( ReportsDBWriter.class ).to( ReportsDBWriterImpl.class );

        //EcoDrive
        bind( EcoDriveDbWriter.class ).to( EcoDriveDbWriterImpl.class);
        bind( EcoDriveProvider.class ).to( EcoDriveProviderImpl.class);
        bind( EcoDrivePresenter.class ).to( EcoDrivePresenterImpl.class);
        // The two EcoDrive database writers are distinct keys, one for the data and one for the
        // category types, matching the two EcoDrive REST calls installed below.
        bind( EcoDriveCategoryTypeDbWriter.class ).to( EcoDriveCategoryTypeDbWriterImpl.class);

        //UserAlerts
        bind( UserAlertProvider.class ).to( UserAlertProviderImpl.class);

        //Dealer
        bind( DealerDbWriter.class).to (DealerDbWriterImpl.class);
        // The dealer presenter and its database writer are unscoped.
        bind( DealerPresenter.class ).to( DealerPresenterImpl.class);

		// Assisted-inject factories
		install( new FactoryModuleBuilder()
                .implement( BluetoothDeviceAuthorizationMonitor.class, BluetoothDeviceAuthorizationMonitorImpl.class )
                .build( BluetoothDeviceAuthorizationMonitorFactory.class ) );
		// Interface and implementation are the same class here, so GeocoderResultsSorter is
		// concrete and its factory simply constructs it, passing the factory method's arguments
		// into the constructor parameters marked as assisted.
		install( new FactoryModuleBuilder()
                .implement( GeocoderResultsSorter.class, GeocoderResultsSorter.class )
                .build( GeocoderResultsSorterFactory.class ) );
		// FactoryModuleBuilder generates the factory interface's implementation. A factory method
		// returning the first type creates an instance of the second, taking @Assisted parameters
		// from the call and every other constructor parameter from this injector. The target class
		// needs a constructor annotated for assisted injection, or injector creation fails.
		install( new FactoryModuleBuilder()
                .implement( ObuMessageProcessor.class, ObuMessageProcessorImpl.class )
                .build( ObuMessageProcessorFactory.class ) );
		// ObuMessageSender comes only from this factory, so each call creates a new sender that
		// holds the arguments it was given.
		install( new FactoryModuleBuilder()
                .implement( ObuMessageSender.class, ObuMessageSenderImpl.class )
                .build( ObuMessageSenderFactory.class ));
		// OttPassThroughMessageProcessor likewise exists only through its factory, with one
		// instance per factory call.
		install( new FactoryModuleBuilder()
                .implement( OttPassThroughMessageProcessor.class, OttPassThroughMessageProcessorImpl.class )
                .build( OttPassThroughMessageProcessorFactory.class ) );

		// common rest method injection
		install( new FactoryModuleBuilder().implement( RestMethod.class, AlertTypeCatalogGetRestMethod.class )
                .build( AlertTypeCatalogGetRestMethodFactory.class ) );
		// Each REST call class needs its own builder, because one FactoryModuleBuilder allows only
		// one implementation per return type and every builder here maps RestMethod. The generated
		// factory returns the concrete class typed as RestMethod.
		install( new FactoryModuleBuilder().implement( RestMethod.class, ChangePasswordRestMethod.class )
                .build( ChangePasswordRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, DTCDefinitionsGetRestMethod.class )
                .build( DTCDefinitionsGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, DTCDeleteRestMethod.class )
                .build( DTCDeleteRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, DTCGetRestMethod.class )
                .build( DTCGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, ForgotPasswordRestMethod.class )
                .build( ForgotPasswordRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, ForgotUsernameRestMethod.class )
                .build( ForgotUsernameRestMethodFactory.class ) );
		// Trip list and breadcrumb REST calls are each made per request through these factories,
		// so no request object is reused between calls.
		install( new FactoryModuleBuilder().implement( RestMethod.class, GetRecentTripsRestMethod.class )
                .build( GetRecentTripsRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, GetTripBreadcrumbsRestMethod.class )
                .build( GetTripBreadcrumbsRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, GeofenceAddRestMethod.class )
                .build( GeofenceAddRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, GeofenceDeleteRestMethod.class )
                .build( GeofenceDeleteRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, GeofenceGetRestMethod.class )
                .build( GeofenceGetRestMethodFactory.class ) );
        // The plural GeofencesGet call has its own factory, separate from the single-geofence
        // GeofenceGet above. Each of the two draws its own named path.
        install( new FactoryModuleBuilder().implement( RestMethod.class, GeofencesGetRestMethod.class )
                .build( GeofencesGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, GeofenceUpdateRestMethod.class )
                .build( GeofenceUpdateRestMethodFactory.class ) );
		// The Google geocoder and static-map REST calls use the fixed Google templates further
		// down, so they are unaffected by the cloud base URL.
		install( new FactoryModuleBuilder().implement( RestMethod.class, GoogleForwardGeocoderRestMethod.class )
                .build( GoogleForwardGeocoderRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, GoogleMapsStaticImageRestMethod.class )
                .build( GoogleMapsStaticImageRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, GoogleReverseGeocoderRestMethod.class )
                .build( GoogleReverseGeocoderRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, KeyfobSupportedCommandsGetRestMethod.class )
                .build( KeyfobSupportedCommandsGetRestMethodFactory.class ) );
		// Only this line pairs GetLatestVehicleLocationRestMethodFactory with
		// LiveTrackingGetLatestLocationRestMethod. Renaming either class means editing this
		// mapping.
		install( new FactoryModuleBuilder().implement( RestMethod.class, LiveTrackingGetLatestLocationRestMethod.class )
                .build( GetLatestVehicleLocationRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, LiveTrackingGetStateRestMethod.class )
                .build( LiveTrackingGetStateRestMethodFactory.class ) );
		// The order of these installs has no effect, because Guice resolves bindings by key rather
		// than by position. Installing two builders for the same factory interface, however, fails
		// at injector creation.
		install( new FactoryModuleBuilder().implement( RestMethod.class, LiveTrackingUpdateStateRestMethod.class )
                .build( LiveTrackingUpdateStateRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, LogoutRestMethod.class )
                .build( LogoutRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, LoginRestMethod.class )
                .build( LoginRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, ObuHotspotClientsGetRestMethod.class )
                .build( ObuHotspotClientsGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, ObuHotspotConfigGetRestMethod.class )
                .build( ObuHotspotConfigGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, ObuHotspotConfigSetRestMethod.class )
                .build( ObuHotspotConfigSetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, ObuTypeGetRestMethod.class )
                .build( ObuTypeGetRestMethodFactory.class ) );
		// The polling pair works as two separate calls: an initiating request and a continuation
		// request. Each is built fresh through its own factory.
		install( new FactoryModuleBuilder().implement( RestMethod.class, PollingRequestContRestMethod.class )
                .build( PollingRequestContRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, PollingRequestInitRestMethod.class )
                .build( PollingRequestInitRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, SendKeyfobCommandRestMethod.class )
                .build( SendKeyfobCommandRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, UpdateOdometerRestMethod.class )
                .build( UpdateOdometerRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, UserInfoGetRestMethod.class )
                .build( UserInfoGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, UserProfileInfoGetRestMethod.class )
                .build( UserProfileInfoGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, UserProfileInfoSetRestMethod.class )
                .build( UserProfileInfoSetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, ObuAddRestMethod.class )
                .build( ObuAddRestMethodFactory.class ) );
        install( new FactoryModuleBuilder().implement( RestMethod.class, ObuDeleteRestMethod.class )
                .build( ObuDeleteRestMethodFactory.class ) );
		// Paired-device authorization and unpair have separate factories, although both classes
		// can read the one shared path key PairedDeviceAuthorizationOrUnpairResourcePath.
		install( new FactoryModuleBuilder().implement( RestMethod.class, PairedDeviceAuthorizationRestMethod.class )
                .build( PairedDeviceAuthorizationRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, PairedDevicesRestMethod.class )
                .build( PairedDevicesRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, PairedDeviceUnpairRestMethod.class )
                .build( PairedDeviceUnpairRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, SetBluetoothStatusRestMethod.class )
                .build( SetBluetoothStatusRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, VehicleAlertConfigurationGetRestMethod.class )
                .build( VehicleAlertConfigurationGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, VehicleAlertConfigurationSetRestMethod.class )
                .build( VehicleAlertConfigurationSetRestMethodFactory.class ) );
        install( new FactoryModuleBuilder().implement( RestMethod.class, VehicleAlertsClearRestMethod.class )
                .build( VehicleAlertsClearRestMethodFactory.class ) );
        // The user-alert get, clear and put calls each have a factory. Clear and put can share the
        // single ClearOrPutUserAlerts path key.
        install( new FactoryModuleBuilder().implement( RestMethod.class, UserAlertsGetRestMethod.class)
                .build( UserAlertsGetRestMethodFactory.class ) );
        install( new FactoryModuleBuilder().implement( RestMethod.class, UserAlertsClearRestMethod.class)
                .build( UserAlertsClearRestMethodFactory.class ) );
        install( new FactoryModuleBuilder().implement( RestMethod.class, UserAlertsPutRestMethod.class)
                .build( UserAlertsPutRestMethodFactory.class ) );
        install( new FactoryModuleBuilder().implement( RestMethod.class, VehicleAlertsGetRestMethod.class)
                .build( VehicleAlertsGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, VehicleIdentificationSetRestMethod.class )
                .build( VehicleIdentificationSetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, VehicleInfoGetRestMethod.class )
                .build( VehicleInfoGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, SupportedLocalesGetRestMethod.class )
                .build( SupportedLocalesGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, VehicleLocationsRestMethod.class )
                .build( VehicleLocationsRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, UserConfigurationGetRestMethod.class )
                .build( UserConfigurationGetRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, GetMoreRecentTripsRestMethod.class )
                .build( GetMoreRecentTripsRestMethodFactory.class ) );
		// The report calls split into one-time, recurring get and set, and third-party get and
		// set, each with its own factory.
		install( new FactoryModuleBuilder().implement( RestMethod.class, OneTimeReportRestMethod.class )
                .build( OneTimeReportRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, SetRecurringReportRestMethod.class )
                .build( SetRecurringReportRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, GetRecurringReportRestMethod.class )
                .build( GetRecurringReportRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, GetThirdPartyReportRestMethod.class )
                .build( GetThirdPartyReportRestMethodFactory.class ) );
		install( new FactoryModuleBuilder().implement( RestMethod.class, SetThirdPartyReportRestMethod.class )
                .build( SetThirdPartyReportRestMethodFactory.class ) );
        install( new FactoryModuleBuilder().implement( RestMethod.class, GetEcoDriveDataRestMethod.class )
                .build( GetEcoDriveDataRestMethodFactory.class ) );
        install( new FactoryModuleBuilder().implement( RestMethod.class, GetEcoDriveCategoryTypeRestMethod.class )
                .build( GetEcoDriveCategoryTypeRestMethodFactory.class ) );
        // The dealer calls, the vehicle health report call and the dealer service URL call at the
        // end are registered the same way as all the others.
        install( new FactoryModuleBuilder().implement( RestMethod.class, GetDealersRestMethod.class )
                .build( GetDealersRestMethodFactory.class ) );
        install( new FactoryModuleBuilder().implement( RestMethod.class, SetDefaultDealerRestMethod.class )
                .build( SetDefaultDealerRestMethodFactory.class ) );
        install( new FactoryModuleBuilder().implement( RestMethod.class, GetDefaultDealerRestMethod.class )
                .build( GetDefaultDealerRestMethodFactory.class ) );
        install( new FactoryModuleBuilder().implement( RestMethod.class, VehicleHealthReportGetRestMethod.class )
                .build( VehicleHealthReportGetRestMethodFactory.class ) );
        install( new FactoryModuleBuilder().implement(RestMethod.class, GetServiceUrlQuerystringRestMethod.class)
                .build( GetServiceUrlQuerystringRestMethodFactory.class ) );
        // The last assisted factory; everything after this line binds platform objects through
        // providers.
        install( new FactoryModuleBuilder().implement(RestMethod.class, GetEcoDriveInfoMethod.class)
                .build( GetEcoDriveInfoMethodFactory.class ) );

		// GoogleAnalytics comes from GoogleAnalyticsProvider and is an eager singleton, so the
		// provider runs during injector creation. A provider exception there stops the whole
		// injector from being built.
		bind( GoogleAnalytics.class ).toProvider( GoogleAnalyticsProvider.class ).asEagerSingleton();
		// BluetoothAdapter and Geocoder are unscoped provider bindings, so the provider's get()
		// runs again on each injection.
		bind( BluetoothAdapter.class ).toProvider( BluetoothAdapterProvider.class );
		bind( Geocoder.class ).toProvider( GeocoderProvider.class );
		// The String annotated with SharedPreferencesName is the preferences file name that
		// RoboGuice reads when it supplies SharedPreferences. It is computed by
		// PreferencesNameProvider on each injection.
		bind( String.class ).annotatedWith( SharedPreferencesName.class ).toProvider(PreferencesNameProvider.class);
        // A Handler qualified with MainHandler is supplied by RoboGuice's HandlerProvider. An
        // unqualified Handler is a different key and is not bound here.
        bind( Handler.class ).annotatedWith( MainHandler.class ).toProvider( HandlerProvider.class );

		// Static values
		bind( String.class ).annotatedWith( Names.named( "advancedHotspotSettingsResourcePath" ) ).toInstance( "http://hotspot.example" );
	}

    /**
     * Returns the Android asset-folder URI, used for files packaged under the app's assets. The
     * method is protected so a subclass module can point the HTML somewhere else.
     */
    protected URI getHtmlWebsiteLocation() {
        URI value;
        try {
            // The literal is a well-formed URI. The URI constructor still declares the checked
            // URISyntaxException, so the error is rethrown unchecked to keep configure() free of a
            // throws clause.
            value = new URI( "file:///android_asset/" );
        } catch ( URISyntaxException e ) {
            throw new IllegalArgumentException( "Invalid URI format file:///android_asset/" );
        }
        return value;
    }


	// ////////////////////////////////////////////////////////////////////////////////////////
	// App Resource Paths
	// ////////////////////////////////////////////////////////////////////////////////////////

	@Provides
	@Named( "AuthServiceUrl" )
	String provideAuthServiceUrl( final CloudUrlManager cloudUrlManager ) {
		// Appends "/AuthService.svc/" to the cloud base URL: a base B gives B/AuthService.svc/,
		// and a base that already ends in '/' yields a double slash. A null base makes the
		// StringBuilder constructor throw NullPointerException, which Guice reports as a
		// provisioning error.
		return new StringBuilder( cloudUrlManager.retrieveCloudBaseUrl() )
				.append( '/' )
				.append( "AuthService.svc" )
				.append( '/' )
				.toString();
	}

    @Provides
    @Named( "AlertConfigurationResourcePath" )
    String provideAlertConfigurationResourcePath(  @Named( "RestServiceUrl" ) final String serverUrl ) {
        // The template is passed as an argument to "%s%s", not used as the format string, so its
        // braces and any '%' are copied literally. This method fills none of the placeholders.
        return String.format("%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/alerts/configurations/");
    }

    @Provides
    @Named( "AlertTypeCatalogResourcePath" )
    String provideAlertTypeCatalogResourcePath(  @Named( "RestServiceUrl" ) final String serverUrl ) {
        // The {language} placeholder sits inside the path, so each language produces a different
        // catalog URL.
        return String.format("%s%s", serverUrl, "users/{userId}/obus/alerts/configurations/definitions/language/{language}");
    }

    @Provides
    @Named( "ClearVehicleDTCListPath" )
    String provideClearVehicleDTCListResourcePath( @Named( "RestServiceUrl" ) final String serverUrl){
        // This is the same template as GetVehicleDTCsPath, but the two keys are separate bindings,
        // so editing one leaves the other unchanged.
        return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/dtcs/" );
    }

    @Provides
    @Named( "CreateRequestTokenPath" )
    String provideCreateRequestTokenResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
        // {requestType} ends this path. GetPollingRequestResultPath shares the same prefix but
        // ends in {requestContinuationToken}.
        return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/requests/{requestType}" );
    }
	/**
	 * Nearly every server path below is built on this string; the exceptions are the AuthService
	 * ones and the Google and cached-thumbnail ones. A base B gives B/mobile.svc/, so appended
	 * templates start without a leading slash: "users/{userId}/profile" becomes
	 * B/mobile.svc/users/{userId}/profile.
	 */
	@Provides
	@Named( "RestServiceUrl" )
	String provideRestServiceUrl( final CloudUrlManager cloudUrlManager ) {
        return new StringBuilder( cloudUrlManager.retrieveCloudBaseUrl() )
				.append( '/' )
				.append( "mobile.svc" )
				.append( '/' )
				.toString();
	}

	/**
	 * This path is built on AuthServiceUrl rather than RestServiceUrl, so base B gives
	 * B/AuthService.svc/user/id/.
	 */
	@Provides
	@Named( "LoginResourcePath" )
	String provideLoginResourcePath( @Named( "AuthServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "user/id/" );
	}

	/**
	 * The forgot-username and forgot-password paths also sit under the AuthService prefix, for
	 * example B/AuthService.svc/forgot/usernamerequest. Neither path carries a placeholder.
	 */
	@Provides
	@Named( "ForgotUsernameResourcePathKey" )
	String provideForgotUsernameResourcePath( @Named( "AuthServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "forgot/usernamerequest" );
	}

	@Provides
	@Named( "ForgotPasswordResourcePathKey" )
	String provideForgotPasswordResourcePath( @Named( "AuthServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "forgot/passwordrequest" );
	}

    /**
     * This template uses a {locale} token where the other language-specific templates use
     * {language}, so the code filling it must use that exact token.
     */
    @Provides
    @Named( "GetDtcDefinitionsResourcePath" )
    String provideDtcDefinitionsResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
        return String.format( "%s%s", serverUrl, "users/{userId}/dtcs/definitions/language/{locale}" );
    }

	/**
	 * This is the same template as AddGeofenceResourcePath, each under its own key.
	 */
	@Provides
	@Named( "GetGeofencesResourcePath" )
	String provideGeofencesResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/geofences/" );
	}

    /**
     * This is the same template as DeleteGeofenceResourcePath and UpdateGeofenceResourcePath, each
     * under its own key, with {geofenceId} as the last segment.
     */
    @Provides
    @Named( "GetGeofenceResourcePath" )
    String provideGeofenceResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
        return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/geofences/{geofenceId}" );
    }

	/**
	 * This path is keyed by {obuId} under the user rather than by {vehicleId}, so callers must
	 * supply the OBU identifier.
	 */
	@Provides
	@Named( "GetLiveTrackingLatestLocationResourcePath" )
	String provideLatestVehicleLocationResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "users/{userId}/obus/{obuId}/location" );
	}

	/**
	 * This is identical to the UpdateLiveTrackingState template. Only the key differs.
	 */
	@Provides
	@Named( "GetLiveTrackingState" )
	String provideLiveTrackingGetStateResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/tracking/state" );
	}

	@Provides
	@Named( "GetUserInfoResourcePath" )
	String provideUserInfo( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// Both {userId} and {language} must be filled before the request is sent.
		return String.format( "%s%s", serverUrl, "users/{userId}/language/{language}" );
	}

    @Provides
    @Named( "GetUserAlerts" )
    String provideUserAlertsResourcePath ( @Named( "RestServiceUrl") final String serverUrl){
        // The list of user messages has no trailing slash. The single-message path below appends
        // /{alertGuid}.
        return String.format("%s%s", serverUrl, "users/{userId}/messages");
    }

    /**
     * One key serves both clearing and putting a single message, so changing this template affects
     * both operations.
     */
    @Provides
    @Named( "ClearOrPutUserAlerts" )
    String provideClearUserAlertsResourcePath ( @Named( "RestServiceUrl") final String serverUrl){
        return String.format("%s%s", serverUrl, "users/{userId}/messages/{alertGuid}");
    }

    @Provides
    @Named( "GetPollingRequestResultPath" )
    String provideGetPollingRequestResultResourcePath(@Named( "RestServiceUrl") final String serverUrl ){
        // The continuation token fills the last segment. Base B gives
        // B/mobile.svc/users/{userId}/vehicles/{vehicleId}/requests/{requestContinuationToken}.
        return String.format("%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/requests/{requestContinuationToken}");
    }

    @Provides
    @Named( "GetVehicleDTCsPath" )
    String provideGetVehicleDTCsResourcePath(@Named( "RestServiceUrl") final String serverUrl ){
        return String.format("%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/dtcs/");
    }

	/**
	 * This provider uses + concatenation instead of String.format but produces the same form of
	 * string. Base B gives
	 * B/mobile.svc/users/{userId}/vehicles/{vehicleId}/obus/{obuId}/keyfob/commands/.
	 */
	@Provides
	@Named( "GetKeyfobSupportedCommandResourcePath" )
	String provideGetKeyfobSupportedCommandResourcePath(@Named( "RestServiceUrl") final String serverUrl) {
		return serverUrl + "users/{userId}/vehicles/{vehicleId}/obus/{obuId}/keyfob/commands/";
	}

	@Provides
	@Named( "GetVehicleInfoResourcePath" )
	String provideGetVehicleInfoResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/status/latest" );
	}

	@Provides
	@Named( "GetVehicleLocationsResourcePath" )
	String provideGetVehicleLocationsResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// The template carries only {userId}, with no vehicle segment.
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/locations" );
	}

	@Provides
	@Named( "UpdateOdometerMilesResourcePath" )
	String provideUpdateOdometerMilesResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// The odometer path extends the latest-status path used by GetVehicleInfoResourcePath with
		// an /odometer segment.
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/status/latest/odometer" );
	}

	@Provides
	@Named( "UpdateVehicleIdentificationPath" )
	String provideUpdateVehicleIdentificationResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/identification" );
	}

	@Provides
	@Named( "UpdateLiveTrackingState" )
	String provideLiveTrackingUpdateStateResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/tracking/state" );
	}

	/**
	 * The key is UserProfileInfoResourcePath; the provider method's name plays no part in
	 * matching.
	 */
	@Provides
	@Named( "UserProfileInfoResourcePath" )
	String providerUserProfileInfo( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "users/{userId}/profile" );
	}

	/**
	 * The key, not the method name, identifies this binding; the path ends in a trailing slash
	 * after obus.
	 */
	@Provides
	@Named( "VddAddResourcePath" )
	String provideVddAddResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "users/{userId}/obus/" );
	}

	/**
	 * The three vehicle-information templates need no user id and nest. The models path adds
	 * {make}, and the years path adds {make} and {model}. Each ends in a language segment and a
	 * trailing slash.
	 */
	@Provides
	@Named( "VehicleInformationMakesResourcePath" )
	String provideVehicleInformationMakesResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "vehicles/makes/language/{language}/" );
	}

	@Provides
	@Named( "VehicleInformationModelsResourcePath" )
	String provideVehicleInformationModelsResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "vehicles/makes/{make}/models/language/{language}/" );
	}

	@Provides
	@Named( "VehicleInformationYearsResourcePath" )
	String provideVehicleInformationYearsResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "vehicles/makes/{make}/models/{model}/years/language/{language}/" );
	}

    /**
     * This is the same template as ClearVehicleAlertsResourcePath below, with a separate key for
     * each.
     */
    @Provides
    @Named( "GetVehicleAlerts" )
    String provideVehicleAlertsResourcePath( @Named ("RestServiceUrl") final String serverUrl ) {
        return String.format("%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/alerts/");
    }

    @Provides
    @Named( "ClearVehicleAlertsResourcePath" )
    String provideClearVehicleAlertsResourcePath( @Named ("RestServiceUrl") final String serverUrl ) {
        return String.format("%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/alerts/");
    }

    /**
     * The method name says Get while the key says obuHotspotConfigSetResourcePath. Injection uses
     * only the key, in this lower-case spelling.
     */
    @Provides
    @Named( "obuHotspotConfigSetResourcePath" )
    String provideGetObuHotspotConfigResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
        return String.format( "%s%s", serverUrl, "users/{userId}/obus/{obuId}/hotspot/config" );
    }

	@Provides
	@Named( "GetObuHotspotClientsResourcePath" )
	String provideGetObuHotspotClientsResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// This template differs from the hotspot config path only in its final clients/ segment.
		return String.format( "%s%s", serverUrl, "users/{userId}/obus/{obuId}/hotspot/clients/" );
	}

	@Provides
	@Named( "LogoutResourcePath" )
	String provideLogoutResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// The logout path addresses a mobile device by {uuId} under the user, not a session or
		// vehicle.
		return String.format( "%s%s", serverUrl, "users/{userId}/mobiledevices/{uuId}" );
	}

	@Provides
	@Named( "SendKeyfobCommandResourcePath" )
	String provideSendKeyfobCommandResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// This template differs in shape from most here: user and vehicle ids follow
		// obu/keyfobCommand as plain segments rather than after users/ and vehicles/.
		return String.format( "%s%s", serverUrl, "obu/keyfobCommand/{userId}/{vehicleId}" );
	}

	@Provides
	@Named( "AddGeofenceResourcePath" )
	String provideGeofenceAddResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// This matches GetGeofencesResourcePath; only the key differs.
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/geofences/" );
	}
	
	@Provides
	@Named( "DeleteGeofenceResourcePath" )
	String provideGeofenceDeleteResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/geofences/{geofenceId}" );
	}

	@Provides
	@Named( "UpdateGeofenceResourcePath" )
	String provideUpdateGeofenceResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// Update and delete share this exact template, so which operation runs cannot depend on
		// the URL alone.
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/geofences/{geofenceId}" );
	}
	

	@Provides
	@Named( "GetObuTypeResourcePath" )
	String provideGetObuTypeGetResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// The OBU type lookup needs no user id, only {obuTypeId}.
		return String.format( "%s%s", serverUrl, "obus/types/{obuTypeId}" );
	}

	@Provides
	@Named( "GetRecentTrips" )
	String provideRecentTripsResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// Recent trips are fetched as ignition cycles under the vehicle.
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/ignitioncycles/" );
	}

    @Provides
    @Named( "GetMoreRecentTripsResourcePath" )
    String provideMoreRecentTripsResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ){
        // The paging template uses a different root (vehicle/ignitioncycles) and takes
        // {targetTimestamp} and {pageSize} as path segments rather than as query parameters.
        return String.format( "%s%s", serverUrl, "vehicle/ignitioncycles/{userId}/{vehicleId}/timestamp/{targetTimestamp}/size/{pageSize}" );
    }

	@Provides
	@Named( "GetTripBreadcrubsResourcePath" )
	String provideTripBreadcrumbsResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// Start and end share one segment, joined by a hyphen: filling 100 and 200 gives
		// .../locations/100-200. The key is spelled GetTripBreadcrubsResourcePath and must be used
		// exactly so.
		return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/locations/{utcstartlong}-{utcendlong}" );
	}

    @Provides
    @Named( "GetUserConfigurationResourcePath" )
    String provideGetUserConfigurationResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ){
        // The user configuration path ends without a trailing slash.
        return String.format( "%s%s", serverUrl, "users/{userId}/config" );
    }

	@Provides
	@Named( "GoogleMapsStaticImageResourcePath" )
	String provideGoogleMapsStaticImageResourcePath() {
		// This template does not use the cloud base URL. It targets the Google Maps Static API
		// directly and carries its own {apiKey} placeholder alongside centre, zoom, size and
		// language.
		return "https://maps.googleapis.com/maps/api/staticmap?center={latitude},{longitude}&zoom={zoomLevel}&size={mapSize}&language={language}&key={apiKey}";
	}

	@Provides
	@Named( "GoogleReverseGeocoderResourcePath" )
	String provideGoogleReverseGeocoderResourcePath() {
		// The reverse geocoding template takes {latitude},{longitude} in a single latlng parameter
		// plus {apiKey}, and is independent of CloudUrlManager.
		return "https://maps.googleapis.com/maps/api/geocode/json?latlng={latitude},{longitude}&sensor=false&key={apiKey}";
	}

	@Provides
	@Named( "GoogleSearchAddressResourcePath" )
	String provideGoogleSearchAddressResourcePath() {
        // same as the GoogleForwardGeocoderResourcePath, only has a different name
		return "https://maps.googleapis.com/maps/api/geocode/json?address={address}&sensor=false&key={apiKey}";
	}

	@Provides
	@Named( "GoogleForwardGeocoderResourcePath" )
	String provideGoogleForwardGeocoderResourcePath() {
		// The forward geocoding template takes a single {address} placeholder, which the code that
		// fills it must encode for a query string.
		return "https://maps.googleapis.com/maps/api/geocode/json?address={address}&sensor=false&key={apiKey}";
	}

	@Provides
	@Named( "CachedMapThumbnailResourcePath" )
	String provideCachedStaticImageResourcePath() {
		// This is a bare path with no scheme or host, unlike the other strings returned here.
		return "/static_maps/";
	}

	@Provides
	@Named( "GetSupportedLocalesResourcePath" )
	String provideSupportedLocalesResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// The languages path takes no placeholder at all.
		return String.format( "%s%s", serverUrl, "languages" );
	}

	@Provides
	@Named( "ChangePasswordResourcePath" )
	String provideChangePasswordResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// The change-password path ends in a pass segment under the user.
		return String.format( "%s%s", serverUrl, "users/{userId}/pass" );
	}

	@Provides
	@Named( "SetOnetimeConfigurationResourcePath" )
	String provideSetOnetimeConfigurationResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// The report paths are rooted at reports/ and keyed only by {vehicleId}, with no user
		// segment.
		return String.format( "%s%s", serverUrl, "reports/onetime/{vehicleId}" );
	}

	@Provides
	@Named( "RecurringConfigurationResourcePath" )
	String provideRecurringConfigurationResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// One key serves the recurring report path, so both recurring REST calls can read this
		// same template.
		return String.format( "%s%s", serverUrl, "reports/recurring/{vehicleId}" );
	}

	@Provides
	@Named( "GetThirdPartyReportOptInResourcePath" )
	String provideGetThirdPartyReportOptInResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		return String.format( "%s%s", serverUrl, "reports/thirdparty/{vehicleId}" );
	}

	@Provides
	@Named( "SetThirdPartyReportOptInResourcePath" )
	String provideSetThirdPartyReportOptInResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// This path adds an {optIn} segment to the third-party report path used for reading the
		// opt-in.
		return String.format( "%s%s", serverUrl, "reports/thirdparty/{vehicleId}/{optIn}" );
	}

	@Provides
	@Named( "SetBluetoothDeviceStatusResourcePath" )
	String provideSetBluetoothDeviceStatusResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// The Bluetooth status path sits under the OBU, not the vehicle.
		return String.format( "%s%s", serverUrl, "users/{userId}/obus/{obuId}/bluetooth/status" );
	}

	@Provides
	@Named( "PairedDevicesResourcePath" )
	String providePairedDevicesResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// The paired-devices list ends in a trailing slash. The single-device path below appends
		// {deviceId}.
		return String.format( "%s%s", serverUrl, "users/{userId}/obus/{obuId}/bluetooth/devices/paired/" );
	}

	@Provides
	@Named( "PairedDeviceAuthorizationOrUnpairResourcePath" )
	String providePairedDeviceAuthorizationOrUnpairResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
		// One key serves both authorizing and unpairing a device, so editing it changes both
		// calls.
		return String.format( "%s%s", serverUrl, "users/{userId}/obus/{obuId}/bluetooth/devices/paired/{deviceId}" );
	}

    @Provides
    @Named( "GetEcoDriveDataResourcePath" )
    String provideEcoDriveDataResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ){
        // The EcoDrive details path takes only {vehicleId}.
        return String.format( "%s%s", serverUrl, "ecodrive/details/{vehicleId}" );
    }

    @Provides
    @Named( "GetDealersResourcePath" )
    String provideGetDealersResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ){
        // The template already carries a query string, so any further parameter appended to it
        // must start with '&', not '?'.
        return String.format( "%s%s", serverUrl, "dealers?pageSize={pageSize}" );
    }

    @Provides
    @Named( "GetOrSetDefaultDealersResourcePath" )
    String provideSetDefaultDealersResourcePath( @Named( "RestServiceUrl" ) final String serverUrl ) {
        // One key serves both getting and setting the default dealer.
        return String.format( "%s%s", serverUrl, "users/{userId}/dealer" );
    }

    @Provides
    @Named( "GetVehicleHealthReportResourcePath" )
    String provideGetVehicleHealthReportResourcePath( @Named ( "RestServiceUrl" ) final String serverUrl ) {
        // {healthReportId} selects a single report under the vehicle's health path.
        return String.format( "%s%s", serverUrl, "users/{userId}/vehicles/{vehicleId}/health/{healthReportId}" );
    }

    @Provides
    @Named( "GetServiceUrlQuerystringResourcePath" )
    String provideGetServiceUrlQuerystringResourcePath( @Named ( "RestServiceUrl" ) final String serverUrl ) {
        // The dealer service URL path is keyed by {vehicleId} alone, under vehicles/.
        return String.format( "%s%s", serverUrl, "vehicles/{vehicleId}/dealerServiceURL" );
    }

	// //////////////////////////////////////////////////////////////////////////////////
	// End App Resource Paths
	// //////////////////////////////////////////////////////////////////////////////////

}
