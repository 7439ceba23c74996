package com.minelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.gl.TapGLSurfaceView;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void startShowsTheGlViewAndTellsTheEnginePaths() throws Exception {
        assertEquals(game, GameActivity.instance);
        assertTrue(game.getGameLayout().getChildAt(0) instanceof TapGLSurfaceView);
        String paths = awaitEngine("GL2JNILib.setPaths(");
        assertTrue(paths, paths.contains(game.getFilesDir().getAbsolutePath() + "/app\""));
        awaitEngine("GL2JNILib.init()");
        awaitEngine("CommonUtils.callLuaOnResume()");
        assertLogged("TGTS", "Started!!!");
        assertLogged("Firebase", "logEvent(_StartSession");
        assertLogged("Crashlytics", "setUserIdentifier(userIdentifier=" + CommonUtils.getUDID() + ")");
        assertLogged("WeChat", "registerApp(");
        assertLogged("PFPay", "initialize");
    }
}
