/*
 * Starts the Intercom SDK and registers the signed-in user with it, attaching the user's company
 * and a display name. Both methods are static and keep no state. login works through
 * Intercom.client(), which relies on the earlier initialize call.
 */
package com.ralnozo.bondle.service;

import android.app.Application;
import android.text.TextUtils;

import com.ralnozo.bondle.model.Me;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.utils.Utils;

import io.intercom.android.sdk.Company;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

public class IntercomService {

    public static void initialize(Application app) {
        Intercom.initialize(app, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
    }

    public static void login(User currentUser, Me me) {

        // Nothing is registered unless both the email and the hash from Me are present. The user
        // and organization ids must be non-null, because toString is called on them.
        if(currentUser.getEmail() != null && me.getIntercomUserHash() != null) {
            Registration registration = Registration.create()
                    .withUserId(currentUser.getId().toString())
                    .withEmail(currentUser.getEmail());

            Intercom.client().registerIdentifiedUser(registration);
            Intercom.client().setUserHash(me.getIntercomUserHash());

            Company company =
                    new Company.Builder()
                            .withCompanyId(currentUser.getOrganizationId().toString())
                            .build();

            UserAttributes userAttrs;
            String name;
            // The display name wins. An empty or null one falls back to the name Utils builds from
            // the first and last names.
            if (TextUtils.isEmpty(currentUser.getDisplayName())) {
                name = Utils.getFullNameFromFirstLast(currentUser.getFirstName(), currentUser.getLastName());
            }
            else {
                name = currentUser.getDisplayName();
            }

            // If both sources are empty, the name attribute is left out and only the company is
            // sent.
            if (!TextUtils.isEmpty(name)) {
                userAttrs = new UserAttributes.Builder()
                        .withCompany(company)
                        .withName(name)
                        .build();
            } else {
                userAttrs = new UserAttributes.Builder()
                        .withCompany(company)
                        .build();
            }
            Intercom.client().updateUser(userAttrs);
        }
    }

}
