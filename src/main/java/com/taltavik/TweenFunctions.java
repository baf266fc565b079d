package com.taltavik;

/**
 * Easing between two values over a duration.
 */
public class TweenFunctions {

    public static class Cubic {
        /**
         * Cubic ease in and out from start (time 0) to end (time == duration): slow at both ends,
         * halfway at half the duration, and exactly end at the end.
         */
        public static float easeInOut(float start, float end, float time, float duration) {
            float t = time / (duration / 2f);
            float change = end - start;
            if (t < 1) return change / 2f * t * t * t + start;
            t -= 2;
            return change / 2f * t * t * t + end;
        }
    }
}
