package com.valvirex.openapi.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import api.business.LoginParams;

import com.valvirex.open.api.impl.ValvirexOpenAPIHelper;
import com.valvirex.open.api.model.OpenApiUser;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.api.IServiceAIDL;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rest.data.LoginResponse;
import rest.data.SimpleNemoInfo;
import rest.data.UserNemoCircle;
import rest.data.po.CommunityRules;
import rest.data.UserProfile;

import testsupport.TestEnv;

/** The service binder jobs J21 to J28: a bound client's request, through the business module and the cloud, to its result message. */
@RunWith(RobolectricTestRunner.class)
public class BinderJobsTest {

    IServiceAIDL service;
    final TestEnv.Inbox inbox = new TestEnv.Inbox();

    @Before
    public void bind() throws Exception {
        service = TestEnv.bindService();
        service.registerCallback(inbox.messenger);
    }

    /** A login-mode user: the cloud knows it, and the client hands its login response to the service. */
    void loginAs(final long id) throws Exception {
        TestEnv.cloud().addUser(id, "key-" + id);
        service.initLoginResponse(ValvirexOpenAPIHelper.generateLoginResponse(new User(id, "key-" + id, "U" + id, "", ""), false));
        TestEnv.waitFor("login stored", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return service.getLoginUser() != null && service.getLoginUser().getId() == id;
            }
        });
    }

    /** A guest: the cloud makes a temp user, which the SDK (bound too) logs in with its account and password. */
    OpenApiUser loginGuest() throws Exception {
        service.createTempUser("ext-1", "Guest");
        OpenApiUser u = (OpenApiUser) inbox.await(5001).obj;
        assertEquals(200, inbox.await(4080).arg1);
        return u;
    }

    static LoginParams params(String account, String password) {
        return new LoginParams(account, password, 0, 1, "cpu", "sn-1", LoginParams.SOFT_DEVICE);
    }

    void assertNone(int what) {
        for (Message m : inbox.messages) {
            assertFalse("unexpected " + what, m.what == what);
        }
    }

    // ---- J21 session

    @Test
    public void logoutAndLogin() throws Exception {
        OpenApiUser u = loginGuest();
        service.logout();
        inbox.await(4086);
        assertNull(service.getLoginResponse());
        inbox.messages.clear();
        service.login(params(u.getUserName(), u.getPassword()));
        Message m = inbox.await(4080);
        assertEquals(200, m.arg1);
        assertEquals(((LoginResponse) m.obj).getUserProfile().getId(), service.getLoginUser().getId());
        assertEquals(u.getUserName(), service.getLoginResponse().getIndentity());
        TestEnv.waitFor("user config synced", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return service.getUserConfig() != null;
            }
        });
    }

    @Test
    public void loginWithAnUnknownAccountFails() throws Exception {
        service.login(params("nobody", "secret"));
        assertEquals(401, inbox.await(4080).arg1);
        assertNull(service.getLoginResponse());
    }

    /** A user config sync hands the config's six audio settings (the cloud sends none: all empty) to the audio module. */
    @Test
    public void userConfigSyncReachesTheAudioModule() throws Exception {
        final List<String> audioLog = new CopyOnWriteArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord r) { audioLog.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("AudioModule").addHandler(handler);
        loginAs(9321);
        service.syncUserConfig();
        TestEnv.waitFor("audio settings read", new Callable<Boolean>() {
            public Boolean call() {
                return audioLog.contains("Audio Configs: embedAEC=, audioSource=, streamType=, captureSampleRate=, renderSampleRate=, outDRCGain=");
            }
        });
        Logger.getLogger("AudioModule").removeHandler(handler);
    }

    // ---- J22 account management

    @Test
    public void updateDisplayName() throws Exception {
        loginAs(7201);
        service.updateDisplayName("Ann B");
        assertEquals(200, inbox.await(4067).arg1);
        assertEquals("Ann B", service.getLoginUser().getDisplayName());
        service.queryUser("7201");
        assertEquals("Ann B", ((UserProfile) inbox.await(4064).obj).getDisplayName());
    }

    @Test
    public void changePasswordWithAWrongOldPasswordFails() throws Exception {
        loginGuest();
        service.changePassword("wrong", "new-pwd");
        assertEquals(403, inbox.await(4083).arg1);
    }

    // ---- J23 contacts and friends

    @Test
    public void queryUser() throws Exception {
        loginAs(7301);
        TestEnv.cloud().addUser(7302, "key-7302");
        service.queryUser("7302");
        Message m = inbox.await(4064);
        assertEquals(200, m.arg1);
        assertEquals(7302, ((UserProfile) m.obj).getId());
    }

    @Test
    public void queryUnknownUserFails() throws Exception {
        loginAs(7311);
        service.queryUser("7399");
        assertEquals(404, inbox.await(4064).arg1);
    }

    // ---- J24 devices and nemo circles

    @Test
    public void bindLookUpAndUnbindDevice() throws Exception {
        loginAs(7401);
        TestEnv.cloud().addNemo("7409", 7402, "Hall");
        service.bindDevice(7402, "sn-7402");
        assertEquals(200, inbox.await(4101).arg1);
        inbox.await(4100);
        assertEquals("Hall", service.getDeviceById(7402).getDisplayName());
        service.queryNemoByNumber("7409", false);
        assertEquals("7401", ((SimpleNemoInfo) inbox.await(4112).obj).getAdmin());
        service.unBindDevice(7402);
        assertEquals(200, inbox.await(4102).arg1);
        assertNull(service.getDeviceById(7402));
    }

    @Test
    public void changeCircleMemberPrivacy() throws Exception {
        loginAs(7421);
        TestEnv.cloud().addNemo("7429", 7422, "Hall");
        TestEnv.cloud().addUser(7423, "key-7423");
        TestEnv.cloud().addCircleMember("7429", 7423);
        service.bindDevice(7422, "sn-7422");
        inbox.await(4120);
        CommunityRules privacy = new CommunityRules();
        privacy.setAuthName("privacy");
        privacy.setAuthValue(false);
        service.requestOptPrivacy(7422, "user", 7423, new CommunityRules[] {privacy});
        assertEquals(200, inbox.await(4124).arg1);
        UserNemoCircle member = service.queryNemoCircle().get(0).getUsers().iterator().next();
        assertEquals(7423, member.getUser().getId());
        assertFalse(member.getPrivacy());
    }

    @Test
    public void queryUnknownNemoNumberFails() throws Exception {
        loginAs(7411);
        service.queryNemoByNumber("7419", false);
        assertEquals(404, inbox.await(4112).arg1);
    }

    // ---- J25 notifications

    static String friendRemoved(String friendId) {
        return "{\"events\":[{\"type\":\"FRIEND_REMOVED\",\"timestamp\":5,\"content\":\"{\\\"friendid\\\":\\\"" + friendId + "\\\"}\"}]}";
    }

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
        assertEquals(200, inbox.await(4103).arg1);
        inbox.await(4004);
    }

    @Test
    public void pushedEventTheClientCannotReadIsDropped() throws Exception {
        loginAndConnect(7511);
        TestEnv.cloud().push(7511, 3, friendRemoved("x"));
        inbox.await(4004);
        assertNone(4103);
    }

    // ---- J26 VOD, recordings, favourites, storage

    @Test
    public void favouriteAndDeleteRecording() throws Exception {
        loginAs(7601);
        service.requestFavorities(7602, 7603, "Clip", true);
        Message m = inbox.await(4044);
        assertEquals(200, m.arg1);
        List<Long> ids = (List<Long>) m.obj;
        assertEquals(7603L, (long) ids.get(1));
        service.deleteRecordFile(7602, ids.get(0), 7603, 7601);
        m = inbox.await(4045);
        assertEquals(200, m.arg1);
        assertEquals(ids.get(0), m.obj);
    }

    /** The favourite's nemo comes from the file the device list sync stored; the storage space is kept too. */
    @Test
    public void renameFavouriteAndSyncStorageSpace() throws Exception {
        loginAs(7621);
        TestEnv.cloud().addNemo("7629", 7622, "Hall");
        service.requestFavorities(7622, 7623, "Clip", true);
        assertEquals(200, inbox.await(4044).arg1);
        service.bindDevice(7622, "sn-7622");
        inbox.await(4049);
        service.updateFavoriteName(7623, "Renamed");
        assertEquals(200, inbox.await(4053).arg1);
        assertEquals("Renamed", service.getVodFileById(7623).getDisplayName());
        service.syncStorageSpace();
        TestEnv.waitFor("storage space kept", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return service.getMyStorageSpace() != null;
            }
        });
    }

    @Test
    public void deleteRecordingNotInFavouritesFails() throws Exception {
        loginAs(7611);
        service.deleteRecordFile(7612, 1, 7613, 7611);
        assertEquals(404, inbox.await(4045).arg1);
    }

    // ---- J27 albums and shares

    @Test
    public void deleteAlbumFile() throws Exception {
        loginAs(7701);
        service.deleteAlbumFile(7702, "rec-1", 7701);
        Message m = inbox.await(4202);
        assertEquals(200, m.arg1);
        assertEquals("rec-1", m.obj);
    }

    @Test
    public void uploadImageToAlbum() throws Exception {
        loginAs(7721);
        File image = File.createTempFile("photo", ".png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        service.uploadOneImage(7722, image.getPath());
        assertEquals(200, inbox.await(4203).arg1);
        TestEnv.waitFor("image in the nemo's album", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return TestEnv.cloud().album(7722).size() == 1;
            }
        });
    }

    @Test
    public void deleteAlbumFileAfterLogoutFails() throws Exception {
        loginAs(7711);
        service.logout();
        inbox.await(4086);
        service.deleteAlbumFile(7712, "rec-1", 7711);
        assertEquals(401, inbox.await(4202).arg1);
    }

    // ---- J28 promotions, operation activities, reports

    @Test
    public void cmrShareUrlAndAdvertUrl() throws Exception {
        loginAs(7801);
        TestEnv.cloud().addConference("7802", null);
        service.requestCmrShareUrl("7802");
        Message m = inbox.await(4611);
        assertEquals(200, m.arg1);
        assertTrue(m.getData().getString("shareUrl").contains("7802"));
        service.getPushAdvertUrl("ad-7803");
        assertTrue(((String) inbox.await(4222).obj).contains("ad-7803"));
    }

    @Test
    public void shareUrlOfUnknownRoomFails() throws Exception {
        loginAs(7811);
        service.requestCmrShareUrl("7819");
        assertEquals(404, inbox.await(4611).arg1);
    }
}
