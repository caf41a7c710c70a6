package com.valvirex.openapi.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The addresses Uris builds before the server config has come. */
@RunWith(RobolectricTestRunner.class)
public class UrisTest {

    @Before
    public void noServerConfig() {
        Uris.setServerConfig(null);
        Uris.setSecureKey("key-1");
    }

    /** The fallback addresses that carry the security key use HTTPS. */
    @Test
    public void fallbacksWithTheKeyUseHttps() {
        assertEquals("https", Uris.getUploadAlbumUrl(7).getScheme());
        assertEquals("https", Uris.getExpNemoUrl("1.0").getScheme());
        assertEquals("https", Uris.getIpeibanWeb("1.0").getScheme());
    }

    @Test
    public void forumDataWithoutServerConfig() {
        assertTrue(Uris.getForumData().contains("password= key-1 & referer="));
    }
}
