/*
 * Builds a java.lang.reflect.Proxy for GL20 whose handler answers first by method name, then by
 * return type, so any GL20 call can be made without a GL context.
 */
package com.symetra;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * A GL 2.0 that draws nothing, for code run where there is no GL surface. Shaders and programs
 * report that they compiled and linked; every other call answers 0.
 */
public final class NoGL {
    private NoGL() {
    }

    public static GL20 create() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            // glGetShaderiv and glGetProgramiv write their answer into the IntBuffer at its
            // current position, which does not move. Active uniform and attribute counts get 0, so
            // none are looked up; every other query gets 1, which reads as compiled and linked.
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                IntBuffer out = (IntBuffer) args[2];
                out.put(out.position(), ((Integer) args[1] == GL20.GL_ACTIVE_UNIFORMS || (Integer) args[1] == GL20.GL_ACTIVE_ATTRIBUTES) ? 0 : 1);
                return null;
            }
            // New shaders, programs, textures and buffers get name 1, since 0 is GL's name for no
            // object.
            if (name.equals("glCreateShader") || name.equals("glCreateProgram") || name.equals("glGenTexture") || name.equals("glGenBuffer")) {
                return 1;
            }
            if (name.equals("glGetShaderInfoLog") || name.equals("glGetProgramInfoLog") || name.equals("glGetString")) {
                // Info logs and glGetString get an empty string rather than null.
                return "";
            }
            // Every other call gets false, 0 or 0f by return type, and null when it is void or
            // returns an object.
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            return null;
        });
    }
}
