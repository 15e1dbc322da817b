package com.evvavia.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo under a crop rectangle that the user drags.
 *
 * The "frame" is the bitmap after its quarter turns and mirrors: axis-aligned, with its top-left
 * corner at 0,0 and in bitmap pixels. The tilt turns the image about its centre inside the frame,
 * and the parts of the frame it leaves uncovered stay transparent. The shown image area (narrowed
 * by crop()) and the crop rectangle are kept in frame coordinates, so the cropped bitmap keeps the
 * photo's own scale whatever the size of the view.
 */
public class RotateView extends ImageView {

    /** Hears the touch down and up of a drag of the crop rectangle or of its edges and corners. */
    public interface CropListener {
        void onCropStart();

        void onCropEnd();
    }

    private final RotateOperations operations = new RotateOperations();
    private CropListener cropListener;
    private Bitmap bitmap;
    private int imageWidth, imageHeight;
    private float frameWidth, frameHeight;
    /** Quarter turns and mirrors in the order the user made them, bitmap to frame. */
    private final Matrix orientation = new Matrix();
    private float tilt;
    /** Height over width of the rectangle, 0 for free. */
    private float ratio;
    private final RectF area = new RectF();
    private final RectF rect = new RectF();
    private int rectPadding;
    /** Frame to view: the image area fitted and centred inside the padding. */
    private final Matrix screen = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF screenRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private boolean dragging, dragLeft, dragTop, dragRight, dragBottom;
    private float grabX, grabY;

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setCropListener(CropListener listener) {
        cropListener = listener;
    }

    public void setOperatedListener(RotateOperations.OperatedListener listener) {
        operations.setListener(listener);
    }

    /** Sets the size of the untouched image and drops every edit (see resetImage). */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        resetImage();
    }

    /** The gap in view pixels around the image, so that the rectangle's edges can be grabbed. */
    public void setRectPadding(int padding) {
        rectPadding = padding;
    }

    /** Shows only the part of the image inside bounds (frame coordinates) and fits the rectangle to it. */
    public void setPhotoBounds(RectF bounds) {
        area.set(0, 0, frameWidth, frameHeight);
        area.intersect(bounds);
        resetRect();
        refresh();
    }

    /** A bitmap whose size differs from setImageSize's takes its own size and drops every edit. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm != null && (bm.getWidth() != imageWidth || bm.getHeight() != imageHeight)) {
            setImageSize(bm.getWidth(), bm.getHeight());
        }
        super.setImageBitmap(bm);
    }

    /**
     * Sets the tilt to degrees, clockwise about the image centre and absolute (not added to the
     * last tilt), and writes the new bitmap-to-frame matrix into matrix if there is one.
     * applyRotation() shows it.
     */
    public void rotateImage(float degrees, Matrix matrix) {
        tilt = degrees;
        if (matrix != null) imageToFrame(matrix);
    }

    public void applyRotation() {
        refresh();
    }

    /** Ends a tilt made with rotateImage: the operated listener hears it once. */
    public void finishRotation() {
        operations.operated();
    }

    /** Sets the ratio (height over width, 0 for free) that later resets and drags keep. */
    public void setRectRatio(float ratio) {
        this.ratio = Math.max(0f, ratio);
    }

    /** Sets the ratio and makes the rectangle the largest of it centred in the image area. */
    public void changeRectRatio(float ratio) {
        setRectRatio(ratio);
        resetRect();
        refresh();
        operations.operated();
    }

    /** Undoes the tilt, the quarter turns, the mirrors and the crops; the rectangle covers all. */
    public void resetImage() {
        orientation.reset();
        tilt = 0;
        frameWidth = imageWidth;
        frameHeight = imageHeight;
        area.set(0, 0, frameWidth, frameHeight);
        resetRect();
    }

    /** The whole image area with a free ratio, else the largest rectangle of the ratio centred in it. */
    public void resetRect() {
        if (ratio <= 0) {
            rect.set(area);
            return;
        }
        float w = Math.min(area.width(), area.height() / ratio) / 2, h = w * ratio;
        rect.set(area.centerX() - w, area.centerY() - h, area.centerX() + w, area.centerY() + h);
    }

    /** Redraws; onDraw and a touch down fit the image area to the view as they need it. */
    public void refresh() {
        invalidate();
    }

    /** Mirrors the image left to right, with the image area and the rectangle, and writes the new
     * bitmap-to-frame matrix into matrix if there is one. A tilt shows mirrored too. */
    public void flipHorizontal(Matrix matrix) {
        transform(new float[]{-1, 0, frameWidth, 0, 1, 0, 0, 0, 1});
        if (matrix != null) imageToFrame(matrix);
    }

    /** Turns the image a quarter turn clockwise; the image area, the rectangle and its ratio follow. */
    public void rotate90() {
        float height = frameHeight;
        frameHeight = frameWidth;
        frameWidth = height;
        if (ratio > 0) ratio = 1 / ratio;
        transform(new float[]{0, -1, height, 1, 0, 0, 0, 0, 1});
    }

    private void transform(float[] values) {
        Matrix m = new Matrix();
        m.setValues(values);
        orientation.postConcat(m);
        m.mapRect(area);
        m.mapRect(rect);
        refresh();
        operations.operated();
    }

    /** Narrows the shown image to the rectangle, which then covers it; a second crop works inside it. */
    public void crop() {
        area.set(rect);
        refresh();
        operations.operated();
    }

    /** Undoes every crop: the whole turned and mirrored image shows again, the rectangle stays put. */
    public void invalidateCrop() {
        area.set(0, 0, frameWidth, frameHeight);
        refresh();
    }

    /**
     * The turned, mirrored and tilted image under the rectangle, one pixel per bitmap pixel. Frame
     * corners that the tilted image does not cover are transparent.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        int left = Math.round(rect.left), top = Math.round(rect.top);
        int width = Math.max(1, Math.round(rect.right) - left);
        int height = Math.max(1, Math.round(rect.bottom) - top);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix m = imageToFrame(new Matrix());
        m.postTranslate(-left, -top);
        new Canvas(out).drawBitmap(bitmap, m, bitmapPaint);
        return out;
    }

    /** Tilt about the bitmap centre first, then the quarter turns and mirrors. */
    private Matrix imageToFrame(Matrix out) {
        out.setRotate(tilt, imageWidth / 2f, imageHeight / 2f);
        out.postConcat(orientation);
        return out;
    }

    private void updateScreenMatrix() {
        RectF dst = new RectF(rectPadding, rectPadding,
                getWidth() - rectPadding, getHeight() - rectPadding);
        if (dst.isEmpty() || area.isEmpty()) screen.reset();
        else screen.setRectToRect(area, dst, Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        updateScreenMatrix();
        screen.mapRect(screenRect, area);
        canvas.save();
        canvas.clipRect(screenRect);
        imageToFrame(drawMatrix).postConcat(screen);
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
        canvas.restore();

        RectF r = screenRect;
        screen.mapRect(r, rect);
        float w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, r.top, dimPaint);
        canvas.drawRect(0, r.bottom, w, h, dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, dimPaint);
        canvas.drawRect(r, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateScreenMatrix();
                if (!grab(event.getX(), event.getY())) return false;
                dragging = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (cropListener != null) cropListener.onCropStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) drag(event.getX(), event.getY());
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                if (cropListener != null) cropListener.onCropEnd();
                operations.operated();
                return true;
            default:
                return dragging;
        }
    }

    /**
     * Picks what the finger (view coordinates) holds: a corner or, with a free ratio, an edge
     * within touchSlop of it, else the inside of the rectangle, which then moves whole.
     */
    private boolean grab(float x, float y) {
        RectF r = screenRect;
        screen.mapRect(r, rect);
        boolean inX = x > r.left - touchSlop && x < r.right + touchSlop;
        boolean inY = y > r.top - touchSlop && y < r.bottom + touchSlop;
        float dl = Math.abs(x - r.left), dr = Math.abs(x - r.right);
        float dt = Math.abs(y - r.top), db = Math.abs(y - r.bottom);
        dragLeft = inY && dl < touchSlop && dl <= dr;
        dragRight = inY && dr < touchSlop && dr < dl;
        dragTop = inX && dt < touchSlop && dt <= db;
        dragBottom = inX && db < touchSlop && db < dt;
        boolean corner = (dragLeft || dragRight) && (dragTop || dragBottom);
        if (ratio > 0 && !corner) dragLeft = dragRight = dragTop = dragBottom = false;
        if (!(dragLeft || dragRight || dragTop || dragBottom) && !r.contains(x, y)) return false;
        float[] p = toFrame(x, y);
        grabX = (dragRight ? rect.right : rect.left) - p[0];
        grabY = (dragBottom ? rect.bottom : rect.top) - p[1];
        return true;
    }

    /** Moves what grab() picked, keeping the rectangle inside the image area and the ratio. */
    private void drag(float x, float y) {
        float[] p = toFrame(x, y);
        float fx = p[0] + grabX, fy = p[1] + grabY;
        float min = 2 * touchSlop / screen.mapRadius(1f);
        if (!(dragLeft || dragRight || dragTop || dragBottom)) {
            rect.offsetTo(Math.max(area.left, Math.min(fx, area.right - rect.width())),
                    Math.max(area.top, Math.min(fy, area.bottom - rect.height())));
        } else if (ratio > 0) {
            // The opposite corner stays; the finger's larger side sets the size.
            float ax = dragLeft ? rect.right : rect.left, ay = dragTop ? rect.bottom : rect.top;
            float w = Math.max(dragLeft ? ax - fx : fx - ax, (dragTop ? ay - fy : fy - ay) / ratio);
            float maxW = Math.min(dragLeft ? ax - area.left : area.right - ax,
                    (dragTop ? ay - area.top : area.bottom - ay) / ratio);
            w = Math.min(Math.max(w, Math.max(min, min / ratio)), maxW);
            float h = w * ratio;
            rect.set(dragLeft ? ax - w : ax, dragTop ? ay - h : ay,
                    dragLeft ? ax : ax + w, dragTop ? ay : ay + h);
        } else {
            if (dragLeft) rect.left = Math.max(area.left, Math.min(fx, rect.right - min));
            if (dragRight) rect.right = Math.min(area.right, Math.max(fx, rect.left + min));
            if (dragTop) rect.top = Math.max(area.top, Math.min(fy, rect.bottom - min));
            if (dragBottom) rect.bottom = Math.min(area.bottom, Math.max(fy, rect.top + min));
        }
        invalidate();
    }

    private float[] toFrame(float x, float y) {
        Matrix inverse = new Matrix();
        screen.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }
}
