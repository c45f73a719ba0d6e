/*
 * Implements APIInterface for MockRetrofit, holding the BehaviorDelegate that APIService's mock
 * factories build with a fixed three-second delay and no errors.
 */
package com.app.strim.fenrelio.network;

import com.app.strim.fenrelio.entity.TransactionResult;

import retrofit2.Call;
import retrofit2.mock.BehaviorDelegate;

public class MockAPIService implements APIInterface {

    /**
     * Created by MockRetrofit.create for APIInterface; its network behavior comes from whichever
     * factory built this object.
     */
    private final BehaviorDelegate<APIInterface> delegate;

    public MockAPIService(BehaviorDelegate<APIInterface> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Call<TransactionResult> changePassword(Long userId, String oldPass, String newPass) {
        return null;
    }

    @Override
    public Call<TransactionResult> forgot(String login, Long officeId, String lang) {
        return null;
    }

    @Override
    public Call<TransactionResult> login(String username, String password, String imei, String gcmToken, Double lat, Double lng, String version, String lang) {
        return null;
    }

}
