/*
 * Maps animation progress t to a bounce curve made of parabolic arcs split at the entries of a
 * points array. The first arc rises from 0 to about 1, and each later arc dips below 1 and climbs
 * back to about 1, so the bounces shrink. getInterpolation asks chooseCurveType which curve to use
 * and passes t to the matching piecewise method. chooseCurveType returns the two-stage curve, so
 * that is the curve evaluated. Any t outside [0, 1), including exactly 1, yields 1.
 */
package com.baidu.wearable.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class OppoBounceInterpolator implements Interpolator {

    public enum CurType {
        TYPE_DEFAULT,
        TYPE_TWO_STAGE,
        TYPE_FOUR_STAGE,
    }

    public enum BounceState {
        STATE_NONE,
        STATE_ONE,
        STATE_TWO,
        STATE_THREE,
        STATE_FOUR
    }

    private static final String TAG = "MyBounceInterpolator";

    /**
     * Consecutive entries bound the t range of each arc, and the upper bound is exclusive, so t =
     * 1 falls through to the result 1.
     */
    private static final float[] POINTS_FOR_TWO_STAGE_CURVE = new float[] {0.0f, 0.59981f, 1.0f};
    private static final float[] POINTS_FOR_FOUR_STAGE_CURVE = new float[] {0.0f,
            0.282095f, 0.607365f, 0.837365f, 1.0f};
    private static final float[] POINTS_FOR_DEFAULT_CURVE = new float[] {0.0f, 0.314894f,
            0.6598967f, 0.85907716f, 1.0f};

    @SuppressWarnings("unused")
    public OppoBounceInterpolator() {
    }

    public OppoBounceInterpolator(@SuppressWarnings("unused") Context context,
            @SuppressWarnings("unused") AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float t) {
        // This starting value of 1 is returned if the type matches no case.
        float interpolationRet = 1;
        CurType curType = chooseCurveType();
        switch (curType) {
        case TYPE_TWO_STAGE:
            interpolationRet = getInterpolationForTwoStageCurve(t);
            break;
        case TYPE_FOUR_STAGE:
            interpolationRet = getInterpolationForFourStageCurve(t);
            break;
        case TYPE_DEFAULT:
            interpolationRet = getInterpolationForDefaultCurve(t);
            break;
        default:
            break;
        }

        return interpolationRet;
    }

    /**
     * Computes m times t squared; callers shift and scale t so each arc's lowest point sits at the
     * constant they add.
     */
    private static float bounce(float t, float m) {
        return t * t * m;
    }

    @SuppressWarnings("static-method")
    private CurType chooseCurveType() {
        return CurType.TYPE_TWO_STAGE;
    }

    // Piecewise parabolic segments between the stage points; 1 outside the range.
    private float getInterpolationForTwoStageCurve(float t) {
        float interpolationRet = 1;
        if (t >= POINTS_FOR_TWO_STAGE_CURVE[0] && t < POINTS_FOR_TWO_STAGE_CURVE[1]) {
            // Worked example: at t = 0.59981, 0.962555 * t ≈ 0.57735, which squared is ≈ 0.3333,
            // and times 3 gives ≈ 1, so the rise meets 1 at the boundary.
            interpolationRet = bounce(0.962555f * t, 3.0f);
        } else if (t >= POINTS_FOR_TWO_STAGE_CURVE[1] && t < POINTS_FOR_TWO_STAGE_CURVE[2]) {

            // The low point of 0.85 is at t ≈ 0.8008 (0.898993 / 1.1226); at t = 1 the square term
            // is 3 * 0.2236² = 0.15, so the arc ends at 1.
            interpolationRet = bounce(1.1226f * t - 0.898993f, 3.0f) + 0.85f;
        }
        return interpolationRet;
    }

    private float getInterpolationForFourStageCurve(float t) {
        float interpolationRet = 1;
        if ((t >= POINTS_FOR_FOUR_STAGE_CURVE[0]) && (t < POINTS_FOR_FOUR_STAGE_CURVE[1])) {
            // At t = 0.282095, 1.447201 * t ≈ 0.40825, and 6 times its square is ≈ 1, so the rise
            // meets 1 at the first boundary.
            interpolationRet = bounce(1.447201f * t, 6.0f);

        } else if ((t >= POINTS_FOR_FOUR_STAGE_CURVE[1]) && (t < POINTS_FOR_FOUR_STAGE_CURVE[2])) {

            // The added 0.8, 0.9 and 0.95 are the low points of the successive dips, so each
            // bounce is shallower than the last.
            interpolationRet = bounce(1.1226f * t - 0.499254f, 6.0f) + 0.8f;
        } else if ((t >= POINTS_FOR_FOUR_STAGE_CURVE[2]) && (t < POINTS_FOR_FOUR_STAGE_CURVE[3])) {

            interpolationRet = bounce(1.1226f * t - 0.810927f, 6.0f) + 0.9f;
        } else if ((t >= POINTS_FOR_FOUR_STAGE_CURVE[3]) && (t < POINTS_FOR_FOUR_STAGE_CURVE[4])) {

            interpolationRet = bounce(1.1226f * t - 1.031313f, 6.0f) + 0.95f;
        }

        return interpolationRet;
    }

    private float getInterpolationForDefaultCurve(float t) {
        float interpolationRet = 1;
        if ((t >= POINTS_FOR_DEFAULT_CURVE[0]) && (t < POINTS_FOR_DEFAULT_CURVE[1])) {
            // At t = 0.314894, 1.1226 * t ≈ 0.3535, and 8 times its square is ≈ 1, meeting the
            // first boundary.
            interpolationRet = bounce(1.1226f * t, 8.0f);
        } else if ((t >= POINTS_FOR_DEFAULT_CURVE[1]) && (t < POINTS_FOR_DEFAULT_CURVE[2])) {

            interpolationRet = bounce(1.1226f * t - 0.54719f, 8.0f) + 0.7f;
        } else if ((t >= POINTS_FOR_DEFAULT_CURVE[2]) && (t < POINTS_FOR_DEFAULT_CURVE[3])) {

            interpolationRet = bounce(1.1226f * t - 0.8526f, 8.0f) + 0.9f;
        } else if ((t >= POINTS_FOR_DEFAULT_CURVE[3]) && (t < POINTS_FOR_DEFAULT_CURVE[4])) {

            // At t = 1, 8 * 0.0791² ≈ 0.05, and adding 0.95 gives 1, so the last arc lands on 1.
            interpolationRet = bounce(1.1226f * t - 1.0435f, 8.0f) + 0.95f;
        }

        return interpolationRet;
    }
}
