/*
 * Runs the dealer server requests through DelphiRequestHelper and passes each outcome to the
 * attached DealerView; it also reads the default dealer and the dealer service URL from the
 * content provider. attach sets this object as the RequestManager callback and registers that
 * manager as the request listener, and detach unregisters it and drops the view. The request ids
 * are static, so they outlive any one presenter, and the callbacks compare requestType with them
 * to route results. Each start method does nothing while a request of the same kind is running,
 * and the last search criteria and page number are kept for paging.
 */
package com.jalvono.delphi.obu.ui.dealer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.rest.ServerError;
import com.jalvono.delphi.obu.domain.model.dealer.Dealer;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.ProcessOnRequestFinishedCallbacks;
import com.jalvono.delphi.obu.ui.RequestManager;

public class DealerPresenterImpl implements ProcessOnRequestFinishedCallbacks, DealerPresenter {

    /**
     * Static ids of the most recent request of each kind; the callbacks match requestType against
     * these three fields.
     */
    private static int getDealersRequestId;

    private static int getDefaultDealerRequestId;

    private static int setDefaultDealerRequestId;

    private DealerView view;

    private final DelphiRequestHelper delphiRequestHelper;

    private final RequestManager requestManager;

    private final ContentResolver contentResolver;

    /**
     * Page of the current search: 1 for a new search, raised by one per next-page request and
     * lowered again when that request fails.
     */
    private int lastSearchPageNumber;

    private String lastSearchDealerName;

    private String lastSearchCity;

    private String lastSearchState;

    private String lastSearchZipcode;

    /**
     * Last user passed to refreshDefaultDealer or setDefaultDealer; the success callback uses it
     * to read that user's default dealer back from local data.
     */
    private String userId;

    @Inject
    public DealerPresenterImpl(final DelphiRequestHelper delphiRequestHelper, final RequestManager requestManager,
                               final ContentResolver contentResolver) {
        super();
        this.delphiRequestHelper = delphiRequestHelper;
        this.requestManager = requestManager;
        this.contentResolver = contentResolver;
    }

    @Override
    public void attach(DealerView dealerView) {
        view = dealerView;
        requestManager.setCallbackObject(this);
        // The cast requires the view to be a DealerActivity; any other DealerView throws
        // ClassCastException here.
        requestManager.setContext((DealerActivity) view);
        delphiRequestHelper.addOnRequestFinishedListener(requestManager);

        // If a request of any of the three kinds is still running after a pause and resume, the
        // progress dialog is shown again; otherwise it is hidden.
        boolean inProgress = delphiRequestHelper.isRequestInProgress(getDealersRequestId)
                || delphiRequestHelper.isRequestInProgress(getDefaultDealerRequestId)
                || delphiRequestHelper.isRequestInProgress(setDefaultDealerRequestId);
        view.showProgressIndicator(inProgress, R.string.obu__common_pleaseWait, R.string.obu__page_ecoDrive_progressPrompt);
    }

    @Override
    public void detach() {
        delphiRequestHelper.removeOnRequestFinishedListener(requestManager);
        view = null;
    }

    @Override
    public void refreshDefaultDealer(String userId) {
        if (!delphiRequestHelper.isRequestInProgress(getDefaultDealerRequestId)) {
            this.userId = userId;
            getDefaultDealerRequestId = delphiRequestHelper.getDefaultDealer(userId);
            if (view != null) {
                view.showProgressIndicator(true, R.string.obu__common_pleaseWait, R.string.obu__common_searching);
            }
        }
    }

    @Override
    public void searchForDealers(String dealerName, String city, String state, String zipcode) {
        if (!delphiRequestHelper.isRequestInProgress(getDealersRequestId)) {
            lastSearchDealerName = dealerName;
            lastSearchCity = city;
            lastSearchState = state;
            lastSearchZipcode = zipcode;
            // A new search always starts again at page 1 with the new criteria.
            lastSearchPageNumber = 1;
            getDealersRequestId = delphiRequestHelper.getDealers(dealerName, city, state, zipcode, lastSearchPageNumber);
            if (view != null) {
                view.showProgressIndicator(true, R.string.obu__common_pleaseWait, R.string.obu__common_searching);
            }
        }
    }

    @Override
    public void performNextPageSearch() {
        if (!delphiRequestHelper.isRequestInProgress(getDealersRequestId)) {
            // Reuses the stored criteria with the next page number, for example page 2 after a
            // first search, and opens no progress dialog.
            lastSearchPageNumber++;
            getDealersRequestId = delphiRequestHelper.getDealers(lastSearchDealerName, lastSearchCity, lastSearchState, lastSearchZipcode,
                                                                 lastSearchPageNumber);
        }
    }

    @Override
    public void setDefaultDealer(String userId, Dealer defaultDelaer) {
        if (!delphiRequestHelper.isRequestInProgress(setDefaultDealerRequestId)) {
            this.userId = userId;
            setDefaultDealerRequestId = delphiRequestHelper.setDefaultDealer(userId, defaultDelaer);
            if (view != null) {
                view.showProgressIndicator(true, R.string.obu__common_pleaseWait, R.string.obu__dialog_common_saving);
            }
        }
    }

    @Override
    public void onRequestSuccessful(int requestType, int statusCode, Bundle payload) {
        if (view != null) {
            // The progress dialog is hidden for any of the three tracked requests before the
            // result is routed.
            if (requestType == getDealersRequestId || requestType == getDefaultDealerRequestId
                    || requestType == setDefaultDealerRequestId) {
                view.showProgressIndicator(false, 0, 0);
            }
        }

        if (requestType == getDefaultDealerRequestId) {
            if (statusCode == 200 && view != null) {
                // Only status 200 counts; the dealer is read back from the content provider rather
                // than from the payload.
                view.processDefaultDealerResults(queryForDefaultDealer(userId), false);
            }
        }
        else if (requestType == getDealersRequestId) {
            if (statusCode == 200 && view != null) {
                view.processDealerSearchResults(payload);
            }
        }
        else if (requestType == setDefaultDealerRequestId) {

            if (view != null) {
                // Runs whatever the status code, and passes true so the activity clears its back
                // stack before showing the dealer.
                view.processDefaultDealerResults(queryForDefaultDealer(userId), true);
            }

        }
    }

    @Override
    public void onRequestFailed(int requestType, int statusCode, Bundle payload) {

        if (requestType == getDealersRequestId || requestType == getDefaultDealerRequestId
                || requestType == setDefaultDealerRequestId) {
            if (view != null) {
                view.showProgressIndicator(false, 0, 0);
            }

            // If the request was for another page then use the listview to show load errors. Else
            // use the default error dialog.
            boolean nextPageFailed = requestType == getDealersRequestId && lastSearchPageNumber > 1;
            if (nextPageFailed) {
                // Step back so that the next call asks for the same page again.
                lastSearchPageNumber--;
            }
            if (nextPageFailed && view != null) {
                view.showRefreshingListViewLoadError();
            }
            else {
                // Stays empty when the payload has no server error; the activity then shows the
                // message for the request type.
                String errorMessage = "";
                if (payload != null) {
                    ServerError serverError = RequestHelperUtil.getServerError(payload);
                    if (serverError != null) {
                        errorMessage = serverError.getErrorMessagesFormatted();
                    }
                }

                // 0 = get default dealer, 1 = set default dealer, 2 = search dealers.
                int errorContext = 0;
                if (requestType == getDefaultDealerRequestId) {
                    errorContext = 0;
                }
                else if (requestType == getDealersRequestId) {
                    errorContext = 2;
                }
                else if (requestType == setDefaultDealerRequestId) {
                    errorContext = 1;
                }

                if (view != null) {
                    view.showError(errorMessage, errorContext);
                }
            }
        }
    }

    @Override
    public boolean isEnableProcessingCommonErrorTypes(int requestType) {
        // Returns true for every request type.
        return true;
    }

    @Override
    public void processOnRequestSuccessfullyFinished(int requestType, int statusCode, Bundle payload) {

    }

    @Override
    public void processOnRequestUnSuccessfullyFinished(int requestType, int statusCode, Bundle payload) {

    }

    /**
     * Helper method to lookup the current default dealer.
     *
     * @param userId Used to look up the default dealer associated with the current user.
     * @return The default dealer.
     */
    @Override
    public Dealer queryForDefaultDealer(String userId) {
        Uri uri = DelphiObuContent.DealerContent.CONTENT_URI;
        final String[] projection = DelphiObuContent.DealerContent.CONTENT_PROJECTION;
        String selection = "userId = ?";
        String selectionArgs[] = { userId };
        // userId is bound through the ? placeholder, and the finally block closes the cursor even
        // when getDefaultDealer throws.
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);

        try {
            return DelphiObuContent.DealerContent.getDefaultDealer(cursor);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public String getServiceUrlQuerystring(String userId, String vehicleId) {
        // Stays null unless both ids are non-empty and a row matches; only the first row's
        // dealerServiceUrl column is read.
        String dealerServiceUrl = null;

        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(vehicleId)) {
            Uri uri = DelphiObuContent.VehicleReferenceContent.CONTENT_URI;
            final String[] projection = DelphiObuContent.VehicleReferenceContent.CONTENT_PROJECTION;
            String selection = "userId =? AND vehicleId = ?";
            String selectionArgs[] = { userId, vehicleId };
            Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);

            try {
                if (null != cursor && cursor.moveToFirst()) {
                    dealerServiceUrl = cursor.getString(cursor.getColumnIndex("dealerServiceUrl"));
                }
            }
            finally {

                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return dealerServiceUrl;
    }
}
