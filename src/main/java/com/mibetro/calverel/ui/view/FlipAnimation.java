/*
 * Animates a view as a 3D flip by rotating it about the Y axis between two angles while moving it
 * along the Z axis. The constructor fixes the angles, pivot, depth and direction and reads the
 * display density, and initialize creates the Camera. On each frame, applyTransformation builds
 * the matrix from the interpolated time and then shifts it so the turn happens about (pivotX,
 * pivotY) instead of the view's top-left corner.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float pivotX;
    private final float pivotY;
    private final float depth;
    private final boolean reverse;

    /**
     * Created in initialize, so applyTransformation depends on initialize having run first.
     */
    private Camera camera;

    float density = 1f;

    /**
     * 创建3D翻转动画
     * @param context 上下文
     * @param fromDegrees 初始旋转角度
     * @param toDegrees 最终旋转角度
     * @param pivotX 旋转轴 x 坐标值
     * @param pivotY 旋转轴 y 坐标值
     * @param depth 旋转过程中Z轴上的最大延伸
     * @param reverse 是否反转
     */
    public FlipAnimation(Context context, float fromDegrees, float toDegrees,
                         float pivotX, float pivotY, float depth, boolean reverse){
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depth = depth;
        this.reverse = reverse;
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 初始化 Camera
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight){
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        final float fromDegrees = this.fromDegrees;
        // 计算翻转角度
        float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);
        final float pivotX = this.pivotX;
        final float pivotY = this.pivotY;
        final Camera camera = this.camera;

        // save and restore keep each frame's translate and rotate from piling up on the shared
        // Camera.
        camera.save();
        // Example with from 0, to 90 and depth 200 at time 0.25: the angle is 22.5 degrees, and
        // the Z offset is 50 when reversed and 150 when not.
        if(reverse){
            // 反转则深度渐深
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        }else {
            // 不反转则深度渐进
            camera.translate(0.0f, 0.0f, depth * (1.0f-interpolatedTime));
        }

        // camera 沿Y轴旋转
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // 按屏幕密度缩放透视分量
        float[] values = new float[9];
        matrix.getValues(values);
        // Both perspective terms are divided by density, so on a density-3 screen they become a
        // third of the values the Camera produced.
        values[Matrix.MPERSP_0] /= density;
        values[Matrix.MPERSP_1] /= density;
        matrix.setValues(values);

        // 矩阵在pivotX,pivotY 前偏移
        matrix.preTranslate(-pivotX, -pivotY);
        // 矩阵在pivotX,pivotY 后偏移
        matrix.postTranslate(pivotX, pivotY);
    }
}
