/*
 * Drives the game view's GLSurfaceView hooks by hand, in the order the GL thread would call them.
 * The config chooser runs against a fake EGL display, then the window surface factory, then the
 * renderer's create, change and draw callbacks, then surface and context teardown. FakeEgl reads
 * the configs and attribute values that config() stores in this test's lists and map, and it
 * records teardown in destroyed. The engine's static surface wishes on GL2JNILib steer the
 * chooser, so each test sets them before it chooses and restoreEngineSurfaceWishes puts them back
 * afterwards.
 */
package com.minelor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

import com.minelor.GameHarness;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.gl.TapGLSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Job 6: no EGL here, so the GL view's chooser, factories and renderer are called in the order
 * GLSurfaceView's thread calls them, on a fake display holding a few configs.
 */
public class GlSurfaceTest extends GameHarness {
    /**
     * Every config made by config(), in creation order, which is the order FakeEgl offers them in.
     */
    private final List<EGLConfig> configs = new ArrayList<>();
    /**
     * Attribute values for each config, indexed like KEYS. They are always eight long because
     * config() pads with zeros, so a config made with six values has no coverage buffers or
     * samples.
     */
    private final Map<EGLConfig, int[]> attribs = new HashMap<>();
    /**
     * What the fake EGL was asked to destroy, in call order: "surface" for the fake window, "?"
     * for any other surface, and "context" for any context.
     */
    private final List<String> destroyed = new ArrayList<>();
    /**
     * The string returned for EGL_EXTENSIONS. The chooser test widens it midway. JUnit makes a new
     * instance for each test, so the next test starts from this value again.
     */
    private String extensions = "EGL_KHR_image";
    /**
     * Empty anonymous handles, which are only ever compared by identity with assertSame.
     */
    private final EGLDisplay display = new EGLDisplay() { };
    private final EGLSurface window = new EGLSurface() { };

    /**
     * GL2JNILib's wishes are static, so a change made in one test would otherwise leak into later
     * tests in the same JVM. This puts back the values the other tests start from.
     */
    @After
    public void restoreEngineSurfaceWishes() {
        GL2JNILib.pixelSize = 32;
        GL2JNILib.depthBits = 16;
        GL2JNILib.stencilBits = 16;
        GL2JNILib.coverageSamples = 0;
    }

    /** Red, green, blue, alpha, depth, stencil, then optional coverage buffers and samples. */
    private EGLConfig config(int... values) {
        // A fresh anonymous instance on every call, so two configs with equal values are still
        // distinct by identity.
        EGLConfig config = new EGLConfig() { };
        configs.add(config);
        // copyOf pads with zeros up to eight values or cuts extra ones, which keeps the array
        // aligned with KEYS.
        attribs.put(config, Arrays.copyOf(values, 8));
        return config;
    }

    /**
     * Attribute keys in the order config() takes its values. The last two line up with the
     * coverage buffers and samples named in config()'s comment.
     */
    private static final int[] KEYS = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
            EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE, 0x30E0, 0x30E1};

    /**
     * Offers every config it holds, whatever the spec. (Not a Proxy: that would start EGL10, whose
     * constants need the platform's native EGL.)
     */
    private class FakeEgl implements EGL10 {
        @Override public String eglQueryString(EGLDisplay d, int name) { return name == EGL_EXTENSIONS ? extensions : "fake"; }
        @Override public int eglGetError() { return EGL_SUCCESS; }
        /**
         * Ignores spec and size. When out is null only the count is filled in, so a caller can
         * size its array first and then ask again to receive the configs.
         */
        @Override public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] count) {
            for (int i = 0; out != null && i < out.length; i++) {
                out[i] = configs.get(i);
            }
            // Always reports the full count, however many slots out had.
            count[0] = configs.size();
            return true;
        }
        @Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
            // Looks the attribute up in KEYS. A hit returns that config's slot,
            // EGL_RENDERABLE_TYPE gets a fixed 4, and any other attribute reads as 0.
            int i = 0;
            while (i < KEYS.length && KEYS[i] != attribute) {
                i++;
            }
            value[0] = i < KEYS.length ? attribs.get(c)[i] : attribute == EGL_RENDERABLE_TYPE ? 4 : 0;
            return true;
        }
        @Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return window; }
        /**
         * Records "surface" only when handed the fake window, so the destroyed list shows which
         * surface the view passed through.
         */
        @Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return destroyed.add(s == window ? "surface" : "?"); }
        @Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return destroyed.add("context"); }
        // Not used by the view's chooser and factories.
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int w) { return null; }
        public EGLDisplay eglGetDisplay(Object d) { return null; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }

    /**
     * Reads a private field of the game's GL view by reflection. The result is cast unchecked to
     * whatever type the caller names, so a wrong type fails with a ClassCastException where the
     * value is used.
     */
    private <T> T part(String name) {
        return ReflectionHelpers.getField(game.glView, name);
    }

    @Test
    public void surfaceLifeReachesTheEngineAndCapturesOneFrame() throws Exception {
        // Running the GL thread's pending work first and then clearing the log keeps the expected
        // list below to the calls this test drives by hand.
        drainGlThread();
        clearEngineLog();
        // With a stencil wish of 8 and the default 32-bit pixel wish, the 565 config loses to
        // rgba, as the assertion below expects.
        GL2JNILib.stencilBits = 8;
        config(5, 6, 5, 0, 16, 8);
        EGLConfig rgba = config(8, 8, 8, 8, 24, 8);
        EGL10 egl = new FakeEgl();
        // GL hands rows over bottom first, as RGBA bytes: red below, blue above.
        final List<String> reads = new ArrayList<>();
        // Every GL10 call lands in this handler, which treats it as glReadPixels, whose seventh
        // argument is the pixel buffer. The reads list shows it was the only call made, and the
        // first int put here is the bottom row.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, method, args) -> {
            reads.add(method.getName());
            ((IntBuffer) args[6]).put(new int[] {0xff0000ff, 0xffff0000});
            return null;
        });

        // Asks the view's own chooser, reached by reflection, just as the GL thread would.
        EGLConfig chosen = this.<GLSurfaceView.EGLConfigChooser>part("mEGLConfigChooser").chooseConfig(egl, display);
        assertSame(rgba, chosen);
        // EGL10's constants start the platform's EGL, which has no native side here, so the
        // context factory cannot make a context: the slots it fills are set instead.
        ReflectionHelpers.setField(TapGLSurfaceView.class, game.glView, "eglContexts", new EGLContext[1]);
        ReflectionHelpers.setField(TapGLSurfaceView.class, game.glView, "eglSurfaces", new EGLSurface[1]);
        GLSurfaceView.EGLWindowSurfaceFactory surfaces = part("mEGLWindowSurfaceFactory");
        // The factory must hand back the fake EGL's window surface unchanged.
        assertSame(window, surfaces.createWindowSurface(egl, display, chosen, new Object()));
        GLSurfaceView.Renderer renderer = part("mRenderer");
        renderer.onSurfaceCreated(gl, chosen);
        // A 1-wide, 2-tall surface, so the two ints written by the fake glReadPixels fill the
        // whole frame.
        renderer.onSurfaceChanged(gl, 1, 2);
        AtomicReference<Bitmap> shot = new AtomicReference<>();
        // Registered before the first draw. Two draws below produce a single read, so only the
        // first draw after this call captures pixels.
        game.glView.captureNextFrame(shot::set);
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        // Teardown follows GLSurfaceView's order, surface before context. The context factory gets
        // null because no context was made.
        surfaces.destroySurface(egl, display, window);
        this.<GLSurfaceView.EGLContextFactory>part("mEGLContextFactory").destroyContext(egl, display, null);

        // onSurfaceCreated reports the state up, onSurfaceChanged passes the size, each draw steps
        // once, and destroying the context reports the state down.
        assertEquals(Arrays.asList("GL2JNILib.stateChanged(true)", "GL2JNILib.resize(1, 2)", "GL2JNILib.step()",
                "GL2JNILib.step()", "GL2JNILib.stateChanged(false)"), engineLog());
        assertEquals(Arrays.asList("glReadPixels"), reads);
        // The row flip traced: the first int, red per the comment above, was the bottom row, so it
        // lands at y = 1, and the second int, blue, lands at y = 0.
        assertEquals(Color.BLUE, shot.get().getPixel(0, 0));
        assertEquals(Color.RED, shot.get().getPixel(0, 1));
        assertEquals(Arrays.asList("surface", "context"), destroyed);
        assertLogged("TFF-CommonUtils", "GL context destroyed");
    }

    @Test
    public void chooserMatchesTheEngineColourDepthAndCoverage() {
        // One chooser serves the whole test. Each call gets a fresh FakeEgl but the same growing
        // configs list, so later calls also see the earlier configs.
        GLSurfaceView.EGLConfigChooser chooser = part("mEGLConfigChooser");
        GL2JNILib.stencilBits = 8;
        // Its depth of 8 is under the default depth wish of 16, so it never wins.
        config(8, 8, 8, 8, 8, 8); // too shallow a depth buffer
        EGLConfig rgb565 = config(5, 6, 5, 0, 16, 8);
        EGLConfig rgb888 = config(8, 8, 8, 0, 16, 8);
        EGLConfig rgba = config(8, 8, 8, 8, 24, 8);
        // Paired by index with expected: 32 bits per pixel picks the 8888 config with alpha, 24
        // the 888 one without alpha, and 16 the 565 one.
        int[] sizes = {32, 24, 16};
        EGLConfig[] expected = {rgba, rgb888, rgb565};
        for (int i = 0; i < sizes.length; i++) {
            GL2JNILib.pixelSize = sizes[i];
            assertSame("pixel size " + sizes[i], expected[i], chooser.chooseConfig(new FakeEgl(), display));
        }

        // With coverage sampling, the nearest non-zero sample count wins.
        extensions = "EGL_KHR_image EGL_NV_coverage_sample";
        GL2JNILib.pixelSize = 32;
        GL2JNILib.coverageSamples = 4;
        config(8, 8, 8, 8, 24, 8, 1, 8);
        EGLConfig twoSamples = config(8, 8, 8, 8, 24, 8, 1, 2);
        // The wish is 4 samples. The 8-sample config is 4 away and the 2-sample one is 2 away, so
        // the 2-sample config wins although it has fewer samples.
        assertSame(twoSamples, chooser.chooseConfig(new FakeEgl(), display));

        // No config offers 32 depth bits, since 24 is the deepest, so the chooser must answer
        // null.
        GL2JNILib.depthBits = 32;
        assertNull(chooser.chooseConfig(new FakeEgl(), display));
    }
}
