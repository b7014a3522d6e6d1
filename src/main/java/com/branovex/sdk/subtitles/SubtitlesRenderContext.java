/*
 * Carries out the RendererContext drawing and query calls on an Android Canvas, so the parser
 * helper's native render call can draw subtitles through it. Until setCanvas supplies a canvas,
 * every drawing call does nothing and the canvas size reads as zero. Video dimensions and the
 * override style are stored here and handed to a new TextRenderer for each text fragment, scaled
 * from video width to canvas width. Lines and rectangles reuse two Paint objects whose color,
 * alpha and style are reset on each call.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.branovex.android.subtitles.SubtitlesStyle;

/**
 * Context keeping track of all of android interactions.
 */
class SubtitlesRenderContext implements RendererContext {
  /**
   * Stays zero until setMeasuredVideoDimensions is called; a zero width makes text scale 1.
   */
  private int videoWidth = 0;
  private int videoHeight = 0;

  final Context context;
  /**
   * Handed to every TextRenderer; null until onStyleChange is called.
   */
  SubtitlesStyle overrideStyle;

  private Canvas subtitlesCanvas;

  /**
   * Reused across draws, so each call sets every property it depends on.
   */
  private final Paint linePaint;
  private final Paint rectPaint;

  SubtitlesRenderContext(Context context) {
    this.context = context;
    this.linePaint = new Paint();
    this.linePaint.setStyle(Paint.Style.STROKE);
    this.rectPaint = new Paint();
  }

  void setCanvas(Canvas canvas) {
    this.subtitlesCanvas = canvas;
  }

  void onStyleChange(SubtitlesStyle style) {
    this.overrideStyle = style;
  }

  void setMeasuredVideoDimensions(int width, int height) {
    videoWidth = width;
    videoHeight = height;
  }

  @Override
  public int getCanvasWidth() {
    return this.subtitlesCanvas != null? this.subtitlesCanvas.getWidth():0;
  }

  @Override
  public int getCanvasHeight() {
    return this.subtitlesCanvas != null? this.subtitlesCanvas.getHeight():0;
  }

  @Override
  public int getVideoWidth() {
    return videoWidth;
  }

  @Override
  public int getVideoHeight() {
    return videoHeight;
  }

  /**
   * Each save must be paired with a later restore on the same canvas.
   */
  @Override
  public void save() {
    if (subtitlesCanvas == null) {
      return;
    }
    this.subtitlesCanvas.save();
  }

  @Override
  public void restore() {
    if (subtitlesCanvas == null) {
      return;
    }
    this.subtitlesCanvas.restore();
  }

  @Override
  public void translate(int dx, int dy) {
    if (subtitlesCanvas == null) {
      return;
    }
    this.subtitlesCanvas.translate(dx, dy);
  }

  @Override
  public void scale(float sx, float sy) {
    if (subtitlesCanvas == null) {
      return;
    }
    this.subtitlesCanvas.scale(sx, sy);
  }

  @Override
  public void clipRect(int left, int top, int right, int bottom) {
    if (subtitlesCanvas == null) {
      return;
    }
    this.subtitlesCanvas.clipRect(left, top, right, bottom);
  }

  @Override
  public void drawTextFragment(float x, float y, String text, FontContext fontContext) {
    if (subtitlesCanvas == null) {
      return;
    }

    // Scale from video width to canvas width for text rendering.
    // Invoke the text renderer
    final TextRenderer tr = new TextRenderer(x, y, text, fontContext,
            subtitlesCanvas, overrideStyle,
            videoWidth == 0? 1f:((float)getCanvasWidth()) / videoWidth);
    tr.drawText();
  }

  @Override
  public void drawLine(int start_x, int start_y, int stop_x, int stop_y, int color, float alpha) {
    // Fully transparent colors and non-positive alpha draw nothing; alpha 0.5 becomes
    // Math.round(127.5), which is 128.
    if (subtitlesCanvas == null || color == Color.TRANSPARENT || alpha <= 0) {
      return;
    }

    this.linePaint.setColor(color);
    this.linePaint.setAlpha(Math.round(alpha * 255));
    this.subtitlesCanvas.drawLine(start_x, start_y, stop_x, stop_y, this.linePaint);
  }

  private void drawRectImpl(int left, int top, int right, int bottom, int color, float alpha, boolean fill) {
    if (subtitlesCanvas == null || color == Color.TRANSPARENT || alpha <= 0) {
      return;
    }

    rectPaint.setColor(color);
    // Set on every call because rectPaint is shared between filled and outlined rectangles.
    rectPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
    rectPaint.setAlpha(Math.round(alpha * 255));
    subtitlesCanvas.drawRect(left, top, right, bottom, rectPaint);
  }

  @Override
  public void drawRect(int left, int top, int right, int bottom, int color, float alpha, boolean fill) {
    if (subtitlesCanvas == null || color == Color.TRANSPARENT || alpha <= 0) {
      return;
    }

    rectPaint.setColor(color);
    rectPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
    rectPaint.setAlpha(Math.round(alpha * 255));
    subtitlesCanvas.drawRect(left, top, right, bottom, rectPaint);
  }

  @Override
  public void eraseRect(int left, int top, int right, int bottom) {
    if (subtitlesCanvas == null) {
      return;
    }

    // Clips to the rectangle inside save and restore so the clip does not carry over to later
    // drawing.
    Rect earseRect = new Rect(left, top, right, bottom);
    subtitlesCanvas.save();
    subtitlesCanvas.clipRect(earseRect);
    // CLEAR mode sets the clipped pixels to fully transparent whatever color is passed.
    subtitlesCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    subtitlesCanvas.restore();
  }
}
