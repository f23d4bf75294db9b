/*
 * Runs each incoming request intent by reading its worker-type number, mapping it to a processor
 * class and obtaining that processor from the RoboGuice injector. The processor is then handed the
 * intent's extras together with a callback. onHandleIntent enters the injected ContextScope for
 * this service before building anything and exits it in finally. Context-scoped dependencies
 * therefore resolve to this service only while the request runs. A processor that never notifies
 * its callback ends in sendFailure with status code -1 and the exception's message, and so does
 * any RuntimeException along the way. getProcessorClassForWorkerType is the single table from
 * worker-type numbers to processor classes.
 */
package com.jalvono.delphi.obu.domain.request;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.alert.UserAlertClearProcessor;
import com.jalvono.delphi.obu.domain.interactor.alert.UserAlertsGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.alert.UserAlertsPutProcessor;
import com.jalvono.delphi.obu.domain.interactor.alert.VehicleAlertsClearProcessor;
import com.jalvono.delphi.obu.domain.interactor.alert.VehicleAlertsGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.alert.VehicleHealthReportGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.dealer.GetDealersProcessor;
import com.jalvono.delphi.obu.domain.interactor.dealer.GetDefaultDealerProcessor;
import com.jalvono.delphi.obu.domain.interactor.dealer.GetServiceUrlQuerystringProcessor;
import com.jalvono.delphi.obu.domain.interactor.dealer.SetDefaultDealerProcessor;
import com.jalvono.delphi.obu.domain.interactor.ecodrive.EcoDriveCategoryTypeProcessor;
import com.jalvono.delphi.obu.domain.interactor.ecodrive.EcoDriveInfoProcessor;
import com.jalvono.delphi.obu.domain.interactor.ecodrive.EcoDriveProcessor;
import com.jalvono.delphi.obu.domain.interactor.keyfob.KeyfobCommandBluetoothProcessor;
import com.jalvono.delphi.obu.domain.interactor.keyfob.KeyfobCommandProcessor;
import com.jalvono.delphi.obu.domain.interactor.keyfob.KeyfobSupportedCommandsGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.localization.SupportedLocalesGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GeofenceAddProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GeofenceDeleteProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GeofenceGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GeofenceUpdateProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GeofencesGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.GetLatestVehicleLocationProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.LiveTrackingGetStateProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.LiveTrackingPollStateProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.LiveTrackingUpdateStateProcessor;
import com.jalvono.delphi.obu.domain.interactor.location.SearchAddressProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.ForgotPasswordProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.ForgotUsernameProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.LoginProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.LogoutProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.ObuTypeGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.UserConfigurationGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.login.UserInfoGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.poll.PollingRequestProcessor;
import com.jalvono.delphi.obu.domain.interactor.report.GetRecurringReportProcessor;
import com.jalvono.delphi.obu.domain.interactor.report.GetThirdPartyReportProcessor;
import com.jalvono.delphi.obu.domain.interactor.report.OneTimeReportProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ChangePasswordProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ObuAddProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ObuDeleteProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ObuHotspotClientsGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ObuHotspotConfigGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.ObuHotspotConfigSetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.PairedDeviceAuthorizationProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.PairedDeviceUnpairProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.PairedDevicesProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.SetBluetoothStatusProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.UserProfileInfoGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.UserProfileInfoSetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.VehicleAlertConfigurationGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.VehicleAlertConfigurationSetProcessor;
import com.jalvono.delphi.obu.domain.interactor.settings.VehicleIdentificationSetProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.DTCDefinitionsGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.DTCDeleteProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.DTCGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.MapThumbnailProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.RecentTripsGeocoderProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.ScanDTCProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.UpdateOdometerProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleInfoGetProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleLocationGeocoderProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleLocationsProcessor;
import com.jalvono.delphi.obu.domain.interactor.status.VehicleSnapshotProcessor;
import com.jalvono.delphi.obu.domain.interactor.trip.MoreRecentTripsProcessor;
import com.jalvono.delphi.obu.domain.interactor.trip.RecentTripsProcessor;
import com.jalvono.delphi.obu.domain.interactor.trip.TripBreadcrumbsProcessor;
import com.jalvono.delphi.obu.domain.model.report.SetRecurringReportProcessor;
import com.jalvono.delphi.obu.domain.model.report.SetThirdPartyReportProcessor;
import com.jalvono.delphi.obu.util.concurrent.DelphiThreadFactory;

import java.util.concurrent.ThreadFactory;

import roboguice.RoboGuice;
import roboguice.inject.ContextScope;
import roboguice.util.Ln;

public class DelphiRequestService extends DelphiRoboRequestService {
	/**
	 * Entered and exited around each request in onHandleIntent, so injections that depend on the
	 * context see this service.
	 */
	@Inject
	private ContextScope scope;
	@Inject
	private ServerErrorHelper serverErrorHelper;

	public DelphiRequestService() {
		super(3);
	}

	/**
	 * Gives the base class a DelphiThreadFactory built with this class's simple name,
	 * "DelphiRequestService".
	 */
	@Override
	protected ThreadFactory getThreadFactory() {
		return new DelphiThreadFactory(DelphiRequestService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The extra key must match the one the sending side uses. When the extra is missing the
		// value is -1, which matches no case in getProcessorClassForWorkerType, so the lookup
		// returns null.
		final int workerType = intent.getIntExtra("com.jalvono.data.request.extras.workerType", -1);

		// Entered before the callback and processor are built, so injection during getInstance
		// happens inside the scope.
		scope.enter(this);
		try {
			// Built first so the notification check after process can use the same object the
			// processor was given.
			final RequestProcessorCallback requestProcessorCallback = buildProcessorCallback(intent);
			final Class<? extends Processor> processorClass = getProcessorClassForWorkerType(workerType);
			// If the looked-up class is not a Processor, the cast added for this assignment throws
			// ClassCastException, which the catch below turns into a failure.
			final Processor processor = RoboGuice.getInjector(this).getInstance(processorClass);

			// The Bundle that process returns is ignored; results reach the requester only through
			// the callback. The whole extras Bundle, worker-type entry included, is passed as the
			// processor's args.
			processor.process(intent.getExtras(), requestProcessorCallback);

			// A processor that returns without notifying would otherwise leave the requester with
			// no answer. Throwing here routes it into the same failure path as a crash, with the
			// message "RequestProcessorCallback wasn't called".
			if (!requestProcessorCallback.isReceiverNotified()) {
				throw new IllegalStateException("RequestProcessorCallback wasn't called");
			}
		} catch (final RuntimeException re) {
			// Only RuntimeException is caught: process declares no checked exceptions, and an
			// Error propagates after finally has exited the scope.
			Ln.d(re);

			final Bundle errorData = new Bundle();
			// Status code -1 marks every failure raised here, whatever the exception was.
			RequestHelperUtil.bundleStatusCode(errorData, -1);
			// getMessage can be null for exceptions built without a message, so the bundled
			// message may be absent.
			RequestHelperUtil.bundleStatusMsg(errorData, re.getMessage());

			// The original intent is passed so the base class can answer the same requester that
			// sent it.
			sendFailure(intent, errorData);
		} finally {
			// Runs on success, on a caught failure and on an uncaught Error alike, so the scope
			// never stays entered after a request.
			scope.exit(this);
		}
	}

	/**
	 * Returns null for any number without a case, because there is no default branch. The table
	 * covers 1 to 74 except 3, 5, 12, 52 and 54, in no numeric order, so search by number when
	 * adding one. Java rejects duplicate case labels, so each number maps to exactly one class.
	 */
	@SuppressWarnings("unchecked")
	protected Class<? extends Processor> getProcessorClassForWorkerType(final int workerType) {
		// Typed as Class<?> so every case assigns without its own cast. The Processor type is only
		// asserted by the cast in the return.
		Class<?> processorClass = null;

		switch (workerType) {
		case 1:
			processorClass = VehicleSnapshotProcessor.class;
			break;
		case 2:
			processorClass = VehicleInfoGetProcessor.class;
			break;
		case 38:
			processorClass = UpdateOdometerProcessor.class;
			break;
		case 39:
			processorClass = VehicleIdentificationSetProcessor.class;
			break;
		case 40:
			processorClass = ScanDTCProcessor.class;
			break;
		case 18:
			processorClass = DTCDeleteProcessor.class;
			break;
		case 42:
			processorClass = VehicleAlertsGetProcessor.class;
			break;
		case 25:
			processorClass = VehicleAlertsClearProcessor.class;
			break;
		case 66:
			processorClass = UserAlertsGetProcessor.class;
			break;
		case 67:
			processorClass = UserAlertClearProcessor.class;
			break;
		case 73:
			processorClass = UserAlertsPutProcessor.class;
			break;
		case 71:
			processorClass = VehicleHealthReportGetProcessor.class;
			break;
		case 22:
			processorClass = VehicleLocationGeocoderProcessor.class;
			break;
		case 24:
			processorClass = RecentTripsGeocoderProcessor.class;
			break;
		case 30:
			processorClass = MapThumbnailProcessor.class;
			break;
		case 43:
			processorClass = DTCGetProcessor.class;
			break;
		case 10:
			processorClass = LoginProcessor.class;
			break;
		case 51:
			processorClass = LogoutProcessor.class;
			break;
		case 36:
			processorClass = ForgotPasswordProcessor.class;
			break;
		case 37:
			processorClass = ForgotUsernameProcessor.class;
			break;
		case 21:
			processorClass = KeyfobSupportedCommandsGetProcessor.class;
			break;
		// 19 and 6 both map to keyfob command processors: the first is the Bluetooth one, the
		// second the plain one.
		case 19:
			processorClass = KeyfobCommandBluetoothProcessor.class;
			break;
		case 6:
			processorClass = KeyfobCommandProcessor.class;
			break;
		case 53:
			processorClass = DTCDefinitionsGetProcessor.class;
			break;
		case 55:
			processorClass = SupportedLocalesGetProcessor.class;
			break;
		case 46:
			processorClass = GetLatestVehicleLocationProcessor.class;
			break;
		case 56:
			processorClass = VehicleLocationsProcessor.class;
			break;
		case 57:
			processorClass = UserConfigurationGetProcessor.class;
			break;
		case 59:
			processorClass = OneTimeReportProcessor.class;
			break;
		// 60 here and 63 further down load classes from the domain.model.report package, not the
		// interactor packages used by every other case.
		case 60:
			processorClass = SetRecurringReportProcessor.class;
			break;
		case 61:
			processorClass = GetRecurringReportProcessor.class;
			break;
		case 20:
			processorClass = UserInfoGetProcessor.class;
			break;
		case 44:
			processorClass = RecentTripsProcessor.class;
			break;
		// 44 and 58 map to two different trip-list processors, so a request for a further page of
		// trips needs 58, not 44.
		case 58:
			processorClass = MoreRecentTripsProcessor.class;
			break;
		case 11:
			processorClass = PairedDeviceUnpairProcessor.class;
			break;
		case 8:
			processorClass = PairedDeviceAuthorizationProcessor.class;
			break;
		case 7:
			processorClass = PairedDevicesProcessor.class;
			break;
		case 9:
			processorClass = UserProfileInfoGetProcessor.class;
			break;
		case 23:
			processorClass = UserProfileInfoSetProcessor.class;
			break;
		case 45:
			processorClass = TripBreadcrumbsProcessor.class;
			break;
		case 13:
			processorClass = GeofencesGetProcessor.class;
			break;
		case 47:
			processorClass = ObuHotspotConfigGetProcessor.class;
			break;
		case 48:
			processorClass = ObuTypeGetProcessor.class;
			break;
		case 49:
			processorClass = ObuHotspotClientsGetProcessor.class;
			break;
		case 50:
			processorClass = ObuHotspotConfigSetProcessor.class;
			break;
		case 31:
			processorClass = ObuAddProcessor.class;
			break;
		case 32:
			processorClass = ObuDeleteProcessor.class;
			break;
		case 16:
			processorClass = GeofenceAddProcessor.class;
			break;
		case 15:
			processorClass = GeofenceUpdateProcessor.class;
			break;
		case 14:
			processorClass = GeofenceGetProcessor.class;
			break;
		case 17:
			processorClass = GeofenceDeleteProcessor.class;
			break;
		case 33:
			processorClass = VehicleAlertConfigurationGetProcessor.class;
			break;
		case 34:
			processorClass = VehicleAlertConfigurationSetProcessor.class;
			break;
		case 26:
			processorClass = SetBluetoothStatusProcessor.class;
			break;
		case 35:
			processorClass = SearchAddressProcessor.class;
			break;
		case 68:
			processorClass = GetDealersProcessor.class;
			break;
		case 69:
			processorClass = SetDefaultDealerProcessor.class;
			break;
		case 70:
			processorClass = GetDefaultDealerProcessor.class;
			break;
		case 62:
			processorClass = GetThirdPartyReportProcessor.class;
			break;
		case 63:
			processorClass = SetThirdPartyReportProcessor.class;
			break;
		// 41 selects the generic polling processor, separate from the live tracking poll chosen by
		// 4.
		case 41:
			processorClass = PollingRequestProcessor.class;
			break;
		// Live tracking uses three numbers: 4 polls the state, 29 updates it and 27 reads it once.
		case 4:
			processorClass = LiveTrackingPollStateProcessor.class;
			break;
		case 29:
			processorClass = LiveTrackingUpdateStateProcessor.class;
			break;
		case 27:
			processorClass = LiveTrackingGetStateProcessor.class;
			break;
		case 64:
			processorClass = EcoDriveProcessor.class;
			break;
		case 65:
			processorClass = EcoDriveCategoryTypeProcessor.class;
			break;
		case 74:
			processorClass = EcoDriveInfoProcessor.class;
			break;
		case 72:
			processorClass = GetServiceUrlQuerystringProcessor.class;
			break;
		// Last case. Any number not matched falls out of the switch with processorClass still
		// null.
		case 28:
			processorClass = ChangePasswordProcessor.class;
			break;
		}

		// The cast is unchecked, so a listed class that doesn't implement Processor isn't caught
		// here. It fails only when onHandleIntent assigns the injected instance.
		return (Class<? extends Processor>) processorClass;
	}
}
