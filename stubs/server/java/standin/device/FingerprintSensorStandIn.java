/*
 * Stand-in for the device's fingerprint sensor as a crypto-bound prompt meets it (a device), used
 * as a Robolectric shadow of the framework's BiometricPrompt. Robolectric's own shadow, whose
 * calls the tests make (authenticateCurrentSessionSuccessfully: an accepted finger;
 * failCurrentSessionOnce: a rejected one), answers an accepted finger with no crypto object; a
 * device hands back the one the prompt was given, its cipher now usable. This one does that.
 */
package standin.device;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "android.hardware.biometrics.BiometricPrompt", minSdk = 30, isInAndroidSdk = false)
public class FingerprintSensorStandIn extends ShadowBiometricPrompt {

    @Override
    @Filter(order = Filter.Order.AFTER)
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                BiometricPrompt.AuthenticationCallback callback) {
        super.authenticate(crypto, cancel, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                        ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto),
                        ClassParameter.from(int.class, result.getAuthenticationType())));
            }
        });
    }
}
