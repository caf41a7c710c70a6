/*
 * Exercises the bound service's AIDL interface end to end under Robolectric. Each test seeds the
 * cloud through TestEnv.cloud(), calls a service method, and reads the result from the Message the
 * service sends to the registered inbox. It checks the status in arg1, the payload in obj or in
 * the bundle data, and the service's cached state afterwards. Helpers build sessions (loginAs,
 * loginGuest, loginAndConnect), seed bound nemos and circles, and force resyncs through a pushed
 * refresh event. Tests that expect a second reply with a code already in the inbox clear
 * inbox.messages first, so that await returns the new reply.
 */
package com.valvirex.openapi.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.utils.StreamUtil;

import api.business.LoginParams;
import api.business.RegisterParams;

import com.google.gson.Gson;
import com.valvirex.open.api.impl.ValvirexOpenAPIHelper;
import com.valvirex.open.api.model.OpenApiUser;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.api.IServiceAIDL;
import com.valvirex.openapi.business.rest.RestApiAccessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import rest.data.CloudMeetingRoom;
import rest.data.Config;
import rest.data.LoginResponse;
import rest.data.Notification;
import rest.data.SimpleNemoInfo;
import rest.data.UserDevice;
import rest.data.UserNemoCircle;
import rest.data.po.CommunityRules;
import rest.data.UserProfile;
import rest.model.ShareModel;

import testsupport.TestEnv;

/** The service binder jobs: a bound client's request, through the business module and the cloud, to its result message. */
@RunWith(RobolectricTestRunner.class)
public class BinderJobsTest {

    /**
     * The AIDL interface of the service, bound again before each test by bind().
     */
    IServiceAIDL service;
    /**
     * Collects every Message the service sends back; JUnit builds a new test instance per test
     * method, so each test starts with an empty inbox.
     */
    final TestEnv.Inbox inbox = new TestEnv.Inbox();

    @Before
    public void bind() throws Exception {
        // Binding comes first because the callback can only be registered on a bound service.
        service = TestEnv.bindService();
        // Registering the inbox's messenger right after binding sends the replies to every call of
        // the test into inbox.messages.
        service.registerCallback(inbox.messenger);
    }

    /** A login-mode user: the cloud knows it, and the client hands its login response to the service. */
    void loginAs(final long id) throws Exception {
        // The cloud must know the user with the same key, "key-" + id, that the generated login
        // response carries, or later calls that use the session have no matching user.
        TestEnv.cloud().addUser(id, "key-" + id);
        // The User gets display name "U" + id, so loginAs(7201) stores a user named "U7201" until
        // a test renames it.
        service.initLoginResponse(ValvirexOpenAPIHelper.generateLoginResponse(new User(id, "key-" + id, "U" + id, "", ""), false));
        // initLoginResponse sends no reply that the helper awaits, so the helper waits instead
        // until getLoginUser reports this id; for example, loginAs(7201) returns once the stored
        // user's id is 7201.
        TestEnv.waitFor("login stored", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The null check must come first, because getLoginUser is null until the response
                // has been stored.
                return service.getLoginUser() != null && service.getLoginUser().getId() == id;
            }
        });
    }

    /** A guest: the cloud makes a temp user, which the SDK (bound too) logs in with its account and password. */
    OpenApiUser loginGuest() throws Exception {
        // The service answers with two messages: 5001 carries the new OpenApiUser with its account
        // and password, and 4080 carries the login status in arg1.
        service.createTempUser("ext-1", "Guest");
        OpenApiUser u = (OpenApiUser) inbox.await(5001).obj;
        // Asserting 200 here means every test that starts from a guest has a logged-in session,
        // and the guest's 4080 stays in the inbox afterwards.
        assertEquals(200, inbox.await(4080).arg1);
        return u;
    }

    /**
     * Only the account and password vary; the remaining device fields are the same for every login
     * in these tests.
     */
    static LoginParams params(String account, String password) {
        return new LoginParams(account, password, 0, 1, "cpu", "sn-1", LoginParams.SOFT_DEVICE);
    }

    /**
     * Fails on the first inbox message with the given code. It passes when the inbox holds no such
     * message, including when the inbox is empty.
     */
    void assertNone(int what) {
        for (Message m : inbox.messages) {
            assertFalse("unexpected " + what, m.what == what);
        }
    }

    /**
     * Counts the inbox messages with the given code; for example, two circle-sync messages give 2.
     */
    int count(int what) {
        int n = 0;
        for (Message m : inbox.messages) {
            n += m.what == what ? 1 : 0;
        }
        return n;
    }

    /** A nemo bound to a user, as the cloud holds it. */
    static void boundNemo(String number, long deviceId, String name, long userId) throws Exception {
        TestEnv.cloud().addNemo(number, deviceId, name);
        TestEnv.cloud().bindNemo(number, userId);
    }

    /** The service syncs the device list and each circle again, as a NEMO_CIRCLE_REFRESH push makes it; waits for all n circles. */
    void resync(long userId, final int circles) throws Exception {
        // Clearing the inbox makes count(4120) see only this resync's circle messages, not those
        // from the login or from an earlier resync.
        inbox.messages.clear();
        // A single NEMO_CIRCLE_REFRESH event with timestamp 1 and empty content, pushed to the
        // user's connection; the caller must have connected first, for example through
        // loginAndConnect.
        TestEnv.cloud().push(userId, 3, "{\"events\":[{\"type\":\"NEMO_CIRCLE_REFRESH\",\"timestamp\":1,\"content\":\"{}\"}]}");
        // 4100 arrives first; the circle messages are then awaited by count.
        inbox.await(4100);
        // The condition uses equality, so resync(7451, 2) is satisfied only when exactly two 4120
        // messages are in the inbox, one for each bound circle.
        TestEnv.waitFor(circles + " circles synced", new Callable<Boolean>() {
            public Boolean call() {
                return count(4120) == circles;
            }
        });
    }

    /**
     * Builds a single rule named "privacy" carrying the given value; the tests pass it as a
     * one-element array to the add-member and privacy calls.
     */
    static CommunityRules privacy(boolean value) {
        CommunityRules privacy = new CommunityRules();
        privacy.setAuthName("privacy");
        privacy.setAuthValue(value);
        return privacy;
    }

    // ---- session

    @Test
    public void logoutAndLogin() throws Exception {
        // The guest's account and password, kept from loginGuest, are what the later explicit
        // login reuses.
        OpenApiUser u = loginGuest();
        service.logout();
        // Waiting for 4086 ensures the logout has finished before the test checks that the stored
        // response is gone.
        inbox.await(4086);
        assertNull(service.getLoginResponse());
        // loginGuest's own 4080 is still in the inbox; clearing it lets the await below return the
        // reply of the new login.
        inbox.messages.clear();
        service.login(params(u.getUserName(), u.getPassword()));
        Message m = inbox.await(4080);
        assertEquals(200, m.arg1);
        // The profile in the reply and the user the service now reports must be the same account.
        assertEquals(((LoginResponse) m.obj).getUserProfile().getId(), service.getLoginUser().getId());
        // The stored response's identity is the account name used to log in.
        assertEquals(u.getUserName(), service.getLoginResponse().getIndentity());
        // A completed login goes on to a user config sync, so the config becomes non-null without
        // any further call.
        TestEnv.waitFor("user config synced", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return service.getUserConfig() != null;
            }
        });
    }

    /** A stored login whose response has no user profile still goes on to sync the server config. */
    @Test
    public void storedLoginWithoutAProfileStillSyncs() throws Exception {
        TestEnv.cloud().addUser(9331, "key-9331");
        LoginResponse login = ValvirexOpenAPIHelper.generateLoginResponse(new User(9331, "key-9331", "U", "", ""), false);
        // Removing the profile leaves a response that carries only the session data.
        login.setUserProfile(null);
        service.initLoginResponse(login);
        // 4087 is the message that follows the server config sync; receiving it shows the sync ran
        // despite the missing profile.
        inbox.await(4087);
    }

    @Test
    public void loginWithAnUnknownAccountFails() throws Exception {
        // "nobody" was never added to the cloud, so the login is refused.
        service.login(params("nobody", "secret"));
        assertEquals(401, inbox.await(4080).arg1);
        // A refused login must leave no login response stored.
        assertNull(service.getLoginResponse());
    }

    /** A user config sync hands its audio settings to the engine; the login's sync, with none seeded, hands it none. */
    @Test
    public void userConfigAudioSettingsReachTheEngine() throws Exception {
        // Only engine calls logged after this offset are checked, so calls from earlier tests or
        // from the binding are ignored.
        int mark = TestEnv.engineLog().length();
        loginAs(9321);
        // The login's own config sync must finish before the settings are seeded; otherwise it
        // could deliver them, and the count of one call below would fail.
        TestEnv.waitFor("login's config sync", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return service.getUserConfig() != null;
            }
        });
        TestEnv.cloud().addUserConfig(9321, "captureSampleRate", "48000");
        TestEnv.cloud().addUserConfig(9321, "outDRCGain", "2.0");
        service.syncUserConfig();
        // A capture sample rate of 48000 must reach the engine as device type 0 with
        // "sampleRate":48000.
        TestEnv.engineGot(mark, "setAudioDeviceParam", "\"deviceType\":0", "\"sampleRate\":48000");
        TestEnv.engineGot(mark, "setAudioOutDRCParam", "2.0");
        String calls = TestEnv.engineLog().substring(mark);
        // Counts occurrences by splitting: one "function:setAudioDeviceParam," followed by further
        // text yields two pieces, so 2 - 1 = 1 call.
        assertEquals(1, calls.split("function:setAudioDeviceParam,").length - 1);
        assertEquals(1, calls.split("function:setAudioOutDRCParam,").length - 1);
    }

    /** An audio setting that is not a number is passed over; the others still reach the engine. */
    @Test
    public void userConfigAudioSettingThatIsNoNumberIsIgnored() throws Exception {
        int mark = TestEnv.engineLog().length();
        loginAs(9322);
        // The value "mic" does not parse as a number, so this setting is skipped.
        TestEnv.cloud().addUserConfig(9322, "audioSource", "mic");
        // This setting parses and must still be delivered, as 8000, despite the skipped one beside
        // it.
        TestEnv.cloud().addUserConfig(9322, "captureSampleRate", "8000");
        service.syncUserConfig();
        TestEnv.engineGot(mark, "setAudioDeviceParam", "\"deviceType\":0", "\"sampleRate\":8000");
    }

    // ---- account management

    @Test
    public void updateDisplayName() throws Exception {
        loginAs(7201);
        service.updateDisplayName("Ann B");
        // The 4067 reply reports the rename, and the locally stored login user must already carry
        // the new name.
        assertEquals(200, inbox.await(4067).arg1);
        assertEquals("Ann B", service.getLoginUser().getDisplayName());
        // Reading the user back from the cloud by its id string shows the rename was stored there
        // too, not only locally.
        service.queryUser("7201");
        assertEquals("Ann B", ((UserProfile) inbox.await(4064).obj).getDisplayName());
    }

    @Test
    public void registeredUserLogsIn() throws Exception {
        // The code is seeded before registering, because the registration checks it against this
        // phone number.
        TestEnv.cloud().addVerificationCode("13900007221", "5151");
        service.register(new RegisterParams("13900007221", "pwd-1", "5151", "Reg"));
        assertEquals(200, inbox.await(4061).arg1);
        service.login(params("13900007221", "pwd-1"));
        assertEquals(200, inbox.await(4080).arg1);
        // The display name comes from the fourth RegisterParams argument, "Reg".
        assertEquals("Reg", service.getLoginUser().getDisplayName());
    }

    @Test
    public void resetPasswordWithTheTextedCode() throws Exception {
        OpenApiUser u = loginGuest();
        // Sending the code succeeds before any code has been seeded for the account.
        service.sendActivationCodeForResetPwd(u.getUserName(), "sn-1", "sms");
        assertEquals(200, inbox.await(4084).arg1);
        // Only "2468" is valid for this account from now on.
        TestEnv.cloud().addVerificationCode(u.getUserName(), "2468");
        // "1357" does not match the seeded code, so the check is refused with 403.
        service.checkVerificationCode(u.getUserName(), "1357");
        assertEquals(403, inbox.await(4082).arg1);
        // Resetting with the seeded code and "pwd-2" succeeds.
        service.changePasswordReset(u.getUserName(), "2468", "pwd-2");
        assertEquals(200, inbox.await(4085).arg1);
        service.logout();
        inbox.await(4086);
        // The guest's earlier 4080 is cleared, so the await below returns the reply of the login
        // with the new password.
        inbox.messages.clear();
        service.login(params(u.getUserName(), "pwd-2"));
        assertEquals(200, inbox.await(4080).arg1);
    }

    @Test
    public void changePasswordWithAWrongOldPasswordFails() throws Exception {
        loginGuest();
        // The guest's real password was generated by the cloud, so "wrong" never matches it.
        service.changePassword("wrong", "new-pwd");
        assertEquals(403, inbox.await(4083).arg1);
    }

    // ---- contacts and friends

    @Test
    public void queryUser() throws Exception {
        loginAs(7301);
        TestEnv.cloud().addUser(7302, "key-7302");
        // The user is looked up by its id given as a string, and the reply carries its
        // UserProfile.
        service.queryUser("7302");
        Message m = inbox.await(4064);
        assertEquals(200, m.arg1);
        assertEquals(7302, ((UserProfile) m.obj).getId());
    }

    @Test
    public void syncFriendInvitationListsTheInvitationSent() throws Exception {
        loginAs(7321);
        // Invites by phone number with an empty id array and null as the last argument; the
        // invitation is then expected in the synced list.
        service.inviteFriend("13900007322", new long[0], null);
        assertEquals(200, inbox.await(4071).arg1);
        service.syncFriendInvitation();
        // The synced invitations arrive as a parcelable list under the key
        // "business.response.list.data"; one invitation sent gives a size of 1.
        assertEquals(1, inbox.await(4072).getData().getParcelableArrayList("business.response.list.data").size());
    }

    @Test
    public void queryUnknownUserFails() throws Exception {
        loginAs(7311);
        // User 7399 was never added to the cloud, so the lookup fails with 404.
        service.queryUser("7399");
        assertEquals(404, inbox.await(4064).arg1);
    }

    // ---- contacts and friends

    @Test
    public void circleMemberIsAContactUntilRemoved() throws Exception {
        loginAs(7301);
        TestEnv.cloud().addNemo("7309", 7302, "Hall");
        TestEnv.cloud().addUser(7303, "key-7303");
        // User 7303 is a member of nemo 7309's circle before the login user binds it.
        TestEnv.cloud().addCircleMember("7309", 7303);
        // Binding the device by its id makes the service sync that nemo's circle, which is
        // signalled by 4120.
        service.bindDevice(7302, "sn-7302");
        inbox.await(4120);
        // After the circle sync, the circle member is among the contacts.
        assertTrue(service.getContacts().stream().anyMatch(u -> u.getId() == 7303));
        // Removing the friend must drop the member from the contacts, even though it was added
        // through the circle.
        service.removeFriend(7303);
        assertEquals(200, inbox.await(4070).arg1);
        assertFalse(service.getContacts().stream().anyMatch(u -> u.getId() == 7303));
    }

    // ---- devices and nemo circles

    /** The bound nemo is listed, mine, renamed and configured until it is unbound. */
    @Test
    public void bindLookUpAndUnbindDevice() throws Exception {
        loginAs(7401);
        TestEnv.cloud().addNemo("7409", 7402, "Hall");
        // The bind is by device id 7402, while the cloud also knows the nemo by number 7409.
        service.bindDevice(7402, "sn-7402");
        assertEquals(200, inbox.await(4101).arg1);
        inbox.await(4120);
        // The same bound device must appear in every device view the service offers: the device
        // list, my devices, the wrapped devices and the circles.
        assertEquals("Hall", service.getDevicesForDeviceList().get(0).getDisplayName());
        assertEquals(7402, service.getMyDevices().get(0).getId());
        assertEquals(7402, service.getWrappedDevices().get(0).getUserDevice().getId());
        assertEquals(1, service.countDevicesForDeviceList());
        assertTrue(service.hasNemo() && service.isMyDevice(7402));
        assertEquals(7402, service.getMyNemoCircles().get(0).getNemo().getId());
        // The rename is by device id and must be visible through getDeviceById.
        service.updateNemoName("Porch", 7402);
        assertEquals(200, inbox.await(4105).arg1);
        assertEquals("Porch", service.getDeviceById(7402).getDisplayName());
        // The config is matched to the device by setId, so setting 7402 updates this nemo's stored
        // config.
        Config config = new Config();
        config.setId(7402);
        config.setReceiveCallNemoNotification("false");
        service.updateUserDeviceConfig(config);
        assertEquals(200, inbox.await(4106).arg1);
        assertEquals("false", service.getUserDeviceConfigById(7402).getReceiveCallNemoNotification());
        service.queryNemoByNumber("7409", false);
        // The binder, user 7401, is reported as the nemo's admin.
        assertEquals("7401", ((SimpleNemoInfo) inbox.await(4112).obj).getAdmin());
        // Unbinding must clear the device from every view that listed it above.
        service.unBindDevice(7402);
        assertEquals(200, inbox.await(4102).arg1);
        assertNull(service.getDeviceById(7402));
        assertTrue(service.getDevicesForDeviceList().isEmpty() && service.getMyDevices().isEmpty());
        assertTrue(service.getMyNemoCircles().isEmpty() && !service.hasNemo() && !service.isMyDevice(7402));
    }

    @Test
    public void bindDeviceByCode() throws Exception {
        loginAs(7431);
        TestEnv.cloud().addNemo("7439", 7432, "Porch");
        TestEnv.cloud().addBindCode("7439", "code-7432");
        // "code-7999" was never seeded, so the bind fails with 404; the 4100 awaited next still
        // follows the failed bind.
        service.bindDeviceByCode("code-7999", 0, "sn-1");
        assertEquals(404, inbox.await(4107).arg1);
        inbox.await(4100);
        assertNull(service.getDeviceById(7432));
        // The failed attempt's 4107 and 4100 are cleared, so the awaits below return the second
        // attempt's replies.
        inbox.messages.clear();
        service.bindDeviceByCode("code-7432", 0, "sn-1");
        assertEquals(200, inbox.await(4107).arg1);
        inbox.await(4100);
        // The successful bind makes the device known under its device id with the display name it
        // was seeded with.
        assertEquals("Porch", service.getDeviceById(7432).getDisplayName());
    }

    @Test
    public void addOrBindNemoByCode() throws Exception {
        loginAs(7441);
        TestEnv.cloud().addNemo("7449", 7442, "Barn");
        TestEnv.cloud().addBindCode("7449", "code-7442");
        service.addOrBindNemoByCode("code-7442", 7441, "sn-1", false);
        assertEquals(0, inbox.await(4111).obj); // bound, no admin to ask
        inbox.await(4100);
        assertEquals("Barn", service.getDeviceById(7442).getDisplayName());
    }

    @Test
    public void seededVirtualNemoIsListed() throws Exception {
        loginAs(7481);
        // The virtual nemo is seeded with null as its second value, and it must still be listed.
        TestEnv.cloud().addVirtualNemo("7489", null);
        service.getVirtualNemos();
        Message m = inbox.await(4114);
        assertEquals(200, m.arg1);
        boolean listed = false;
        // The reply's obj is the device list, cast unchecked to List<UserDevice>.
        for (UserDevice d : (List<UserDevice>) m.obj) {
            // Only the nemo number is compared, so any other virtual nemos in the list do not
            // matter.
            listed |= "7489".equals(d.getNemoNumber());
        }
        assertTrue(listed);
    }

    /**
     * Copies the circle's users into a list and asserts the circle has exactly one member before
     * returning it.
     */
    UserNemoCircle onlyMember(long circleId) throws Exception {
        List<UserNemoCircle> members = new ArrayList<UserNemoCircle>(service.queryNemoCircleById(circleId).getUsers());
        assertEquals(1, members.size());
        return members.get(0);
    }

    @Test
    public void changeCircleMemberPrivacy() throws Exception {
        // The push connection is required because resync delivers its refresh event through a
        // push.
        loginAndConnect(7421);
        boundNemo("7429", 7422, "Hall", 7421);
        TestEnv.cloud().addUser(7423, "key-7423");
        TestEnv.cloud().addCircleMember("7429", 7423);
        // The resync stores the member that was seeded in the cloud.
        resync(7421, 1);
        // Turns the member's privacy off through a single rule with value false.
        service.requestOptPrivacy(7422, "user", 7423, new CommunityRules[] {privacy(false)});
        assertEquals(200, inbox.await(4124).arg1);
        assertEquals(7423, onlyMember(7422).getUser().getId());
        assertFalse(onlyMember(7422).getPrivacy());
        // A second resync reloads the circle from the cloud, so privacy still being false shows
        // the cloud kept the change.
        resync(7421, 1);
        assertFalse(onlyMember(7422).getPrivacy());
    }

    /** The member is a contact (stored from the other circle), as the add panel offers it. */
    @Test
    public void addedCircleMemberIsStoredAndKept() throws Exception {
        loginAndConnect(7451);
        boundNemo("7459", 7452, "Hall", 7451);
        // Two circles, so each resync here waits for two circle messages.
        boundNemo("7458", 7454, "Attic", 7451);
        TestEnv.cloud().addUser(7453, "key-7453");
        // User 7453 is a member of circle 7459 only, which makes it a contact once synced.
        TestEnv.cloud().addCircleMember("7459", 7453);
        resync(7451, 2);
        // Adding the member to the other circle, 7454, uses the stored contact.
        service.addNemoCircleMember(7454, 7453, "user", new CommunityRules[] {privacy(true)});
        assertEquals(200, inbox.await(4122).arg1);
        assertEquals(7453, onlyMember(7454).getUser().getId());
        // The member remains after reloading from the cloud.
        resync(7451, 2);
        assertEquals(7453, onlyMember(7454).getUser().getId());
    }

    /** Neither member is a contact, so each is stored without a user until the circle syncs again. */
    @Test
    public void membersWhoAreNotContactsAreAddedOneAfterTheOther() throws Exception {
        loginAndConnect(7601);
        boundNemo("7609", 7602, "Hall", 7601);
        TestEnv.cloud().addUser(7603, "key-7603");
        TestEnv.cloud().addUser(7604, "key-7604");
        resync(7601, 1);
        // Neither 7603 nor 7604 belongs to any circle, so neither is a contact when it is added.
        service.addNemoCircleMember(7602, 7603, "user", new CommunityRules[] {privacy(true)});
        assertEquals(200, inbox.await(4122).arg1);
        // The first add's 4122 is cleared so the await below returns the second add's reply.
        inbox.messages.clear();
        service.addNemoCircleMember(7602, 7604, "user", new CommunityRules[] {privacy(true)});
        assertEquals(200, inbox.await(4122).arg1);
        assertTrue(service.isAdminOrIsPrivacyOnlyOneNemo());
        // After the resync both members are stored with their users, so getUser is non-null in the
        // loop below.
        resync(7601, 1);
        List<Long> users = new ArrayList<Long>();
        for (UserNemoCircle member : service.queryNemoCircleById(7602).getUsers()) {
            users.add(member.getUser().getId());
        }
        assertTrue(users.contains(7603L) && users.contains(7604L));
        // Only 7604's privacy is turned off.
        service.requestOptPrivacy(7602, "user", 7604, new CommunityRules[] {privacy(false)});
        assertEquals(200, inbox.await(4124).arg1);
        for (UserNemoCircle member : service.queryNemoCircleById(7602).getUsers()) {
            // Each member's privacy must be true exactly when it is not 7604, so 7603 keeps true
            // and 7604 has false.
            assertEquals(member.getUser().getId() != 7604, member.getPrivacy());
        }
    }

    @Test
    public void newNamesAndConfigAreKept() throws Exception {
        loginAndConnect(7461);
        boundNemo("7469", 7462, "Hall", 7461);
        boundNemo("7468", 7463, "Barn", 7461);
        resync(7461, 2);
        // Renames circle 7462 as "Den", which the resync must keep as the circle nemo's display
        // name.
        service.updateNemoCircle(7462, "Den");
        assertEquals(200, inbox.await(4121).arg1);
        // Renames the other nemo, 7463, by device id.
        service.updateNemoName("Loft", 7463);
        assertEquals(200, inbox.await(4105).arg1);
        Config config = new Config();
        config.setId(7463);
        config.setReceiveCallNemoNotification("false");
        service.updateUserDeviceConfig(config);
        assertEquals(200, inbox.await(4106).arg1);
        // Reloading both circles from the cloud shows that the name, the rename and the config all
        // survived the sync.
        resync(7461, 2);
        assertEquals("Den", service.queryNemoCircleById(7462).getNemo().getDisplayName());
        assertEquals("Loft", service.getDeviceById(7463).getDisplayName());
        assertEquals("false", service.getDeviceById(7463).getConfig().getReceiveCallNemoNotification());
    }

    @Test
    public void leftCircleIsNoLongerListed() throws Exception {
        loginAndConnect(7471);
        // Nemo 7479 is bound to user 7473; the login user only joins it as a member below.
        boundNemo("7479", 7472, "Hall", 7473);
        TestEnv.cloud().addCircleMember("7479", 7471);
        boundNemo("7478", 7474, "Barn", 7471);
        // Before leaving, two circles sync: the joined one and the user's own.
        resync(7471, 2);
        service.exitCircle(7472);
        assertEquals(200, inbox.await(4108).arg1);
        // After leaving, only the user's own circle syncs, so the count drops to 1.
        resync(7471, 1);
        assertNull(service.getDeviceById(7472));
        assertNull(service.queryNemoCircleById(7472));
    }

    @Test
    public void queryUnknownNemoNumberFails() throws Exception {
        loginAs(7411);
        // Number 7419 was never seeded, so the lookup fails with 404.
        service.queryNemoByNumber("7419", false);
        assertEquals(404, inbox.await(4112).arg1);
    }

    // ---- notifications

    static String friendRemoved(String friendId) {
        // Builds a one-event push with timestamp 5 whose content is itself a JSON string, so its
        // quotes are escaped; friendRemoved("7502") gives content {"friendid":"7502"}.
        return "{\"events\":[{\"type\":\"FRIEND_REMOVED\",\"timestamp\":5,\"content\":\"{\\\"friendid\\\":\\\"" + friendId + "\\\"}\"}]}";
    }

    /**
     * Waits until the cloud reports a connection for this user, so that the test's pushes are sent
     * after the connection is up.
     */
    void loginAndConnect(final long id) throws Exception {
        loginAs(id);
        TestEnv.waitFor("push connected", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return TestEnv.cloud().isConnected(id);
            }
        });
    }

    @Test
    public void pushedFriendRemovalRefreshesTheClient() throws Exception {
        loginAndConnect(7501);
        TestEnv.cloud().push(7501, 3, friendRemoved("7502"));
        // The removal is reported with 4103 and status 200, and 4004 follows.
        assertEquals(200, inbox.await(4103).arg1);
        inbox.await(4004);
    }

    /** A notification is new until read and kept until deleted; a pushed one's timestamp is the next registration's floor. */
    @Test
    public void notificationsAreKeptReadAndDeleted() throws Exception {
        loginAndConnect(7521);
        // The notification is parsed with Gson from a minimal JSON that carries only its id "n1"
        // and a requestee nemo id.
        service.updateNotificationToHasFinished(new Gson().fromJson("{\"id\":\"n1\",\"requesteeNemoId\":7522}", Notification.class));
        inbox.await(4004);
        assertEquals(1, service.getAllNotifications().size());
        assertEquals(1, service.getNewNotifications().size());
        // The one new notification makes the badge count 1.
        assertEquals(1, service.getDeskTopBadgeCount());
        service.updateNotifsToHasRead();
        TestEnv.waitFor("read", () -> service.getNewNotifications().isEmpty());
        // Marking notifications read removes them from the new list but keeps them in the full
        // list.
        assertEquals(1, service.getAllNotifications().size());
        service.deleteNotification("n1");
        TestEnv.waitFor("deleted", () -> service.getAllNotifications().isEmpty());
        // The pushed event has timestamp 5, which becomes the floor checked after reconnecting.
        TestEnv.cloud().push(7521, 3, friendRemoved("7522"));
        inbox.await(4103);
        // Kicking the connection makes the service register again.
        TestEnv.cloud().kick(7521, 1000);
        TestEnv.waitFor("registered again", () -> {
            // the reconnect waits 2 s on the main looper's clock
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The floor the cloud received with the new registration must equal the timestamp of
            // the last pushed event.
            return Long.valueOf(5).equals(TestEnv.cloud().floor(7521));
        });
    }

    static String event(String type, String content) {
        // Builds a one-event push with timestamp 6; only the quotes in the content are escaped, so
        // the caller passes plain JSON.
        return "{\"events\":[{\"type\":\"" + type + "\",\"timestamp\":6,\"content\":\"" + content.replace("\"", "\\\"") + "\"}]}";
    }

    /** A pushed cloud meeting room is updated by a later push; pushed nettool advice is unread until marked read. */
    @Test
    public void pushedRoomAndAdviceAreKept() throws Exception {
        loginAndConnect(7531);
        // The room is first added with id "r1"; the update below refers to the same id.
        TestEnv.cloud().push(7531, 3, event("ADD_CLOUD_CONFERENCE", "{\"id\":\"r1\",\"displayName\":\"Room\"}"));
        inbox.await(4522);
        TestEnv.cloud().push(7531, 3, event("UPDATE_CLOUD_CONFERENCE", "{\"id\":\"r1\",\"displayName\":\"Hall\"}"));
        // The update's reply carries the room with its new name, "Hall".
        assertEquals("Hall", ((CloudMeetingRoom) inbox.await(4521).obj).getDisplayName());
        // Advice for nemo 7532 is stored as unread until updateNemoNettoolAdvice2HasRead marks it
        // read.
        TestEnv.cloud().push(7531, 3, event("NEMO_NETTOOL_ADVICE", "{\"nemoId\":7532,\"adviceId\":\"a1\"}"));
        inbox.await(4502);
        assertTrue(service.hasUnreadNemoNettoolAdvice(7532));
        service.updateNemoNettoolAdvice2HasRead(7532);
        TestEnv.waitFor("advice read", () -> !service.hasUnreadNemoNettoolAdvice(7532));
    }

    @Test
    public void pushedEventTheClientCannotReadIsDropped() throws Exception {
        loginAndConnect(7511);
        // "x" is not a friend id the client can read, so no 4103 is sent, while 4004 still
        // arrives.
        TestEnv.cloud().push(7511, 3, friendRemoved("x"));
        inbox.await(4004);
        assertNone(4103);
    }

    // ---- VOD, recordings, favourites, storage

    @Test
    public void favouriteAndDeleteRecording() throws Exception {
        loginAs(7601);
        // The reply's obj is a list of ids: index 0 is the favourite's id, and index 1 is the
        // recording id 7603.
        service.requestFavorities(7602, 7603, "Clip", true);
        Message m = inbox.await(4044);
        assertEquals(200, m.arg1);
        List<Long> ids = (List<Long>) m.obj;
        assertEquals(7603L, (long) ids.get(1));
        // Deletes by the favourite id taken from the reply, together with the nemo, the recording
        // and the user.
        service.deleteRecordFile(7602, ids.get(0), 7603, 7601);
        m = inbox.await(4045);
        assertEquals(200, m.arg1);
        // The delete's reply echoes the favourite id it removed.
        assertEquals(ids.get(0), m.obj);
    }

    /**
     * The favourite that the device list sync stored is listed with its signed thumbnail, shared,
     * the nemo's cover, renamed and gone once deleted; the storage space is kept too.
     */
    @Test
    public void syncedFavouriteIsListedRenamedAndDeleted() throws Exception {
        loginAs(7621);
        TestEnv.cloud().addNemo("7629", 7622, "Hall");
        // The favourite exists in the cloud before the nemo is bound, so only the device list sync
        // can bring it to the service.
        service.requestFavorities(7622, 7623, "Clip", true);
        long favoriteId = ((List<Long>) inbox.await(4044).obj).get(0);
        service.bindDevice(7622, "sn-7622");
        // 4049 follows the sync of the favourites; 4120 follows the circle sync.
        inbox.await(4049);
        inbox.await(4120);
        String thumbnail = service.getVodFiles().get(0).getHttpThumbnail();
        // The signed thumbnail URL contains the recording id, 7623.
        assertTrue(thumbnail.contains("7623"));
        assertEquals(ShareModel.StorageType.VODFILE, service.queryNemoCircleShare(7622).get(0).getStorageType());
        // With no album image, the cover is the favourite's thumbnail.
        assertEquals(thumbnail, service.getAlbumCover(7622));
        service.updateFavoriteName(7623, "Renamed");
        assertEquals(200, inbox.await(4053).arg1);
        assertEquals("Renamed", service.getVodFileById(7623).getDisplayName());
        // The second argument is the favourite id from the earlier reply, not the recording id.
        service.deleteRecordFile(7622, favoriteId, 7623, 7621);
        assertEquals(200, inbox.await(4045).arg1);
        assertTrue(service.getVodFiles().isEmpty());
        // The space is stored only after syncStorageSpace runs.
        service.syncStorageSpace();
        TestEnv.waitFor("storage space kept", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return service.getMyStorageSpace() != null;
            }
        });
    }

    /**
     * A recording's key event, synced when the user enters a circle, is marked by its favourite,
     * played (4043) and removed with its metadata.
     */
    @Test
    public void keyEventIsFavouritedPlayedAndRemoved() throws Exception {
        loginAndConnect(7631);
        TestEnv.cloud().addNemo("7639", 7632, "Hall");
        TestEnv.cloud().bindNemo("7639", 7631);
        TestEnv.cloud().addRecording("7639", 7633);
        // The circle-entry event makes the service sync the nemo's recordings and key events, and
        // 4041 marks that sync.
        TestEnv.cloud().push(7631, 3, event("YOU_ENTER_A_CIRCLE", "{}"));
        inbox.await(4041);
        // The key event starts unfavourited.
        assertFalse(service.getKeyNemoEvents(7632).get(0).isFavority());
        service.requestFavorities(7632, 7633, "Clip", true);
        assertEquals(200, inbox.await(4044).arg1);
        // Favouriting the recording marks its key event too.
        assertTrue(service.queryKeyEventById(7633).isFavority());
        service.markEventPlayed(7633);
        TestEnv.waitFor("played", () -> {
            // 4043 waits 500 ms on the main looper's clock
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return inbox.messages.stream().anyMatch(m -> m.what == 4043);
        });
        assertTrue(service.queryKeyEventById(7633).isPlayed());
        // Removing the metadata removes the key event from the service.
        service.removeMetadata(7633);
        assertEquals(200, inbox.await(4052).arg1);
        assertNull(service.queryKeyEventById(7633));
    }

    @Test
    public void deleteRecordingNotInFavouritesFails() throws Exception {
        loginAs(7611);
        // Nothing was favourited, so favourite id 1 is unknown and the delete fails with 404.
        service.deleteRecordFile(7612, 1, 7613, 7611);
        assertEquals(404, inbox.await(4045).arg1);
    }

    // ---- albums and shares

    @Test
    public void deleteAlbumFile() throws Exception {
        loginAs(7701);
        // The reply's obj echoes the record id "rec-1".
        service.deleteAlbumFile(7702, "rec-1", 7701);
        Message m = inbox.await(4202);
        assertEquals(200, m.arg1);
        assertEquals("rec-1", m.obj);
    }

    /**
     * An uploaded image is the nemo's cover; the album sync brings it back as a shared album whose
     * signed URL downloads it, the same on every query, until the album is deleted.
     */
    @Test
    public void uploadedImageComesBackFromTheAlbumSync() throws Exception {
        loginAs(7721);
        inbox.await(4087); // the server config names the upload server
        TestEnv.cloud().addNemo("7729", 7722, "Hall");
        // The temporary image holds only three bytes, {1, 2, 3}, which the download is compared
        // against.
        File image = File.createTempFile("photo", ".png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        service.uploadOneImage(7722, image.getPath());
        assertEquals(200, inbox.await(4203).arg1);
        // The upload's reply can come before the cloud holds the image, so the test waits for the
        // album size to reach 1.
        TestEnv.waitFor("image in the nemo's album", () -> TestEnv.cloud().album(7722).size() == 1);
        // Before any album sync, the cover is the local path of the uploaded file.
        assertEquals(image.getPath(), service.getAlbumCover(7722));
        service.bindDevice(7722, "sn-7722");
        // Binding makes the service sync the nemo's album, signalled by 4200.
        inbox.await(4200);
        ShareModel album = albumShare(7722);
        String url = album.getItems().iterator().next().getUrl();
        // A second query must return the same URL, so the signed URL is stored once and not signed
        // again on each query.
        assertEquals(url, albumShare(7722).getItems().iterator().next().getUrl());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Downloading through the signed URL must return exactly the bytes that were uploaded.
        InputStream in = new URL(url).openStream();
        StreamUtil.copy(in, data);
        in.close();
        assertArrayEquals(new byte[] {1, 2, 3}, data.toByteArray());
        // The album is deleted through the share's id.
        service.deleteAlbumFile(7722, album.getId(), 7721);
        assertEquals(200, inbox.await(4202).arg1);
        assertNull(albumShare(7722));
    }

    /**
     * Returns the first share of the nemo whose storage type is ALBUM, or null when there is none.
     */
    ShareModel albumShare(long nemoId) throws Exception {
        for (ShareModel share : service.queryNemoCircleShare(nemoId)) {
            if (share.getStorageType() == ShareModel.StorageType.ALBUM) {
                return share;
            }
        }
        return null;
    }

    @Test
    public void deleteAlbumFileAfterLogoutFails() throws Exception {
        loginAs(7711);
        service.logout();
        inbox.await(4086);
        // After logout, the delete fails with 401.
        service.deleteAlbumFile(7712, "rec-1", 7711);
        assertEquals(401, inbox.await(4202).arg1);
    }

    // ---- promotions, operation activities, reports

    @Test
    public void cmrShareUrlAndAdvertUrl() throws Exception {
        loginAs(7801);
        // Room "7802" is seeded; the share URL is requested for it.
        TestEnv.cloud().addConference("7802", null);
        service.requestCmrShareUrl("7802");
        Message m = inbox.await(4611);
        assertEquals(200, m.arg1);
        // The share URL arrives in the bundle under "shareUrl" and contains the room number.
        assertTrue(m.getData().getString("shareUrl").contains("7802"));
        service.getPushAdvertUrl("ad-7803");
        // The advert URL reply carries the URL in obj, and it contains the advert id.
        assertTrue(((String) inbox.await(4222).obj).contains("ad-7803"));
    }

    static String business(int subType, String requestContent) {
        // Wraps the request content as an escaped JSON string under "requestContent", next to the
        // sub-type.
        return "{\"subType\":" + subType + ",\"content\":{\"requestContent\":\"" + requestContent.replace("\"", "\\\"") + "\"}}";
    }

    /** A pushed layer operation is kept and shown once; a pushed promotion is kept until read. */
    @Test
    public void pushedLayerAndPromotionAreKept() throws Exception {
        loginAndConnect(7821);
        // Sub-type 19 carries the layer operation; the same push is sent twice below.
        String layer = business(19, "{\"id\":\"op1\",\"type\":2,\"status\":0}");
        TestEnv.cloud().push(7821, 2, layer);
        inbox.await(4221);
        assertEquals("op1", service.queryLayerOperation().getOperationId());
        // Sending the same layer operation again must not produce a second 4221.
        TestEnv.cloud().push(7821, 2, layer);
        TestEnv.cloud().push(7821, 2, business(15, "[{\"id\":\"p1\",\"activityUrl\":\"http://p1\",\"startTime\":5}]"));
        inbox.await(4212);
        // Only one 4221 in the inbox shows the repeated layer operation was shown once.
        assertEquals(1, inbox.messages.stream().filter(m -> m.what == 4221).count());
        // The pushed promotion is stored as unread until updatePromotion2HasRead marks it read.
        assertFalse(service.getLatestPromotion().isHasRead());
        service.updatePromotion2HasRead();
        TestEnv.waitFor("promotion read", () -> service.getLatestPromotion().isHasRead());
    }

    /** A pushed promotion list that parses to nothing clears the stored promotions. */
    @Test
    public void pushedPromotionOfNothingClearsThem() throws Exception {
        loginAndConnect(7831);
        TestEnv.cloud().push(7831, 2, business(15, "[{\"id\":\"p1\",\"activityUrl\":\"http://p1\",\"startTime\":5}]"));
        inbox.await(4212);
        // The content "null" parses to no promotions, which clears the stored ones and sends 4214.
        TestEnv.cloud().push(7831, 2, business(15, "null"));
        inbox.await(4214);
        assertNull(service.getLatestPromotion());
    }

    /** A report names the screen as width*height. */
    @Test
    public void reportCarriesTheScreenResolution() throws Exception {
        // A one-element array lets the anonymous subclass hand back the text it received.
        final String[] sent = new String[1];
        // Overriding reportEvent captures the report text, so the report is built but not sent;
        // the null constructor argument is never used by the override.
        new EventReportManager(new RestApiAccessor(null) {
            @Override
            public void reportEvent(String text) {
                sent[0] = text;
            }
        }, RuntimeEnvironment.getApplication()).reportUpgradeEvent("shown", 1, 2);
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // A width of 480 and a height of 800 would have to appear as "rl":"480*800"; the sent text
        // serves as the failure message.
        assertTrue(sent[0], sent[0].contains("\"rl\":\"" + dm.widthPixels + "*" + dm.heightPixels + "\""));
    }

    @Test
    public void shareUrlOfUnknownRoomFails() throws Exception {
        loginAs(7811);
        // Room "7819" was never seeded, so the share URL request fails with 404.
        service.requestCmrShareUrl("7819");
        assertEquals(404, inbox.await(4611).arg1);
    }
}
