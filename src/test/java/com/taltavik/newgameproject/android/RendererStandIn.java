// Stand-in for the device's renderer (OpenGL ES driver and the GL thread) under Robolectric, which has
// neither: a GL20 that draws nothing but answers as a driver would (fresh ids, compile and link status,
// sizes), the shadow that lets libGDX's GL check pass, and a frame driver doing the GL thread's part.
package com.taltavik.newgameproject.android;

import android.telephony.TelephonyManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.platform.GameGDX;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class RendererStandIn {
    private static int nextId = 1;

    private RendererStandIn() {
    }

    /** GL20 whose calls draw nothing; queries get the answers of a working driver. */
    public static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            switch (name) {
            case "glGenTexture": case "glGenBuffer": case "glGenFramebuffer": case "glGenRenderbuffer":
            case "glCreateShader": case "glCreateProgram":
                return nextId++;
            case "glGenTextures": case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers":
                IntBuffer ids = (IntBuffer) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) ids.put(ids.position() + i, nextId++);
                return null;
            case "glGetShaderiv": case "glGetProgramiv": {
                int pname = (Integer) args[1];
                IntBuffer out = (IntBuffer) args[2];
                boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS || pname == GL20.GL_VALIDATE_STATUS;
                out.put(out.position(), status ? 1 : 0);
                return null;
            }
            case "glGetIntegerv": {
                IntBuffer out = (IntBuffer) args[1];
                int pname = (Integer) args[0];
                out.put(out.position(), pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : pname == GL20.GL_MAX_VERTEX_ATTRIBS ? 16 : 8);
                return null;
            }
            case "glGetFloatv":
                ((FloatBuffer) args[1]).put(((FloatBuffer) args[1]).position(), 1f);
                return null;
            case "glGetUniformLocation": case "glGetAttribLocation":
                return nextId++ % 16;
            case "glGetString":
                return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : (Integer) args[0] == GL20.GL_EXTENSIONS ? "" : "stand-in";
            case "glGetShaderInfoLog": case "glGetProgramInfoLog":
                return "";
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glIsEnabled": case "glIsTexture": case "glIsBuffer": case "glIsProgram": case "glIsShader":
                return true;
            default:
                return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
            }
        });
    }

    /** The GL10 that the GL thread hands the renderer's callbacks; only glViewport is called on it. */
    static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);
    }

    /** Does what the GL thread does once the surface exists: installs the GL, then create() and resize(). */
    public static AndroidGraphics surfaceReady(int width, int height) {
        // The device is on a network in Germany unless the test gave another country; one with none would ask for location.
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        if (telephony.getNetworkCountryIso().isEmpty()) Shadows.shadowOf(telephony).setNetworkCountryIso("de");
        AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
        GL20 gl = gl20();
        graphics.setGL20(gl);
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        graphics.onSurfaceChanged(gl10(), width, height);
        return graphics;
    }

    /** One frame of the GL thread: the posted runnables, the input queue, then render(). */
    public static void frame(AndroidGraphics graphics) {
        graphics.onDrawFrame(gl10());
    }

    /**
     * Runs a lifecycle call of the activity while a GL thread keeps drawing frames, so the pause and
     * dispose that libGDX hands to the GL thread happen as on a device.
     */
    public static void whileRendering(AndroidGraphics graphics, Runnable lifecycleCall) {
        // A flag, not an interrupt, ends it: code run inside a frame may swallow an interrupt.
        // While it runs, this thread is the GL thread that the game checks for (GameGDX.mainThreadId).
        AtomicBoolean done = new AtomicBoolean();
        long glThreadId = GameGDX.mainThreadId;
        Thread glThread = new Thread(() -> {
            GameGDX.mainThreadId = Thread.currentThread().getId();
            while (!done.get()) {
                frame(graphics);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        glThread.start();
        lifecycleCall.run();
        done.set(true);
        try {
            glThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        GameGDX.mainThreadId = glThreadId;
    }

    @Implements(AndroidGraphics.class)
    public static class ShadowAndroidGraphics {
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }
}
