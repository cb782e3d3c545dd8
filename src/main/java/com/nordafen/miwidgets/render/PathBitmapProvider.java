/*
 * Renders a vector path into an ARGB bitmap, scaled so the path's height equals baseScale times
 * scaleFactor times the context scale, with padding around it for an optional shadow. render reads
 * the fields that configure sets. The paint, source bounds and scaled path are kept between calls.
 * cacheKey joins the same configuration and shadow inputs into a string.
 */
package com.nordafen.miwidgets.render;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import com.nordafen.miwidgets.widgets.WidgetRenderer.RenderContext;
import com.nordafen.util.log.Logger;

public class PathBitmapProvider implements BitmapKeyProvider {
	private final static Logger LOG = new Logger("WidgetPathBitmapProvider");
	private String shapeName;
	private float baseScale;
	private int color;  // color of the path
	private Style style;
	private float strokeFactor;
	private RectF bounds = null;
	public final Path sourcePath;
	private Paint paint = null;
	private float lastScale = -1;
	private Path scaledPath = null;
	private float scaleFactor;

	public PathBitmapProvider(Path path) {
		sourcePath = path;
	}

	@Override
	public Bitmap render(RenderContext c) {
		// Paint and source bounds are built once, on the first render; style and color are
		// reapplied every call.
		if (paint == null) {
			paint = new Paint();
			paint.setStrokeCap(Cap.ROUND);
			paint.setStrokeJoin(Join.ROUND);
			paint.setAntiAlias(true);

			bounds = new RectF();
			sourcePath.computeBounds(bounds, true);
		}
		;

		paint.setStyle(style);
		paint.setColor(color);

		// figure out scale
		float s = scaleFactor * c.getScale();
		float sw = strokeFactor * s;
		// Example: baseScale 20, scaleFactor 1, context scale 2 and bounds height 10 give s = 2
		// and ss = 20*2/10 = 4, so the path is drawn 40 px tall.
		float ss = baseScale * s / bounds.height();

		if (lastScale != ss) {
			if (scaledPath == null) {
				scaledPath = new Path();
			}
			Matrix matrix = new Matrix();
			matrix.setScale(ss, ss);
			sourcePath.transform(matrix, scaledPath);
		}

		paint.setStrokeWidth(sw);

		// shadow
		float shadowOffsetW = c.template.shadowRadius / 2;
		float shadowOffsetH = c.template.shadowRadius;
		float shadowOffsetD = c.template.shadowOffset + c.template.shadowRadius;

		if ((color != Color.TRANSPARENT) && (c.template.shadowRadius > 0)) {
			// Feature bit 1 draws an offset shadow and bit 2 a centred one at half the radius;
			// otherwise the shadow is cleared, because the reused paint would keep the previous
			// call's layer.
			if (c.hasFeature(1L)) {
				paint.setShadowLayer(c.template.shadowRadius, c.template.shadowOffset, c.template.shadowOffset,
						c.template.shadowColor);
			} else if (c.hasFeature(2L)) {
				paint.setShadowLayer(c.template.shadowRadius / 2, 0, 0, c.template.shadowColor);
			} else {
				paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
			}
		} else { // turn off the shadow
			paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		}

		// Example: 10x10 bounds, ss 4, radius 4, offset 2 give width round(2+40+6) = 48 and height
		// round(4+40+6) = 50.
		Bitmap bmp = Bitmap
				.createBitmap(Math.round(shadowOffsetW
						+ bounds.width() * ss + shadowOffsetD), Math
						.round(shadowOffsetH + bounds.height()
								* ss + shadowOffsetD), Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		// Moves the scaled path's top-left bound to (shadowOffsetW, shadowOffsetH), inside the
		// padding.
		cv.translate(-bounds.left * ss + shadowOffsetW, -bounds.top * ss
				+ shadowOffsetH);
		cv.drawPath(scaledPath, paint);

		return bmp;
	}

	public void configure(String shapeName, float scale, int color, Style style,
			float strokeFactor, float scaleFactor) {
		this.shapeName = shapeName;
		this.baseScale = scale;
		this.color = color;
		this.style = style;
		this.strokeFactor = strokeFactor;
		this.scaleFactor = scaleFactor;
	}

	@Override
	public String cacheKey(RenderContext c) {
		// Masks to the two feature bits that render checks, so other bits do not split the cache.
		long feature = c.settings.getFeatures(c.template, c.forPreview) & 3L;

		return "PATH_" + shapeName + "_" + color + "_" + style + "_"
				+ strokeFactor + "_" + baseScale + "_" + scaleFactor + "_" + c.getScale() + "_"
				+ feature + "_" + c.template.shadowRadius + "_"
				+ c.template.shadowOffset + "_" + c.template.shadowColor;
	}
}
