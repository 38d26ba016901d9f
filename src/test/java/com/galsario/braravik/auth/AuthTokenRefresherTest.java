package com.galsario.braravik.auth;

import static org.junit.Assert.assertEquals;

import com.galsario.braravik.OsInfoHolder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AuthTokenRefresherTest {
    // The refresh token is renewed a tenth of its life before it expires: not at once because the
    // access token has expired, and not later after the access token is refreshed.
    @Test
    public void theRefreshTokenIsRenewedByItsOwnExpiry() {
        OsInfoHolder.getInstance().setOsInfo(new OsInfoHolder.DefaultOsInfo());
        AuthTokenRefresher.TokenState tokens = new AuthTokenRefresher.TokenState("rs", 3600, "ac", 60);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        // 3600 s, less its last 360 s, less the 120 s gone
        assertEquals(3120_000, tokens.getRefreshRemainingMs());

        tokens.setAccessToken("ac2", 60);
        assertEquals(3120_000, tokens.getRefreshRemainingMs());
    }
}
