/*
 * Logs each new Firebase Cloud Messaging registration token and does nothing else with it.
 */
package com.ralnozo.bondle.service.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.orhanobut.logger.Logger;

public class BondleFirebaseInstanceIdService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Logger.d("Refreshed token: " + token);
    }
}
