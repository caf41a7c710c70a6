/*
 * Builds a login response from a host user with ValvirexOpenAPIHelper, writes it into a Parcel and
 * reads it back as the AIDL transport would, then checks that the security key, server URL,
 * profile fields and device key all come through.
 */
package rest.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.valvirex.open.api.impl.ValvirexOpenAPIHelper;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.types.Uris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login response the SDK builds for a host's user crosses the service's AIDL whole. */
@RunWith(RobolectricTestRunner.class)
public class LoginResponseTest {

    @Test
    public void generatedLoginResponseSurvivesAParcel() {
        LoginResponse sent = ValvirexOpenAPIHelper.generateLoginResponse(new User(3401, "key-3401", "Ann", "135", "pic/1"), false);
        Parcel p = Parcel.obtain();
        p.writeParcelable(sent, 0);
        // Rewinds the parcel so reading starts at the parcelable just written; without it the read
        // would begin past the data.
        p.setDataPosition(0);
        LoginResponse got = p.readParcelable(LoginResponse.class.getClassLoader());
        p.recycle();
        UserProfile u = got.getUserProfile();
        assertEquals("key-3401 " + Uris.getServerAddress(), got.getSecurityKey() + " " + got.getServerUrl());
        assertEquals("3401 Ann 135 pic/1", u.getId() + " " + u.getDisplayName() + " " + u.getCellPhone() + " " + u.getProfilePicture());
        assertEquals("key-3401", got.getUserDevice().getSecurityKey());
    }
}
