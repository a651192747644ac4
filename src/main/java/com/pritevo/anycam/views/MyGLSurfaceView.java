/*
 * Shows a bitmap as the texture of a DrawCylinder object in a continuously rendered OpenGL ES 1.x
 * view, and turns it through its mAngleY by finger drag and by a background spin. onSurfaceCreated
 * builds the texture and the object; onDrawFrame sets a directional light and a material, moves
 * the scene three units back and draws it. The spin thread, started in the constructor, steps
 * mAngleY every 10 ms in the last swipe's direction, and touch events pause or resume it through
 * isrun and isleft. setDraws hands a new bitmap to the GL thread through the changeimg flag.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MyGLSurfaceView extends GLSurfaceView {

	/**
	 * Equals 0.5625; each drag step multiplies its x change by this and halves it.
	 */
	private final float TOUCH_SCALE_FACTOR = 576.0f / 1024;
	private SceneRenderer mRenderer;
	Bitmap bitmap;
	private Handler handler;
	private final Context context;
	private int cont;
	private int lightAngle = 90;

	private boolean isleft;
	private boolean isrun;
	private boolean changeimg;
	private boolean isstar;
	private float mPreviousX;
	private float mPreviousY;

	private float x_down = 0;

	private float y_down = 0;
	private float x_up = 0;
	private float y_up = 0;

	public MyGLSurfaceView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		this.context = context;
		mRenderer = new SceneRenderer();
		setRenderer(mRenderer);
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		handler = new Handler();
		cont = 0;
		changeimg = false;
		isleft = false;
		isrun = true;
		// The spin thread starts here with isrun true, so the object turns as soon as
		// onSurfaceCreated has built it; isstar then keeps the touch handler from starting it a
		// second time.
		if (!isstar) {
			isstar = true;
			threadtrun.start();
		}
	}

	private class SceneRenderer implements Renderer {
		DrawCylinder cylinder;

		public SceneRenderer() {
		}

		@Override
		public void onDrawFrame(GL10 gl) {

			// A bitmap from setDraws is rotated -90 degrees as in initTexture and uploaded as
			// level 0 of the texture currently bound, which is the one bound in initTexture; only
			// the rotated copy is recycled.
			if (changeimg) {
				changeimg = false;
				Matrix matrix = new Matrix();
				matrix.setRotate(-90, bitmap.getWidth(), bitmap.getHeight());// 将图片旋转-90度
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);// 生成另一个bitmap
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b2, 0);
				b2.recycle();
			}
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();// 重置模型视图矩阵
			gl.glPushMatrix();

			// The fourth component 0 makes LIGHT1 directional; with lightAngle 90 the direction is
			// about (0, 0, 7).
			float[] position = new float[] { 0.0f, (float) (7 * Math.cos(Math.toRadians(lightAngle))),
					(float) (7 * Math.sin(Math.toRadians(lightAngle))), 0.0f };

			gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, position, 0);

			initMaterial(gl);

			// Moving three units back puts the object between the near plane at 1 and the far
			// plane at 100 set in onSurfaceChanged.
			gl.glTranslatef(0, 0, -3);

			cylinder.drawSelf(gl);
			gl.glPopMatrix();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {

			gl.glViewport(0, 0, width, height);

			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();

			// For a 1080 by 1920 surface the ratio is 0.5625, so the frustum spans x from -0.5625
			// to 0.5625 and y from -1 to 1, which keeps shapes from stretching.
			float ratio = (float) width / height;

			gl.glFrustumf(-ratio, ratio, -1f, 1f, 1.0f, 100.0f);

		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

			gl.glDisable(GL10.GL_DITHER);

			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

			gl.glClearColor(0, 0, 0, 0);

			gl.glShadeModel(GL10.GL_SMOOTH);

		
			gl.glEnable(GL10.GL_DEPTH_TEST);

			// The texture is built here because GL calls need the GL thread and a live context,
			// and the object needs its id.
			int textureId = initTexture(gl,bitmap);
			cylinder = new DrawCylinder(15, 4, 18, textureId);

		
		}
	}

	// 松手后按滑动方向自动旋转圆柱
	Thread threadtrun = new Thread() {
		public void run() {
			while (!isInterrupted()) {
				if (!isrun) {
					continue;
				} else {
					// Until onSurfaceCreated has set the cylinder field, each pass skips straight
					// to the next.
					if (mRenderer.cylinder == null) {
						continue;
					}
					// mAngleZ is folded into 0 to 180 by absolute value and remainder, and the
					// spin runs only above 60: -250 becomes 70 and spins, 30 does not; each step
					// moves mAngleY by 0.3375, about 33.75 per second at a 10 ms sleep.
					float z = mRenderer.cylinder.mAngleZ;
					if (z < 0) {
						z = -z;
					}
					if (z > 180) {
						z = z % 180.0f;
					}
					if (z > 60) {
						if (isleft)
							mRenderer.cylinder.mAngleY += 0.03375 * 10;
						else
							mRenderer.cylinder.mAngleY -= 0.03375 * 10;
					}
					requestRender();

					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The interrupt ends the loop at its next check, or makes the sleep throw so run returns.
		threadtrun.interrupt();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getY();
		float x = e.getX();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dx = x - mPreviousX;
			// A 40 px drag to the right adds 40 × 0.5625 / 2 = 11.25 to mAngleY.
			mRenderer.cylinder.mAngleY += dx * TOUCH_SCALE_FACTOR / 2.0f;
			requestRender();
			break;
		case MotionEvent.ACTION_DOWN:
			x_down = e.getX();
			// Pressing stops the spin, so the finger alone drives the rotation.
			isrun = false;
			break;
		case MotionEvent.ACTION_UP:
			x_up = e.getX();

			// A release more than 10 px right of the press resumes the spin with isleft true, so
			// mAngleY grows; more than 10 px left resumes it shrinking; anything shorter leaves it
			// stopped.
			if ((x_up - x_down) > 10) {
				isleft = true;
				isrun = true;
				if (!isstar) {
					isstar = true;
					threadtrun.start();
				}
			} else if ((x_down - x_up) > 10) {
				isleft = false;
				isrun = true;
				if (!isstar) {
					isstar = true;
					threadtrun.start();
				}
			} else {
				isrun = false;
			}
			break;
		}
		mPreviousY = y;
		mPreviousX = x;
		return true;
	}

	private void initLight(GL10 gl) {

		gl.glEnable(GL10.GL_LIGHTING);

		gl.glEnable(GL10.GL_LIGHT1);

		float[] ambientParams = new float[] { 0.2f, 0.2f, 0.2f, 1.0f };// 光被场景中的物体反射从而多次使用产生的光源RGBA分量

		float[] diffuseParams = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };// 从一特定方向为来的，击中场景中的物体并被从某一方向为向关照摄影机的反射光的RGBA

		float[] specularParams = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };// 从一特定方向为来的，击中场景中的物体并被从某一方向键港新摄影机的反射光的RGBA分量

		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, ambientParams, 0);

		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, diffuseParams, 0);

		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_SPECULAR, specularParams, 0);

	}

	private void closeLight(GL10 gl) {

		gl.glDisable(GL10.GL_LIGHT1);

		gl.glDisable(GL10.GL_LIGHTING);

	}

	/**
	 * The same colour is given to ambient, diffuse and specular on both faces, with shininess 100.
	 */
	private void initMaterial(GL10 gl) {

		float whiteMatAmb[] = { 248f / 255, 242f / 255, 144f / 255, 1.0f

		};

		float whiteMatDif[] = { 248f / 255, 242f / 255, 144f / 255, 1.0f

		};

		float whiteSpec[] = { 248f / 255, 242f / 255, 144f / 255, 1.0f

		};

		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, whiteMatAmb, 0);

		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, whiteMatDif, 0);

		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, whiteSpec, 0);

		gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 100f);
	}

	/**
	 * Only stores the bitmap and raises the flag; the upload happens in the next onDrawFrame on
	 * the GL thread.
	 */
	public void setDraws(Bitmap _bitmap) {
		bitmap = _bitmap;
		changeimg = true;
	}

	/**
	 * Generates one texture, sets repeating wrap and mipmap filtering with automatic mipmap
	 * generation through GL11, then uploads a copy of the bitmap rotated -90 degrees and recycles
	 * only the copy; the texture stays bound after return.
	 */
	public int initTexture(GL10 gl, Bitmap bitmap2) {

		int[] textures = new int[1];

		gl.glGenTextures(1, textures, 0);

		int textureId = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);

		// 这里设置GL_GENERATE_MIPMAP，确保OpenGL ES 能自动为纹理生成不同精细度的MIP贴图
		((GL11) gl).glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		Matrix matrix = new Matrix();
		matrix.setRotate(-90, bitmap2.getWidth(), bitmap2.getHeight());// 将图片旋转-90度
		Bitmap b2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);// 生成另一个bitmap
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b2, 0);
		b2.recycle();

		return textureId;

	}
}
