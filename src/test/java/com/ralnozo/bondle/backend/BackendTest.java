/*
 * Tests the backend contracts the screens rely on by calling the app's own Retrofit services and
 * the Auth0 client directly, without starting any activity. Before each test the in-process
 * backend is started, a new user signs up, and the credentials are saved through
 * BondleCredentialsManager. The service calls that follow then run as that user. Every call uses
 * execute, so it is synchronous, and each test asserts on the bodies that come back.
 */
package com.ralnozo.bondle.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.jwt.JWT;
import com.auth0.android.result.Credentials;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.CreateConversationRequest;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.service.UserService;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.LoggerHelper;
import com.ralnozo.bondle.utils.Utils;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the app needs from the replacement backend, driven through the app's own Retrofit services. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendTest {
    /**
     * JUnit creates a new instance for each test, so each test signs up a user with its own random
     * address and cannot see another test's conversations.
     */
    private final String email = "user-" + UUID.randomUUID() + "@example.org";
    private AuthenticationAPIClient auth;
    private Credentials credentials;

    @Before
    public void signUp() throws Exception {
        System.setProperty("bondle.server", Main.start(0)); // before RetrofitServiceFactory is first used
        BondleApp.APPLICATION_CONTEXT = RuntimeEnvironment.getApplication();
        LoggerHelper.init(BondleApp.APPLICATION_CONTEXT); // as BondleApp.onCreate: the credentials store logs through it
        // The same RetrofitServiceFactory.at value is used in signInTokenIsAccepted as the text
        // the token issuer must contain.
        Auth0 auth0 = new Auth0(BondleApp.APPLICATION_CONTEXT.getString(R.string.com_auth0_client_id),
                RetrofitServiceFactory.at(BondleApp.APPLICATION_CONTEXT.getString(R.string.com_auth0_domain)));
        auth0.setOIDCConformant(false); // as LoginActivity.createAuth0
        auth = new AuthenticationAPIClient(auth0);
        // execute blocks until the sign-up answer arrives and returns the credentials directly.
        credentials = auth.signUp(email, "secret", "Username-Password-Authentication").execute();
        BondleCredentialsManager.saveCredentials(BondleApp.APPLICATION_CONTEXT, credentials);
    }

    @Test
    public void signInTokenIsAccepted() throws Exception {
        String domain = RetrofitServiceFactory.at(BondleApp.APPLICATION_CONTEXT.getString(R.string.com_auth0_domain));
        assertTrue(new JWT(credentials.getIdToken()).getIssuer().contains(domain)); // LoginActivity.onResume's check
        // The user info fetched with the access token must report the e-mail as verified.
        assertTrue(auth.userInfo(credentials.getAccessToken()).execute().isEmailVerified());
        // A delegation made from the refresh token must last more than 300 seconds.
        assertTrue(auth.delegationWithRefreshToken(credentials.getRefreshToken()).execute().getExpiresIn() > 300);
        User user = RetrofitServiceFactory.getUserService().getUserProfile().execute().body();
        assertEquals(email, user.getEmail());
        // The screens need all three ids, so each of them must be present in the profile.
        assertTrue(user.getId() != null && user.getOrganizationId() != null && user.getMyDocumentId() != null);
    }

    @Test
    public void createdConversationIsListed() throws Exception {
        CreateConversationRequest request = new CreateConversationRequest();
        request.setTopic("Launch plan");
        request.setEmailAddresses(List.of("bob@example.org"));
        // The id taken from the create answer is what the listing below must return.
        String id = RetrofitServiceFactory.getConversationService().createAndInviteExternalUsers(request).execute().body().getConversation().getId();
        // A newly signed-up user has no other conversation on this route, so exactly one row, the
        // new one, is expected in the first page of 20.
        List<UIConversation> open = RetrofitServiceFactory.getConversationService().findUIConversations(true, 0, 20).execute().body().getContent();
        assertEquals(1, open.size());
        assertEquals(id, open.get(0).getId());
        assertEquals("Launch plan", open.get(0).getTopic());
    }

    @Test
    public void everyUserIsUnpaidAndTheTrialGrantsNothing() throws Exception {
        UserService users = RetrofitServiceFactory.getUserService();
        // The trial request must succeed and yet change nothing: the profile fetched after it is
        // still not pro and lists no features.
        assertTrue(users.startFreeTrial().execute().isSuccessful());
        BondleApp.USER = users.getUserProfile().execute().body();
        assertFalse(Utils.isProUser());
        assertTrue(BondleApp.USER.getSubscriptionPlan().getFeatures().isEmpty());
        // Changing the plan straight in the store shows up in the next profile fetch, so the
        // profile is read from the store on each call.
        Plans.setPlan(email, "pro", "annotation"); // test code only
        assertEquals("pro", users.getUserProfile().execute().body().getSubscriptionPlan().getPlanName());
    }
}
