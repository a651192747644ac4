/*
 * Builds a cylinder mesh once in the constructor, with positions, inward normals and texture
 * coordinates stored in direct float buffers. It draws the mesh on each drawSelf call with
 * fixed-function OpenGL ES, after applying the two rotation angles. The angles are plain fields,
 * so other code changes them between frames.
 */
package com.pritevo.anycam.views;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured cylinder side around the Y axis (a panorama seen from inside): the texture is wrapped
 * once around it, one strip of two triangles per angleSpan degrees. drawSelf turns it by mAngleY
 * around Y and mAngleZ around Z.
 */
public class DrawCylinder {

	/**
	 * Rotation in degrees, read on each drawSelf; the fields are package-private so classes in
	 * this package can set them.
	 */
	float mAngleY;
	float mAngleZ;
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer normalBuffer;
	private final FloatBuffer textureBuffer;
	private final int vertexCount;
	private final int textureId;

	public DrawCylinder(float length, float radius, float angleSpan, int textureId) {
		this.textureId = textureId;
		// angleSpan 10 gives 36 slices and 216 vertices; angleSpan 7 gives ceil(51.43) = 52
		// slices.
		int slices = (int) Math.ceil(360f / angleSpan);
		vertexCount = slices * 6;
		float[] vertices = new float[vertexCount * 3];
		float[] normals = new float[vertexCount * 3];
		float[] textures = new float[vertexCount * 2];
		float half = length / 2;
		int v = 0;
		int t = 0;
		for (int i = 0; i < slices; i++) {
			double a1 = Math.toRadians(i * angleSpan);
			// Clamped so that a span that does not divide 360 evenly still ends exactly at 360
			// degrees rather than overlapping.
			double a2 = Math.toRadians(Math.min((i + 1) * angleSpan, 360f));
			// Angle 0 lies on the +Z axis, and the angle increases toward +X.
			float x1 = (float) (radius * Math.sin(a1));
			float z1 = (float) (radius * Math.cos(a1));
			float x2 = (float) (radius * Math.sin(a2));
			float z2 = (float) (radius * Math.cos(a2));
			// Texture s runs from 0 at angle 0 to 1 at 360 degrees, so the image wraps exactly
			// once around the cylinder.
			float s1 = (float) (a1 / (2 * Math.PI));
			float s2 = (float) (a2 / (2 * Math.PI));
			// Two triangles per slice: (top1, bottom1, top2) and (top2, bottom1, bottom2). Texture
			// t is 0 at the top edge and 1 at the bottom edge.
			float[][] corners = { { x1, half, z1, s1, 0 }, { x1, -half, z1, s1, 1 },
					{ x2, half, z2, s2, 0 }, { x2, half, z2, s2, 0 }, { x1, -half, z1, s1, 1 },
					{ x2, -half, z2, s2, 1 } };
			for (float[] c : corners) {
				vertices[v] = c[0];
				vertices[v + 1] = c[1];
				vertices[v + 2] = c[2];
				// Normals point inwards, towards the viewer inside the cylinder.
				normals[v] = -c[0] / radius;
				normals[v + 1] = 0;
				// Dividing by the radius makes each normal unit length, since x and z lie on a
				// circle of that radius.
				normals[v + 2] = -c[2] / radius;
				v += 3;
				textures[t++] = c[3];
				textures[t++] = c[4];
			}
		}
		vertexBuffer = toBuffer(vertices);
		normalBuffer = toBuffer(normals);
		textureBuffer = toBuffer(textures);
	}

	private static FloatBuffer toBuffer(float[] values) {
		// GL needs a direct buffer in native byte order; each float takes 4 bytes.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// The position is reset to 0 so GL reads from the first value.
		buffer.put(values).position(0);
		return buffer;
	}

	public void drawSelf(GL10 gl) {
		// Each call multiplies the current matrix and nothing is pushed or popped, so the turn
		// stays in effect after the draw. The vertices are turned about Z first, then about Y.
		gl.glRotatef(mAngleY, 0, 1, 0);
		gl.glRotatef(mAngleZ, 0, 0, 1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		// Draws vertexCount vertices as separate triangles, three vertices each.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);
		// Texturing and the client arrays are turned off again so that later drawing is not
		// affected by them.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
