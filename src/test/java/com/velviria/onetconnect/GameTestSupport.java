/*
 * Static helpers for Robolectric tests of the game activities: a SecurityManager that turns
 * System.exit into an exception, the default SharedPreferences, fake main-looper time, synthetic
 * touch gestures and reflective field access. refuseExit and allowExit are meant to be paired
 * around a test class, because previous holds the manager to put back between them.
 */
package com.velviria.onetconnect;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** What the three game modes' tests share: the exit guard, touch input, looper time and fields. */
public final class GameTestSupport {
    /**
     * Whatever manager was installed when refuseExit ran, restored as is by allowExit.
     */
    private static SecurityManager previous;

    private GameTestSupport() {
    }

    /** The game activities call System.exit(0) after saving; refuse it until allowExit(). */
    public static void refuseExit() {
        previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so exit is the only call refused while the
            // tests run.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
    }

    public static void allowExit() {
        System.setSecurityManager(previous);
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static void idle(long ms) {
        // Advances the paused main looper's fake clock by ms, running each task that falls due on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 20 ms apart at the same point with no move events, a tap without any
        // movement.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the centre of board cell (x, y) in the 800 x 480 design. */
    public static void tapCell(View v, int x, int y) {
        // Cells are 50 px apart with the first centre at (50, 95); e.g. cell (4, 2) is tapped at
        // (250, 195).
        tap(v, 50 + 50 * x, 95 + 50 * y);
    }

    public static void fling(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Four MOVE events at fifths of the way, 10 ms apart, then UP at the end point; e.g. x
        // from 700 to 300 passes 620, 540, 460 and 380.
        for (int i = 1; i < 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    public static Object get(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses, and a
            // missing name fails the test as an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
