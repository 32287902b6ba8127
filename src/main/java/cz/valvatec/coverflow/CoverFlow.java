package cz.valvatec.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose items turn away from the centre about the Y axis, the further from the centre
 * the more, and move back in depth, so the selected item faces the viewer.
 */
public class CoverFlow extends Gallery {

    /** Angle of an item whose centre is one item width or more away from the centre. */
    private static final int MAX_ROTATION_ANGLE = 60;

    /** Depth added to an item turned by the maximum angle. */
    private static final float MAX_DEPTH = 120f;

    /**
     * One camera serves all children; save and restore keep each child's transform apart.
     */
    private final Camera camera = new Camera();

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view ask getChildStaticTransformation for every child it draws.
        setStaticTransformationsEnabled(true);
    }

    /**
     * Rotates the child by its distance from the centre of the cover flow: a child one item width
     * left of the centre turns by {@link #MAX_ROTATION_ANGLE}, one on the right by the negative angle.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // Centre of the content area: a width of 480 with no padding gives 240.
        int coverFlowCenter = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int childCenter = child.getLeft() + child.getWidth() / 2;
        int childWidth = child.getWidth();

        // Centre 240, child width 120: a child centred at 120 gives 60°, one at 300 gives −30°.
        float rotationAngle = (float) (coverFlowCenter - childCenter) / childWidth * MAX_ROTATION_ANGLE;
        // Keeps the angle within ±60°, however far the child is.
        rotationAngle = Math.max(-MAX_ROTATION_ANGLE, Math.min(MAX_ROTATION_ANGLE, rotationAngle));

        // The Transformation may hold a previous child's values, so it is cleared first.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        transformChild(child, t.getMatrix(), rotationAngle);
        return true;
    }

    /**
     * Sets the matrix to the camera rotation about the child's vertical centre line.
     */
    private void transformChild(View child, Matrix matrix, float rotationAngle) {
        int width = child.getWidth();
        int height = child.getHeight();

        camera.save();
        // Depth grows with the angle: 30° gives 30 / 60 × 120 = 60.
        camera.translate(0f, 0f, Math.abs(rotationAngle) / MAX_ROTATION_ANGLE * MAX_DEPTH);
        camera.rotateY(rotationAngle);
        camera.getMatrix(matrix);
        camera.restore();

        // The camera turns about the child's top left corner; these move the axis to its centre.
        matrix.preTranslate(-width / 2f, -height / 2f);
        matrix.postTranslate(width / 2f, height / 2f);
    }

}
