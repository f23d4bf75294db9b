/*
 * Registers a new OBU for a user over REST and, on a 200 answer, stores the matching OBU from the
 * user info the server returns. A 500 answer instead yields a payload carrying the server's error
 * extra. Any other status sends a null payload.
 */
package com.jalvono.delphi.obu.domain.interactor.settings;

import android.os.Bundle;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.settings.ObuDBWriter;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.ErrorCode;
import com.jalvono.delphi.obu.data.rest.RestMethod;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.settings.ObuAddRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.core.Obu;
import com.jalvono.delphi.obu.domain.model.core.UserInfo;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

import java.net.HttpURLConnection;

public class ObuAddProcessor implements Processor {
    public static final ErrorCode VDD_ALREADY_PROVISIONED_ERROR_CODE = ErrorCode.E_00055;
    private ObuAddRestMethodFactory obuAddRestMethodFactory;
    private ObuDBWriter obuDBWriter;

    @Inject
    public ObuAddProcessor(ObuAddRestMethodFactory obuAddRestMethodFactory, ObuDBWriter obuDBWriter) {
        this.obuAddRestMethodFactory = obuAddRestMethodFactory;
        this.obuDBWriter = obuDBWriter;
    }

    @Override
    public Bundle process(Bundle requestData, RequestProcessorCallback callback) {
        // The OBU is built from the same request bundle that carries the user id, which is read
        // under the unprefixed key "userId".
        Obu newObu = new Obu(requestData);
        String userId = requestData.getString("userId");
        RestMethod<UserInfo> vddAddRestMethod = obuAddRestMethodFactory.create(newObu, userId);
        RestMethodResult<UserInfo> result = vddAddRestMethod.execute();

        Bundle payload = null;
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
            saveNewObuToDB(newObu, userId, result);
        } else if (result.getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            payload = new Bundle();
            // The cast requires the REST method to return a DelphiRestMethodResult whenever the
            // status is 500.
            RequestHelperUtil.bundleServerError(payload, ((DelphiRestMethodResult) result).getExtra());
        }
        return callback.send(result.getStatusCode(), result.getStatusMsg(), payload);
    }

    private void saveNewObuToDB(Obu newObu, String userId, RestMethodResult<UserInfo> result) {
        // Only entries whose esn equals the new OBU's esn are written. Each one's row is deleted
        // by id before it is saved, so any existing row with that id is removed before the fresh
        // copy is written. For example, a list of three OBUs with one matching esn gives one
        // delete and one save.
        for (Obu obu : result.getResource().obuList) {
            if (obu.esn.equals(newObu.esn)) {
                obuDBWriter.delete(String.valueOf(obu.obuId));
                obuDBWriter.save(obu, userId);
            }
        }
    }
}
