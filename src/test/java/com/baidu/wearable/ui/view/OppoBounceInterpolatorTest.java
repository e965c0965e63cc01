/*
 * Checks the interpolator's curve at both ends, along its rising parabola, at its dip to 0.85 and
 * on the final climb back to 1, then checks that it rises, falls and rises again in those
 * stretches.
 */
package com.baidu.wearable.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoBounceInterpolatorTest {

    @Test
    public void curveRisesToOneDipsToPointEightFiveAndEndsAtOne() {
        OppoBounceInterpolator curve = new OppoBounceInterpolator();
        assertEquals(0f, curve.getInterpolation(0f), 0f);
        assertEquals(1f, curve.getInterpolation(1f), 0f);
        // Rise: 3 (0.962555 t)^2, reaching 1 at the stage point 0.59981.
        assertEquals(3 * Math.pow(0.962555 * 0.3, 2), curve.getInterpolation(0.3f), 1e-5);
        // 0.5998 sits just before the stage point: 3 × (0.962555 × 0.5998)^2 ≈ 3 × 0.33332 ≈
        // 0.99997.
        assertEquals(1f, curve.getInterpolation(0.5998f), 1e-3);
        // Bounce: 3 (1.1226 t - 0.898993)^2 + 0.85, lowest (0.85) at t = 0.898993 / 1.1226.
        assertEquals(1f, curve.getInterpolation(0.59981f), 5e-3);
        // 0.898993 / 1.1226 ≈ 0.8008 zeroes the squared term, so only 0.85 remains.
        assertEquals(0.85f, curve.getInterpolation(0.898993f / 1.1226f), 1e-5);
        // At 0.9 the bounce gives 3 × (1.01034 − 0.898993)^2 + 0.85 ≈ 0.887.
        assertEquals(3 * Math.pow(1.1226 * 0.9 - 0.898993, 2) + 0.85, curve.getInterpolation(0.9f), 1e-5);
        assertEquals(1f, curve.getInterpolation(0.99999f), 1e-3);
        // Rising, then falling into the dip, then rising again.
        assertTrue(curve.getInterpolation(0.2f) < curve.getInterpolation(0.4f));
        assertTrue(curve.getInterpolation(0.65f) > curve.getInterpolation(0.75f));
        assertTrue(curve.getInterpolation(0.85f) < curve.getInterpolation(0.95f));
    }
}
