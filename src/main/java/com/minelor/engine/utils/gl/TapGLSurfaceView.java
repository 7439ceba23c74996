/*
 * Hosts a native OpenGL ES 2.0 renderer in an Android view and connects it to EGL, the native
 * library and touch input. The constructor installs a context factory, a window surface factory, a
 * config chooser and a renderer. The chooser reads the wanted pixel format from GL2JNILib fields
 * and picks a matching config. The context factory records the display, EGL instance, context and
 * surface in fields that the surface factory updates and destroyContext clears. The renderer
 * forwards frames, resizes and state changes to GL2JNILib and can capture one frame for a
 * callback, while touches are shifted by the size change and queued on the GL thread.
 */
package com.minelor.engine.utils.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class TapGLSurfaceView extends GLSurfaceView
{
    /**
     * Tag used by every log call in this class, including the nested factories and chooser.
     */
    private static String logTag = "TFF-GL2JNIView";

    /**
     * Both keys are queried per config in selectBestConfig, only when the extension check found
     * coverage support; the two results are multiplied into a total sample count.
     */
    private static int coverageBuffersKey = 0x30E0;
    private static int coverageSamplesKey = 0x30E1;
    /**
     * The key and value pair is placed before EGL_NONE in nonlinearConfigAttribs, so it is the
     * only difference between the nonlinear and default attribute lists.
     */
    private static int colorSpaceKey = 0x30E2;
    private static int colorSpaceLinearValue = 0x30E3;
    /**
     * Used as the EGL_RENDERABLE_TYPE value in both attribute lists of ConfigChooser;
     * contextClientVersionKey is paired with 2 when the context is created.
     */
    private static int es2RenderableBit = EGL14.EGL_OPENGL_ES2_BIT;
    private static int contextClientVersionKey = EGL14.EGL_CONTEXT_CLIENT_VERSION;
    private static int[] surfaceAttribs = new int[] {
        EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE
        };

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     * Counts EGL errors reported in a row. Some eglGetError() implementations never
     * return EGL_SUCCESS; after 100 errors the check gives up and reports success.
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    private static int eglErrorCount = 0;
    /**
     * Size from the first surfaceChanged with a non-zero value; 0 means not recorded yet, and each
     * dimension is recorded separately.
     */
    private int viewWidthOriginal;
    private int viewHeightOriginal;

    /**
     * Updated on every surfaceChanged, so the width and height change getters always compare
     * against the latest size.
     */
    private int currentWidth;
    private int currentHeight;

    /**
     * Filled in by ContextFactory.createContext and set back to null by destroyContext; eglSurface
     * is written by WindowSurfaceFactory.
     */
    private EGL10 eglInstance = null;
    private EGLDisplay eglDisplay = null;
    private EGLSurface eglSurface = null;
    /**
     * Each array gets one entry in createContext: index 0 is the main context and its window
     * surface.
     */
    private EGLContext[] eglContexts = null;
    private EGLSurface[] eglSurfaces = null;

    /**
     * Set by captureNextFrame and read, then reset, by Renderer.captureFrame after the next frame
     * is drawn.
     */
    private boolean captureRequested = false;
    private BitmapCallback bitmapCallback = null;

    /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = 
     * Constructor
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -= = = = = = =*/
    public TapGLSurfaceView(Context context, boolean translucent) 
    {
        super(context);

        // Asks GLSurfaceView to keep the EGL context across pause where the device allows it, so
        // destroyContext and its native notification run less often.
        setPreserveEGLContextOnPause(true);

        // Must run in the constructor: GLSurfaceView accepts the factory and chooser setters only
        // before setRenderer, which starts the GL thread.
        configureSurface(translucent);
    }

    /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = 
     * Installs the EGL factories, config chooser and renderer
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -= = = = = = */
    private void configureSurface(boolean translucent)
    {
        if (translucent)
        {
            // The holder format has to be set before the surface exists, so a translucent window
            // is requested before the renderer starts.
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // The three setters come before setRenderer; called after it, GLSurfaceView throws
        // IllegalStateException.
        setEGLContextFactory(new ContextFactory());
        setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
        setEGLConfigChooser(new ConfigChooser());
        setRenderer(new Renderer());
    }

    /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = 
     * Difference between the original and the current view size, used to offset touch
     * coordinates.
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -= = = = = = */
    public int getWidthChange()
    {
        // Example: original width 1080 and current 1000 give 80, so a touch at x 500 reaches the
        // native side as 580, in the original coordinate space.
        return this.viewWidthOriginal - this.currentWidth;
    }
    public int getWidthOriginal()
    {
        return this.viewWidthOriginal;
    }
    public int getHeightOriginal()
    {
        return this.viewHeightOriginal;
    }
    public int getHeightChange()
    {
        // Example: the height shrinks from 1920 to 1200, so the change is 720 and a touch at y
        // 1000 is sent as 1720.
        return this.viewHeightOriginal - this.currentHeight;
    }

    /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = 
     * Only passes the size on while the original size is still being recorded; later
     * changes are only tracked as offsets.
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -= = = = = = */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        boolean doCall = false;
        DebugUtil.LogDebug(logTag, String.format("surfaceChanged: format: %d, w: %d, h: %d", 
                format, w, h));

        // Current size is stored first, even when the call is not forwarded, so touch offsets
        // follow every resize.
        this.currentHeight = h;
        this.currentWidth = w;

        // A first call with width 0 leaves the original width unset, so a later non-zero width is
        // still recorded and forwarded.
        if (this.viewWidthOriginal == 0)
        {
            this.viewWidthOriginal = w;
            doCall = true;
        }
        if (this.viewHeightOriginal == 0)
        {
            this.viewHeightOriginal = h;
            doCall = true;
        }
        
        if (doCall)
        {
            // Only when a dimension is newly recorded does GLSurfaceView hear of the size. Later
            // resizes never reach Renderer.onSurfaceChanged, so the native side keeps the original
            // size and touches are offset to match.
            super.surfaceChanged(holder, format, w, h);
        }
    }

    /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = 
     * Touch events
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -= = = = = = */
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        int touchAction = evt.getAction();
        // The low byte holds the action code, such as ACTION_POINTER_DOWN; the pointer index sits
        // in the byte above it.
        int actionCode = touchAction & MotionEvent.ACTION_MASK;
        
        int touchesCount = evt.getPointerCount();
        // Example: getAction() 0x0105 masked with 0xff00 gives 0x0100, and shifting right by 8
        // gives pointer index 1; the action code is 5, ACTION_POINTER_DOWN.
        int touchIndex = (MotionEvent.ACTION_POINTER_INDEX_MASK & touchAction) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        evt.getEventTime();
        
        // A move event carries every active pointer, so each one is forwarded. A cancel releases
        // every pointer (mode 0). Other actions report only the pointer at touchIndex.
        if (touchAction == MotionEvent.ACTION_MOVE || touchAction == MotionEvent.ACTION_CANCEL)
        {
            // For a move, the mode sent is the ACTION_MOVE constant itself, while down and up use
            // 1 and 0.
            final int touchMode = touchAction == MotionEvent.ACTION_MOVE ? MotionEvent.ACTION_MOVE : 0;
            for (int i = 0; i < touchesCount; i++)
            {
                // Coordinates are truncated to int, then shifted by the size change so they stay
                // in the original view space.
                final int touchX = (int) evt.getX(i) + this.getWidthChange();
                final int touchY = (int) evt.getY(i) + this.getHeightChange();
                // Android pointer ids start at 0; adding 1 makes the ids sent to the native side
                // start at 1.
                final int id = evt.getPointerId(i) + 1;

                // Values are copied into final locals so the Runnable can use them after this
                // event returns; the native call then runs on the GL thread.
                CommonUtils.queueOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                        GL2JNILib.touchEvent(touchMode, id, touchX, touchY);
                    }
                });
            }
        }
        else
        {
            final int touchMode;
            // ACTION_DOWN is compared with the full action value, since a first pointer always has
            // index 0 and the value needs no masking.
            if (touchAction == MotionEvent.ACTION_DOWN) {
                touchMode = 1;
            } else if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
                touchMode = 1;
            } else if (actionCode == MotionEvent.ACTION_POINTER_UP) {
                touchMode = 0;
            } else if (actionCode == MotionEvent.ACTION_UP) {
                touchMode = 0;
            } else {
                // Other actions, such as outside or hover, are consumed without being forwarded.
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            }
            // For ACTION_DOWN and ACTION_UP the index bits are 0, so the first pointer is read.
            final int touchX = (int) evt.getX(touchIndex) + this.getWidthChange();
            final int touchY = (int) evt.getY(touchIndex) + this.getHeightChange();
            final int id = evt.getPointerId(touchIndex) + 1;

            CommonUtils.queueOnGlThread(new Runnable() {
                @Override
                public void run() {
                    GL2JNILib.touchEvent(touchMode, id, touchX, touchY);
                }
            });
        }
        // Every event is consumed, so this view keeps getting the whole gesture.
        return true;
    }

    /* .................................................................................................
     * CONTEXT FACTORY
     * .................................................................................................*/
    private class ContextFactory implements EGLContextFactory {
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) 
        {
            Log.w(logTag, "creating OpenGL ES 2.0 context(s)");
            // Reading errors before the call clears older ones, so the check after
            // eglCreateContext only reflects that call.
            checkEglError("Before eglCreateContext", egl);

            // The attribute list asks for client version 2, which is an OpenGL ES 2.0 context.
            int[] attrib_list = { 
                contextClientVersionKey, 2, 
                EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);

            /* - - - - - - - - - - - - - - - - - - - - - - - - - - -
             * Store display and EGL instance
             * - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
            eglDisplay = display;
            // eglInstance and eglDisplay are used below to release the context and later by
            // destroyContext.
            eglInstance = egl;

            // If the call failed or returned null, none of the arrays are built and the context is
            // returned as it is.
            if (checkEglError("After eglCreateContext", egl) && (context != null)) 
            {
                /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
                 * Context and surface lists; index 0 holds the main context
                 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
                eglContexts = new EGLContext[1];
                eglSurfaces = new EGLSurface[1];

                eglContexts[0] = context;
                // eglSurface holds the last window surface made, if any; createWindowSurface
                // writes index 0 later once the array exists.
                eglSurfaces[0] = eglSurface;

                /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
                 * Copy the attributes of the main config into the zero entries of the spec
                 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
                int[] configClone = new int[1];
                // Every 0 value is a slot to fill from the main config. The final surface type
                // pair asks for configs that also support pbuffers.
                int[] single_configSpec = new int[] 
                {
                    EGL10.EGL_ALPHA_SIZE, 0,
                    EGL10.EGL_RED_SIZE, 0,
                    EGL10.EGL_GREEN_SIZE, 0, 
                    EGL10.EGL_BLUE_SIZE, 0, 
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_RENDERABLE_TYPE, 0,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE,
                };

                // Each pass fills the value at an odd index with the main config's attribute for
                // the key just before it. Values at indices 1 to 13 start at 0, so the loop runs 7
                // times and stops at index 15, whose value is the non-zero pbuffer bit.
                int scannedPos = 1;
                while (single_configSpec[scannedPos] == 0)
                {
                    egl.eglGetConfigAttrib(display, config, single_configSpec[scannedPos-1], configClone);
                    single_configSpec[scannedPos] = configClone[0];
                    scannedPos += 2;
                }
                // With a null config array, eglChooseConfig only writes the number of matches into
                // configClone[0].
                egl.eglChooseConfig(display, single_configSpec, null, 0, configClone);

                /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
                 *  Find a config matching the attributes of the main config
                 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
                EGLConfig resultConfig = null;
                // The listing below runs only if the count query raised no error and found at
                // least one config.
                if ((checkEglError("After count config for extra", egl)) && (configClone[0] > 0)) {

                    EGLConfig[] single_configs = new EGLConfig[configClone[0]];
                    egl.eglChooseConfig(display, single_configSpec, single_configs, single_configs.length, configClone);
                    if (!checkEglError("After choose config for extra", egl)) {
                        throw new RuntimeException("something is terribly wrong");
                    }
                    // The second call must return as many configs as the count query did, or the
                    // state is treated as broken.
                    if (configClone[0] != single_configs.length) {
                        throw new RuntimeException("something is terribly wrong");
                    }
                    // With scannedPos at 15, numAttributes is 13. The inner loop compares the six
                    // size attributes at indices 1 to 11 exactly.
                    int numAttributes = scannedPos - 2;
                    for (int i = 0; i < single_configs.length; i++) {
                        boolean foundConfig = true;
                        for (int j = 1; j < numAttributes; j += 2) {
                            egl.eglGetConfigAttrib(display, single_configs[i], single_configSpec[j - 1], configClone);
                            if (configClone[0] != single_configSpec[j]) {
                                foundConfig = false;
                                break;
                            }
                        }
                        if (foundConfig) {
                            // The renderable type at indices 12 and 13 is checked apart from the
                            // rest: a config passes if it shares any bit with the main config's
                            // value, not only if it is equal.
                            egl.eglGetConfigAttrib(display, single_configs[i], single_configSpec[numAttributes - 1], configClone);
                            if ((single_configSpec[numAttributes] & configClone[0]) != 0) {
                                resultConfig = single_configs[i];
                                break;
                            }
                        }
                    }
                }

                /* - - - - - - - - - - - - - - - - - - - - - - - - - - 
                 * Copy references to new arrays
                 * - - - - - - - - - - - - - - - - - - - - - - - - - -*/
                if (eglContexts.length - 1 != 0) {
                    EGLContext[] ctxTmp = new EGLContext[1];
                    EGLSurface[] srfTmp = new EGLSurface[1];
                    System.arraycopy(eglContexts, 0, ctxTmp, 0, 1);
                    System.arraycopy(eglSurfaces, 0, srfTmp, 0, 1);
                }

                /* - - - - - - - - - - - - - - - - - - - - - - - - - - 
                 * Release the current context
                 * - - - - - - - - - - - - - - - - - - - - - - - - - -*/
                eglInstance.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT);
            }
            Log.w(logTag, String.format("created 1 main OpenGL ES 2.0 context and %d extra OpenGL ES 2.0 context(s)", 0));
            // Returned whether or not the block above ran; GLSurfaceView gets the same main
            // context it asked for.
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) 
        {
            // The native side is told the state is gone before any context is destroyed.
            GL2JNILib.stateChanged(false);
            // Starting at 1 skips the main context. With the single-entry arrays built in
            // createContext, the loop body does not run.
            for (int i = 1; i < eglContexts.length; i++) {
                Log.w(logTag,
                        String.format("destroying extra OpenGL ES 2.0 context number %d / %d",
                        i, eglContexts.length - 1));
                egl.eglDestroyContext(display, eglContexts[i]);
                egl.eglDestroySurface(display, eglSurfaces[i]);
            }
            Log.w(logTag, "destroying main OpenGL ES 2.0 context");
            // The main context comes from GLSurfaceView's argument rather than the array. The
            // shared fields are cleared afterwards.
            egl.eglDestroyContext(display, context);
            eglContexts = null;
            eglSurfaces = null;
            eglDisplay = null;
            eglInstance = null;
            Log.w(logTag, "Done destroying contexts");
            
            // CommonUtils is told after every context and the shared fields are gone.
            CommonUtils.onGLContextDestroyed();
        }
    }

    /* .................................................................................................
     * CALL WHEN CREATING / RELEASING WINDOW
     * .................................................................................................*/
    private class WindowSurfaceFactory implements EGLWindowSurfaceFactory {
        @Override
        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,
                Object nativeWindow) 
        {
            // Clears any pending error so that the check after creation reports only this call.
            checkEglError("Before create window", egl);
            EGLSurface result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
            checkEglError("After create window", egl);
            /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
             * Store the new window surface
             * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
            eglSurface = result;
            // The array exists only after a successful createContext, so this null check lets a
            // surface be made before or without it.
            if (eglSurfaces != null) {
                eglSurfaces[0] = result;
            }
            return result;
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) 
        {
            // After the surface is destroyed, both the field and index 0 are cleared, so no later
            // code uses a destroyed surface.
            egl.eglDestroySurface(display, surface);
            /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
             * Forget the destroyed window surface
             * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
            eglSurface = null;
            if (eglSurfaces != null) {
                eglSurfaces[0] = null;
            }
        }
    }

    /* .................................................................................................
     * CONFIG CHOOSER
     * .................................................................................................*/
    private static class ConfigChooser implements EGLConfigChooser 
    {
        /**
         * eglChooseConfig treats these color sizes as minimums, so 4 matches 5-6-5 and 8-bit
         * configs; exact sizes are enforced later in selectBestConfig.
         */
        private static int[] nonlinearConfigAttribs = 
        {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4, 
            EGL10.EGL_BLUE_SIZE, 4, 
            EGL10.EGL_RENDERABLE_TYPE, es2RenderableBit, 
            colorSpaceKey, colorSpaceLinearValue, 
            EGL10.EGL_NONE
        };
        /**
         * Same list without the color space pair, used when nonlinear mode is off or finds no
         * config.
         */
        private static int[] defaultConfigAttribs = 
        {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4, 
            EGL10.EGL_BLUE_SIZE, 4, 
            EGL10.EGL_RENDERABLE_TYPE, es2RenderableBit, 
            EGL10.EGL_NONE
        };
        /**
         * Parallel with attribNames: both hold 35 entries, and the name at each index labels the
         * key at the same index.
         */
        private static final int[] coverageAttribKeys = new int[] 
        {
             EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_GREEN_SIZE,
             EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT,
             EGL10.EGL_CONFIG_ID, EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT,
             EGL10.EGL_MAX_PBUFFER_PIXELS, EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE,
             EGL10.EGL_NATIVE_VISUAL_ID, EGL10.EGL_NATIVE_VISUAL_TYPE,
             0x3030, // EGL_PRESERVED_RESOURCES
             EGL10.EGL_SAMPLES, EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE,
             EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_TRANSPARENT_RED_VALUE,
             EGL10.EGL_TRANSPARENT_GREEN_VALUE, EGL10.EGL_TRANSPARENT_BLUE_VALUE,
             EGL14.EGL_BIND_TO_TEXTURE_RGB,
             EGL14.EGL_BIND_TO_TEXTURE_RGBA,
             EGL14.EGL_MIN_SWAP_INTERVAL,
             EGL14.EGL_MAX_SWAP_INTERVAL,
             EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE,
             EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RENDERABLE_TYPE,
             EGL14.EGL_CONFORMANT,
             coverageBuffersKey, coverageSamplesKey
        };
        private static final String[] attribNames = new String[] 
        {
             "EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE", "EGL_GREEN_SIZE",
             "EGL_RED_SIZE", "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT",
             "EGL_CONFIG_ID", "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT",
             "EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE",
             "EGL_NATIVE_VISUAL_ID", "EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES",
             "EGL_SAMPLES", "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE",
             "EGL_TRANSPARENT_TYPE", "EGL_TRANSPARENT_RED_VALUE",
             "EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE",
             "EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA",
             "EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL", 
             "EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE",
             "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE",
             "EGL_CONFORMANT", "EGL_COVERAGE_BUFFERS_NV", "EGL_COVERAGE_SAMPLES_NV"
        };
        /**
         * Filled in at the start of chooseConfig from GL2JNILib, so selectBestConfig only sees
         * correct values when called from there.
         */
        protected int redSizeWanted;
        protected int greenSizeWanted;
        protected int blueSizeWanted;
        protected int alphaSizeWanted;
        protected int minDepthBits;
        protected int minStencilBits;
        protected int requestedSamples;

        /**
         * Shared scratch array, overwritten by every getConfigAttrib call.
         */
        private int[] tmpValue = new int[1];

        /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
         * FIND BEST CONFIG
         * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            Log.w(logTag, "EGL Vendor" + egl.eglQueryString(display, EGL10.EGL_VENDOR));
            Log.w(logTag, "EGL Version: " + egl.eglQueryString(display, EGL10.EGL_VERSION));

            boolean supportsCoverage = false;
            // The extension string is split on whitespace, and only the exact token
            // EGL_NV_coverage_sample turns on coverage matching.
            String extensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
            Log.w(logTag, "EGL Extensions:");
            StringTokenizer st = new StringTokenizer(extensions);
            while(st.hasMoreTokens())
            {
                String ext = st.nextToken();
                Log.w(logTag, "\t" + ext);
                if (ext.equals("EGL_NV_coverage_sample"))
                {
                    supportsCoverage = true;
                }
            }
            checkEglError("chooseConfig (init)", egl);

            // Example: pixelSize 24 gives 8-8-8 with no alpha and 32 gives 8-8-8-8. Any other
            // value, such as 16, gives 5-6-5 with no alpha.
            switch (GL2JNILib.pixelSize) {
                case 24:
                    Log.d(logTag, "chooseConfig: mPixelSize == 24");
                    greenSizeWanted = blueSizeWanted = redSizeWanted = 8;
                    alphaSizeWanted = 0;
                    break;
                case 32:
                    Log.d(logTag, "chooseConfig: mPixelSize == 32");
                    alphaSizeWanted = greenSizeWanted = blueSizeWanted = redSizeWanted = 8;
                    break;
                default:
                    Log.d(logTag, "chooseConfig: mPixelSize == default");
                    redSizeWanted = 5;
                    greenSizeWanted = 6;
                    blueSizeWanted = 5;
                    alphaSizeWanted = 0;
                    break;
            }
            minDepthBits = GL2JNILib.depthBits;
            minStencilBits = GL2JNILib.stencilBits;
            requestedSamples = GL2JNILib.coverageSamples;

            /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
             * Try to use the non-linear attributes
             * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
            boolean useNonlinear = (GL2JNILib.nonlinearMode == 1);
            int[] configClone = new int[1];
            // The nonlinear list is always counted first, but the count is kept only if nonlinear
            // mode is 1.
            egl.eglChooseConfig(display, nonlinearConfigAttribs, null, 0, configClone);
            Log.d(logTag, "chooseConfig: s_configAttribs_nonlinear");
            checkEglError("chooseConfig (get)", egl);
            int numConfigs = configClone[0];

            /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
             * Fall back to the default attributes
             * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
            if ((numConfigs <= 0) || (!useNonlinear)) {
                // Reached when nonlinear mode is off or matched nothing. useNonlinear is cleared
                // so the listing below uses the same list that produced this count.
                egl.eglChooseConfig(display, defaultConfigAttribs, null, 0, configClone);
                Log.d(logTag, "chooseConfig: s_configAttribs_default");
                checkEglError("chooseConfig (get)", egl);
                numConfigs = configClone[0];
                useNonlinear = false;
            }
            // Thrown when even the default list matches no config on this display.
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
             * Get all matching configs.
             * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
            EGLConfig[] configs = new EGLConfig[numConfigs];
            // The array is sized from the count of the same attribute list, so every match fits.
            if (useNonlinear) {
                egl.eglChooseConfig(display, nonlinearConfigAttribs, configs, numConfigs, configClone);
            } else {
                egl.eglChooseConfig(display, defaultConfigAttribs, configs, numConfigs, configClone);
            }
            checkEglError("chooseConfig (list)", egl);

            /* - - - - - - - - - - - - - - - - - - - - - - - - - - -
             * Find best combination for coverage sampling as well
             * - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
            EGLConfig bestConfig = selectBestConfig(egl, display, configs, supportsCoverage);
            // bestConfig is null when no listed config has the exact color sizes, and it is
            // returned that way.
            checkEglError("chooseConfig (end)", egl);
            return bestConfig;
        }

        /**
         * Filters by minimum depth and stencil and by exact color sizes, then picks the config
         * whose coverage sample total is closest to requestedSamples. Example: with requested 4
         * and totals 0, 2 and 8, the 0 is skipped, 2 becomes best with a difference of 2, and 8
         * (difference 4) does not replace it.
         */
        public EGLConfig selectBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs, boolean supportsCoverage)
        {
            EGLConfig[] validConfigs = new EGLConfig[configs.length];
            int configIdx = 0;
            for (EGLConfig config : configs) 
            {
                // A failed query counts as 0, so a config whose depth cannot be read passes only
                // if minDepthBits is 0 or less.
                int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if ((depth >= minDepthBits) && (stencil >= minStencilBits)) 
                {
                    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
                     * Make sure color bits match
                     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
                    int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

                    // Equality, not a minimum: for example, a config with 8 alpha bits is dropped
                    // when alphaSizeWanted is 0.
                    if ((r == redSizeWanted) 
                        && (g == greenSizeWanted)
                        && (b == blueSizeWanted) 
                        && (a == alphaSizeWanted)) 
                    {
                        validConfigs[configIdx] = config;
                        configIdx++;
                    }
                }
            }
            if (configIdx != 0) 
            {
                /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
                 * Find config that best matches requested coverage samples.
                 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
                EGLConfig bestMatch = validConfigs[0];
                int bestDifference = Integer.MAX_VALUE;
                for (int i = 0; i < configIdx; i++) 
                {
                    int totalSamples = 0;
                    // Without the extension every total stays 0, so a request of 0 picks the first
                    // valid config at once.
                    if (supportsCoverage) 
                    {
                        int buffers = getConfigAttrib(egl, display, validConfigs[i], coverageBuffersKey, 0);
                        int samples = getConfigAttrib(egl, display, validConfigs[i], coverageSamplesKey, 0);
                        totalSamples = buffers * samples;
                    }
                    // An exact match ends the search, even when the total is 0 and 0 samples were
                    // asked for.
                    if (requestedSamples == totalSamples) 
                    {
                        // best possible configuration already found
                        bestMatch = validConfigs[i];
                        break;
                    }
                    else if ((totalSamples > 0) && (Math.abs(totalSamples - requestedSamples) < bestDifference)) 
                    {
                        bestMatch = validConfigs[i];
                        bestDifference = Math.abs(totalSamples - requestedSamples);
                    }
                }
                return bestMatch;
            }
            // No config passed the size filters.
            return null;
        }

        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
                int attrib, int defaultValue) {
            // Returns the default when eglGetConfigAttrib reports failure, so callers never see a
            // value left from an earlier query.
            if (egl.eglGetConfigAttrib(display, config, attrib, tmpValue)) {
                return tmpValue[0];
            }
            return defaultValue;
        }
    }

    /* .................................................................................................
     * RENDERER
     * .................................................................................................*/
    private class Renderer implements GLSurfaceView.Renderer {
        /**
         * Set only by onSurfaceChanged, which surfaceChanged forwards only with the original size;
         * the capture therefore uses that size.
         */
        private int viewWidth = 0;
        private int viewHeight = 0;

        @Override
        public void onDrawFrame(GL10 gl) {
            // The native frame is drawn first, then captured; the buffers are swapped only after
            // onDrawFrame returns, so the capture reads this frame.
            GL2JNILib.step();
            captureFrame(gl);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            DebugUtil.LogDebug(logTag, String.format("Renderer::onSurfaceChanged(%d, %d)", width, height));
            viewWidth = width;
            viewHeight = height;
            // The new size is passed on to the native side, which draws at it.
            GL2JNILib.resize(width, height);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            DebugUtil.LogInfo(logTag, String.format("Renderer::onSurfaceCreated()"));
            // Pairs with stateChanged(false) in destroyContext: true when a surface is created,
            // false before the contexts are torn down.
            GL2JNILib.stateChanged(true);
        }

        private void captureFrame(GL10 gl) {
            // Most frames return here, so drawing costs nothing extra unless a capture is pending.
            if (!captureRequested) {
                return;
            }

            /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
             * Capture the bitmap.
             * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
            Bitmap bmp = GLBitmapCapture.captureBitmap(viewWidth, viewHeight, gl);

            /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
             * Publish captured bitmap to calling method
             * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
            if (bitmapCallback != null)
            {
                // The callback runs on the GL thread, inside onDrawFrame.
                bitmapCallback.onBitmapReady(bmp);
            }
            
            /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
             * Reset values
             * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
            System.gc();
            // Clearing both fields makes each request produce one capture; a new one needs another
            // captureNextFrame call.
            captureRequested = false;
            bitmapCallback = null;
        }

    } // Renderer

    /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = 
     * Check for EGL error (taking into account malfunctioning eglGetError)
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -= = = = = = */
    private static boolean checkEglError(String prompt, EGL10 egl)
    {
        // Example of the give-up path: a call that reads 101 errors in a row returns true and
        // leaves the count at 101. The next call skips reading, resets the count to 0 and returns
        // true. The call after that reads errors again.
        boolean hasNoError = true;

        /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
         * The errors are only read while the error count is 0.
         * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
        if (eglErrorCount == 0)
        {
            int error;
            // Drains every queued error in one call, logging each and marking the result as
            // failed.
            while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
            {
                Log.e(logTag, String.format("%s: EGL error: 0x%x", prompt, error));
                hasNoError = false;
                eglErrorCount++;
                if (eglErrorCount > 100)
                {
                    Log.e(logTag, "eglGetError() bug detected! Further calls will be ignored (forced success)");
                    return true;
                }
            }
        }
        // Reset after a normal check so the next call reads errors again.
        eglErrorCount = 0;
        return hasNoError;
    }

    /**
     * Captures the next frame drawn; the callback gets it on the GL thread.
     */
    public void captureNextFrame(BitmapCallback callback)
    {
        // The request is served at the next onDrawFrame; a second call before then replaces the
        // callback, and only one bitmap is produced.
        bitmapCallback = callback;
        captureRequested = true;
    }

    /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = 
     * Interface for returning created Bitmap from GLSurfaceView to caller
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -= = = = = = */
    public interface BitmapCallback
    {
        /**
         * Receives the bitmap from GLBitmapCapture at the renderer's recorded size.
         */
        public void onBitmapReady(Bitmap bmp);
    }
}
