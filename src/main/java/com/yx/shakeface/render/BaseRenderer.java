/*
 * Subclasses supply the two shader sources and draw. initProgram compiles both, links them into
 * program, and must run before draw uses it. setScreenSize only stores the size for subclasses.
 */
package com.yx.shakeface.render;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GLES20 program built from the subclass's shaders. initProgram and draw run on the GL thread.
 */
public abstract class BaseRenderer {

    /**
     * Holds 0 until initProgram runs; glCreateProgram also gives 0 when it fails.
     */
    protected int program;
    protected int screenWidth;
    protected int screenHeight;

    protected abstract String getVertexShader();

    protected abstract String getFragmentShader();

    /**
     * Draws the texture over the quad given by the vertex and texture coordinates (x,y pairs).
     */
    public abstract void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);

    public void initProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, getVertexShader());
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
        program = GLES20.glCreateProgram();
        // Both shaders are attached before glLinkProgram, and linking fixes the attribute and
        // uniform names that draw looks up.
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
    }

    public int getProgram() {
        return program;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Returns the new shader handle once it has its source and has been compiled.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
