/*
 * Maps a picture onto a sphere and draws it every frame from the sphere's centre. The constructor
 * decodes the bitmap and builds the vertex and texture coordinate buffers on the calling thread.
 * GLSurfaceView then calls onSurfaceCreated to compile the shaders and upload the texture,
 * onSurfaceChanged to set the projection, and onDrawFrame for each frame. The program, handles and
 * texture id are filled in that order and are read by onDrawFrame, which also reads the public
 * angles every frame.
 */
package com.nordetix.vrlockscreen.vr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.nordetix.vrlockscreen.bean.VrSource;
import com.nordetix.vrlockscreen.utils.FileUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the panorama on the inside of a sphere, seen from its centre (OpenGL ES 2.0). The view is
 * turned each frame by xAngle (up and down) and yAngle (around), both in degrees; 0 and 0 look at
 * the middle of the picture.
 */
public class VrRenderer implements GLSurfaceView.Renderer {
    /**
     * Rows of the latitude grid from pole to pole; with SLICES columns around, the sphere has 32 ×
     * 64 = 2048 cells.
     */
    private static final int STACKS = 32;
    private static final int SLICES = 64;
    /**
     * Must lie between the projection's near plane 0.1 and far plane 100, or the sphere is clipped
     * away.
     */
    private static final float RADIUS = 10f;
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    /**
     * Degrees, read every frame and applied as they stand, with no clamping or wrapping.
     */
    public float xAngle;
    public float yAngle;

    private Bitmap bitmap;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * Vertices for GL_TRIANGLES: 2048 cells × 6 = 12288, each listed separately with no index
     * buffer.
     */
    private int vertexCount;
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int mvpMatrixHandle;
    private int textureHandle;
    /**
     * onSurfaceCreated makes a new texture every time it runs and uploads the same kept bitmap
     * again.
     */
    private int textureId;
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    public VrRenderer(Context context, VrSource source) {
        // Decoded once here rather than per surface, so a recreated GL context can reuse it.
        bitmap = loadPicture(context, source);
        buildSphere();
    }

    /**
     * A network source shows its downloaded file, a local one the bundled drawable that picUri
     * names (e.g. "local1"). A missing picture gives null, and the sphere stays black.
     */
    private static Bitmap loadPicture(Context context, VrSource source) {
        // decodeFile returns null when the file is absent or is not an image.
        if (source.isFromNet()) {
            return BitmapFactory.decodeFile(FileUtil.getSourceSavePath(source.getPicUri()));
        }
        int resId = context.getResources().getIdentifier(source.getPicUri(), "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Two triangles for each cell of a latitude and longitude grid. Latitude runs from the top
     * (texture row 0) down, longitude from straight ahead (-z) to the right, so the picture is not
     * mirrored when seen from inside.
     */
    private void buildSphere() {
        vertexCount = STACKS * SLICES * 6;
        float[] vertices = new float[vertexCount * 3];
        float[] texCoords = new float[vertexCount * 2];
        int v = 0;
        int t = 0;
        for (int i = 0; i < STACKS; i++) {
            for (int j = 0; j < SLICES; j++) {
                // Two triangles that share the edge from (i+1, j) to (i, j+1), with each corner
                // given as (row, column).
                int[][] corners = {{i, j}, {i + 1, j}, {i, j + 1}, {i, j + 1}, {i + 1, j}, {i + 1, j + 1}};
                for (int[] corner : corners) {
                    // Example: row 16 of 32 gives lat = π/2, the equator, and column 16 of 64
                    // gives lon = π/2, so the vertex is (10, 0, 0), a quarter turn right of ahead,
                    // with texture (0.25, 0.5).
                    double lat = Math.PI * corner[0] / STACKS;
                    double lon = 2 * Math.PI * corner[1] / SLICES;
                    vertices[v++] = (float) (RADIUS * Math.sin(lat) * Math.sin(lon));
                    vertices[v++] = (float) (RADIUS * Math.cos(lat));
                    vertices[v++] = (float) (-RADIUS * Math.sin(lat) * Math.cos(lon));
                    // Column j = 64 gives u = 1 while lon wraps round to 0, so the last column
                    // meets the first at the seam without repeating the texture.
                    texCoords[t++] = (float) corner[1] / SLICES;
                    texCoords[t++] = (float) corner[0] / STACKS;
                }
            }
        }
        vertexBuffer = toBuffer(vertices);
        texCoordBuffer = toBuffer(texCoords);
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        // Rewound because put leaves the position at the end, and glVertexAttribPointer reads from
        // the current position.
        buffer.position(0);
        return buffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // No mipmaps are made, so MIN_FILTER must not use a mipmap mode; together with
        // CLAMP_TO_EDGE this keeps a picture whose sides are not powers of two usable under OpenGL
        // ES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // 75 degree vertical view, with the aspect ratio as width / height; for example, 1080 ×
        // 1920 gives 0.5625.
        Matrix.perspectiveM(projectionMatrix, 0, 75f, (float) width / height, 0.1f, 100f);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The camera turns by xAngle, then yAngle; the view matrix turns the world back.
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.rotateM(viewMatrix, 0, -xAngle, 1f, 0f, 0f);
        Matrix.rotateM(viewMatrix, 0, -yAngle, 0f, 1f, 0f);
        // No model matrix: the sphere stays centred on the camera, so only rotation changes the
        // view.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Stride 0 means tightly packed data: 3 floats per position and 2 per texture coordinate.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }
}
