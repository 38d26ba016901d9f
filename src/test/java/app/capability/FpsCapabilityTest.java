package app.capability;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FpsCapabilityTest {
    @Test
    public void minTakesTheLowerFrameRateAndMaxTheHigherInEitherOrder() {
        FpsCapability fps15 = new FpsCapability(FpsCapability.INDEX_1);
        FpsCapability fps60 = new FpsCapability(FpsCapability.INDEX_3);

        assertSame(fps15, FpsCapability.min(fps15, fps60));
        assertSame(fps15, FpsCapability.min(fps60, fps15));
        assertSame(fps60, FpsCapability.max(fps15, fps60));
        assertSame(fps60, FpsCapability.max(fps60, fps15));
    }
}
