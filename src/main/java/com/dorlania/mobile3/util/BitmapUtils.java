/*
 * Bitmap helpers for cropping to an aspect ratio, flipping, scaling, rasterising drawables,
 * drawing centred or wrapped text, dimming, and a two-pass stack blur. Regions are given as
 * FractionalRect values, which are fractions of the bitmap's size turned into pixels at draw time;
 * fullBounds covers the whole bitmap. The wallpaper path chains the helpers: it rasterises the
 * system wallpaper, darkens it by a preference percentage through applyDimming, then crops it to
 * the screen's height/width ratio. The drawing helpers paint through a Canvas on the given bitmap,
 * so that bitmap must be mutable.
 */
package com.dorlania.mobile3.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class BitmapUtils {
	public static int getBackgroundColor() {
		return 0xfffafafa;
	}

	private static final FractionalRect fullBounds = new FractionalRect(0, 0, 1,
			1);

	/**
	 * The constructor takes top before left. Each edge is scaled and truncated on its own, and
	 * widths come from the truncated edges: left 0.25 and right 0.75 on a 101 px bitmap give 25
	 * and 75, a width of 50.
	 */
	public static final class FractionalRect {
		private float top;
		private float left;
		private float right;
		private float bottom;

		public FractionalRect(float top, float left, float right,
				float bottom) {
			this.top = top;
			this.left = left;
			this.right = right;
			this.bottom = bottom;
		}

		public final int scaledTop(int height) {
			return (int) (top * height);
		}

		public final int scaledBottom(int height) {
			return (int) (bottom * height);
		}

		public final int scaledRight(int width) {
			return (int) (right * width);
		}

		public final int scaledLeft(int width) {
			return (int) (left * width);
		}

		public final int scaledWidth(int bitmapWidth) {
			return scaledRight(bitmapWidth) - scaledLeft(bitmapWidth);
		}

		public final int scaledHeight(int bitmapHeight) {
			return scaledBottom(bitmapHeight) - scaledTop(bitmapHeight);
		}
	}

	public static Bitmap blurImage(Bitmap bitmap, int radius) {
		return stackBlur(bitmap, radius);
	}

	/**
	 * Crops the bitmap to the given height/width ratio unless it is already
	 * within 5% of it. The source bitmap is recycled when it gets cropped.
	 * 
	 * @param ratio
	 *            the wanted height / width ratio
	 * @param vertical
	 *            whether to crop around the center instead of keeping the
	 *            bottom or the left part
	 * @return the original bitmap or the cropped copy
	 */
	public static Bitmap cropToAspectRatio(float ratio, Bitmap bitmap,
			boolean vertical) {
		final float oldRatio = (float) bitmap.getHeight() / bitmap.getWidth();
		// The tolerance is relative. A 1.78 source against a wanted 1.75 gives 1.78/1.75 - 1 ≈
		// 0.017, so the bitmap is returned as is and is not recycled.
		if (Math.abs(oldRatio / ratio - 1) <= 0.05f) {
			return bitmap;
		}

		final Bitmap b2;
		if (oldRatio > ratio) {
			// source bitmap is too portrait: try to crop it vertically!!!
			final int newHeight = Math.round(ratio * bitmap.getWidth());
			// Keeps the full width. A 1000 px wide, 2000 px tall source with ratio 1.0 gets
			// newHeight 1000, starting at y 500 when vertical is true, or at y 1000 otherwise,
			// which keeps the bottom half.
			b2 = Bitmap.createBitmap(bitmap, 0,
					vertical ? (bitmap.getHeight() - newHeight) / 2
							: bitmap.getHeight() - newHeight,
					bitmap.getWidth(), newHeight);
		} else {
			// source bitmap is too landscape: try to crop it horizontally!!!
			final int newWidth = Math.round(bitmap.getHeight() / ratio);
			// Keeps the full height. A 1000x1000 source with ratio 2.0 gets newWidth round(1000/2)
			// = 500, starting at x 250 when vertical is true, or at x 0 otherwise.
			b2 = Bitmap.createBitmap(bitmap,
					vertical ? (bitmap.getWidth() - newWidth) / 2 : 0, 0,
					newWidth, bitmap.getHeight());
		}
		// Recycling happens only after the cropped bitmap exists; the caller must not touch the
		// passed bitmap again once a crop has happened.
		bitmap.recycle();
		return b2;
	}

	public static Bitmap flipVertically(Bitmap srcBmp) {
		int width = srcBmp.getWidth();
		int height = srcBmp.getHeight();
		Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBmp);

		Matrix matrix = new Matrix();
		// A y scale of -1 mirrors top to bottom. The mirrored copy is then drawn onto a fresh
		// ARGB_8888 bitmap of the same size, and the source is not recycled.
		matrix.postScale(1, -1);

		srcBmp = Bitmap.createBitmap(srcBmp, 0, 0, width, height, matrix, true);
		Rect rSrc = new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight());
		Rect rDst = new Rect(0, 0, width, height);

		canvas.drawBitmap(srcBmp, rSrc, rDst, null);
		return dstBmp;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		int bitmapHeight = bitmap.getHeight();
		int bitmapWidth = bitmap.getWidth();
		Matrix matrix = new Matrix();
		// The two axes scale separately, so the aspect ratio is not kept: 200x100 to 100x100 gives
		// factors 0.5 and 1.0.
		float wrat = (float) width / bitmapWidth;
		float hrat = (float) height / bitmapHeight;
		matrix.postScale(wrat, hrat);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
				matrix, false);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		final int width = drawable.getIntrinsicWidth();
		final int height = drawable.getIntrinsicHeight();
		// The intrinsic size must be positive, because createBitmap rejects zero or negative
		// sizes, and drawables without an intrinsic size report -1. Opaque drawables get RGB_565,
		// which has no alpha channel; all others get ARGB_8888.
		final Bitmap bitmap = Bitmap
				.createBitmap(width, height,
						drawable.getOpacity() != PixelFormat.OPAQUE ?
								Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap createTextBitmap(final CharSequence text,
			final int textColor, final float textSize,
			final int backgroundColor,
			final int width, final int height) {
		final Bitmap b = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		final Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(backgroundColor);
		final Canvas c = new Canvas(b);
		// The background is painted first so that drawTextFullBounds puts the text on top of it.
		c.drawRect(0, 0, width, height, backgroundPaint);
		drawTextFullBounds(b, text, textColor, textSize);
		return b;
	}

	public static Bitmap createWallpaperBitmap(
			Reference<? extends Context> appContext) throws IOException {
		final Bitmap bitmap = drawableToBitmap(WallpaperManager
				.getInstance(ContextUtils.getContext(appContext)).getDrawable());
		// Dimming happens before cropping, and both act on the full rasterised wallpaper.
		applyWallpaperDim(appContext, bitmap);
		return cropToRatio(bitmap,
				ScreenUtil.getScreenWidth(ContextUtils.getContext(appContext)),
				ScreenUtil.getScreenHeight(ContextUtils.getContext(appContext)));
	}

	/**
	 * Uses a default Paint with only the size set, as drawTextAt does, so the measured box matches
	 * the drawn text.
	 */
	private static Rect measureText(final CharSequence text, final float textSize) {
		final Paint ppp = new Paint();
		final Rect r = new Rect();
		ppp.setTextSize(textSize);
		ppp.getTextBounds(text.toString(), 0, text.length(), r);
		return r;
	}
	private static void drawTextAt(final Bitmap bitmap, final float x,
			final float y,
			final CharSequence text,
			final int textColor, final float textSize) {
		final Paint textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		// x and y mark the left end of the text baseline, since this Paint keeps the default left
		// alignment.
		final Canvas c = new Canvas(bitmap);
		//noinspection SuspiciousNameCombination
		c.drawText(text, 0, text.length(), x, y, textPaint);
	}

	public static void applyDimming(final Bitmap bitmap, final int alpha) {
		fillBlackRect(bitmap, alpha, fullBounds);
	}

	public static void darkenPixel(final Bitmap bitmap, final int x, final int y,
			final float colorFadeAmount) {
		// Replaces the pixel rather than blending. The original alpha is dropped, and the RGB
		// channels scale by the same factor as the new alpha: colour (200,100,50) with fade 0.5
		// gives alpha 127 and channels (99,49,24).
		final int color = bitmap.getPixel(x, y);
		final float r = Color.red(color);
		final float g = Color.green(color);
		final float b = Color.blue(color);
		final int alpha = (int) (colorFadeAmount * 0xff);
		final float ratio = alpha / 255f;
		final int newColor = Color.argb(alpha,
				(int) (r * ratio),
				(int) (g * ratio),
				(int) (b * ratio));
		bitmap.setPixel(x, y, newColor);
	}

	public static void fillBlackRect(final Bitmap bitmap, final int alpha,
			final FractionalRect rect) {
		fillRect(bitmap, alpha, rect, Color.BLACK);
	}

	private static void fillRect(final Bitmap bitmap, final int alpha, final FractionalRect rect,
			final int color) {
		final Paint textPaint = new Paint();
		textPaint.setColor(color);
		// setAlpha must follow setColor, because setColor also takes the alpha from the colour; in
		// the reverse order the colour's alpha would win.
		textPaint.setAlpha(alpha);
		final Canvas c = new Canvas(bitmap);
		c.drawRect(rect.scaledLeft(bitmap.getWidth()),
				rect.scaledTop(bitmap.getHeight()),
				rect.scaledRight(bitmap.getWidth()),
				rect.scaledBottom(bitmap.getHeight()),
				textPaint);
	}

	public static void fillOpaqueRect(final Bitmap bitmap,
			final FractionalRect rect,
			final int color) {
		// Alpha 0xff overrides any alpha in color, so translucent colours are drawn fully opaque.
		fillRect(bitmap, 0xff, rect, color);
	}

	public static void drawTextInBounds(final Bitmap bitmap, final FractionalRect bounds,
			final CharSequence text,
			final int color, final float textSize) {
		// if the text can fit on one line, handle it simply
		final int expectedHeight = bounds.scaledHeight(bitmap.getHeight());
		final int expectedWidth = bounds.scaledWidth(bitmap.getWidth());

		final Rect textBounds = measureText(text, textSize);

		// Text that fits on one line is centred horizontally, with the baseline placed so the
		// measured box sits mid-height. For a 100 px tall region at top 0 and 20 px tall text
		// without descenders, the baseline is 60 and the box spans 40 to 60.
		if (textBounds.width() <= expectedWidth) {
			drawTextAt(bitmap,
					bounds.scaledLeft(bitmap.getWidth())
							+ (expectedWidth - textBounds.width()) / 2,
					// text baseline is at the bottom of the bounding box
					// +height puts text baseline at bottom
					bounds.scaledTop(bitmap.getHeight()) + (expectedHeight + textBounds.height()) / 2,
					text, color, textSize);
		} else {
			drawWrappedText(bitmap, bounds, text, color, textSize);
		}
	}

	public static void drawTextFullBounds(final Bitmap bitmap, final CharSequence text,
			final int textColor,
			final float textSize) {
		drawTextInBounds(bitmap, fullBounds, text, textColor, textSize);
	}

	public static void applyWallpaperDim(Reference<? extends Context> appContext,
			Bitmap bitmap) throws IOException {
		final int wallpaperDim = PreferenceHelper.getIntPref("pref_key_wallpaper_dim",
				10, ContextUtils.getContext(appContext));
		// The preference is a percentage, default 10, which gives round(0.1 * 255) = round(25.5) =
		// 26.
		final int alpha = Math.round(wallpaperDim / 100f * 0xff);
		applyDimming(bitmap, alpha);
	}

	/**
	 * Moves the pixel data through a memory-mapped temp file on external storage. The pixels are
	 * copied out, the original is recycled and a collection is requested, then a new bitmap of the
	 * same size and config is filled back from the mapping, so the old pixel memory can go before
	 * the new one is allocated.
	 */
	public static Bitmap roundTripThroughFile(Bitmap b) {
		try {
			final File temp = new File(Environment.getExternalStorageDirectory() + File.separator
					+ "temp.tmp");
			final RandomAccessFile file = new RandomAccessFile(
					temp, "rw");
			try {
			final int width = b.getWidth();
			final int height = b.getHeight();
			final Bitmap.Config type = b.getConfig();
			final FileChannel channel = file.getChannel();
			// The mapping is rowBytes * height bytes, the size of the pixel data that
			// copyPixelsToBuffer writes.
			final MappedByteBuffer buffer = channel.map(
					FileChannel.MapMode.READ_WRITE, 0, b.getRowBytes()
							* height);
			b.copyPixelsToBuffer(buffer);
			b.recycle();
			System.gc();
			b = Bitmap.createBitmap(width, height, type);
			// copyPixelsToBuffer advanced the buffer position, so it must be rewound before
			// reading back.
			buffer.position(0);
			b.copyPixelsFromBuffer(buffer);
			channel.close();
			file.close();
			temp.delete();
			} finally {
				file.close();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// After a caught failure, b is returned as it stands at that point.
		return b;
	}

	/**
	 * Blurs in two passes: horizontally into r_data/g_data/b_data, then vertically back into pix.
	 * Each pass is a sliding, triangle-weighted average over radius pixels on each side, with edge
	 * pixels repeated past the borders and alpha kept. A radius of 0 or less returns the input
	 * unchanged.
	 */
	public static Bitmap stackBlur(Bitmap sentBitmap, int radius) {
		if (radius <= 0) {
			return sentBitmap;
		}

		final float invquality = 1.0f;
		// convert our bitmap to the quality we're going to use
		Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap,
				(int) (sentBitmap.getWidth() * invquality),
				(int) (sentBitmap.getHeight() * invquality), true);
		// setPixels at the end needs a mutable bitmap.
		if (!bitmap.isMutable()) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final int wm = w - 1;
		final int hm = h - 1;

		final int[] pix = new int[w * h];

		bitmap.getPixels(pix, 0, w, 0, 0, w, h);

		final int rad = radius + radius + 1;
		final int bitmapSize = w * h;
		// set up storage arrays
		final int[] r_data = new int[bitmapSize];
		final int[] g_data = new int[bitmapSize];
		final int[] b_data = new int[bitmapSize];

		// helper data holder
		final int[] r_gtp_data = new int[Math.max(w, h)];

		// div equals radius+1, and the weights radius+1-|i| sum to div*div; radius 2 gives weights
		// 1,2,3,2,1, which sum to 9. dv_data divides by lookup, and its div*div*256 entries cover
		// the largest sum, 255*div*div.
		final int div = rad + 1 >> 1;
		final int dv_tosize = div * div * 256;
		final int[] dv_data = new int[dv_tosize];
		// pre-calculate division
		for (int i_div = 0; i_div < dv_tosize; i_div++) {
			dv_data[i_div] = i_div / (div * div);
		}

		// stack of the colour components inside the blur window
		final int[][] gpm_data = new int[rad][3];
		final int radp1 = radius + 1;

		int sum, rsum, gsum, bsum, x, y, i, p, yi, yw, yp, gi;
		int[] gp;
		yw = yi = 0;

		// for use in the main loop
		int r_outSum, g_outSum, b_outSum;
		int r_insum, g_insum, b_insum;

		// start the main loop
		for (y = 0; y < h; y++) {
			rsum = gsum = bsum = r_outSum = g_outSum = b_outSum =
					r_insum = g_insum = b_insum = 0;

			// Fills the window for the row's first pixel, clamping indices to 0..wm. outSum holds
			// the left half plus the centre (i <= 0), and inSum holds the right half.
			for (i = -radius; i <= radius; i++) {
				p = pix[yi + Math.min(wm, Math.max(i, 0))];
				gp = gpm_data[i + radius];
				gp[0] = (p & 0xff0000) >> 16;
				gp[1] = (p & 0x00ff00) >> 8;
				gp[2] = p & 0x0000ff;
				sum = radp1 - Math.abs(i);
				rsum += gp[0] * sum;
				gsum += gp[1] * sum;
				bsum += gp[2] * sum;
				if (i > 0) {
					r_insum += gp[0];
					g_insum += gp[1];
					b_insum += gp[2];
				} else {
					r_outSum += gp[0];
					g_outSum += gp[1];
					b_outSum += gp[2];
				}
			}
			gi = radius;

			// Each step writes the average, then slides the window. Subtracting outSum lowers
			// every left-side weight by one, and the oldest entry leaves outSum. The pixel at
			// x+radius+1 (clamped) then enters inSum, adding inSum raises the right side, and the
			// new centre moves from inSum to outSum.
			for (x = 0; x < w; x++) {
				r_data[yi] = dv_data[rsum];
				g_data[yi] = dv_data[gsum];
				b_data[yi] = dv_data[bsum];

				rsum -= r_outSum;
				gsum -= g_outSum;
				bsum -= b_outSum;

				gp = gpm_data[(gi - radius + rad) % rad];
				r_outSum -= gp[0];
				g_outSum -= gp[1];
				b_outSum -= gp[2];

				// The clamped neighbour index depends only on x, so it is computed on the first
				// row and reused.
				if (y == 0) {
					r_gtp_data[x] = Math.min(x + radius + 1, wm);
				}
				p = pix[yw + r_gtp_data[x]];

				gp[0] = (p & 0xff0000) >> 16;
				gp[1] = (p & 0x00ff00) >> 8;
				gp[2] = p & 0x0000ff;

				r_insum += gp[0];
				g_insum += gp[1];
				b_insum += gp[2];

				rsum += r_insum;
				gsum += g_insum;
				bsum += b_insum;

				gi++;
				gi %= rad;
				gp = gpm_data[gi];

				r_outSum += gp[0];
				g_outSum += gp[1];
				b_outSum += gp[2];

				r_insum -= gp[0];
				g_insum -= gp[1];
				b_insum -= gp[2];

				yi++;
			}
			yw += w;
		}
		for (x = 0; x < w; x++) {
			rsum = gsum = bsum = r_outSum = g_outSum = b_outSum =
					r_insum = g_insum = b_insum = 0;
			// yp starts radius rows above the column. Math.max clamps it at row 0, and the i < hm
			// check stops it at the last row, so the edge rows repeat.
			yp = -radius * w;
			for (i = -radius; i <= radius; i++) {
				yi = Math.max(0, yp) + x;

				gp = gpm_data[i + radius];

				gp[0] = r_data[yi];
				gp[1] = g_data[yi];
				gp[2] = b_data[yi];

				rsum += r_data[yi] * (sum = radp1 - Math.abs(i));
				gsum += g_data[yi] * sum;
				bsum += b_data[yi] * sum;

				if (i > 0) {
					r_insum += gp[0];
					g_insum += gp[1];
					b_insum += gp[2];
				} else {
					r_outSum += gp[0];
					g_outSum += gp[1];
					b_outSum += gp[2];
				}

				if (i < hm) {
					yp += w;
				}
			}
			yi = x;
			gi = radius;
			for (y = 0; y < h; y++) {
				// Preserve alpha channel, replace the colour channels
				pix[yi] = pix[yi] & 0xFF000000 |
						dv_data[rsum] << 16 |
						dv_data[gsum] << 8 |
						dv_data[bsum];

				rsum -= r_outSum;
				gsum -= g_outSum;
				bsum -= b_outSum;

				gp = gpm_data[(gi - radius + rad) % rad];

				r_outSum -= gp[0];
				g_outSum -= gp[1];
				b_outSum -= gp[2];

				// The row offset depends only on y, so it is filled while column 0 is processed
				// and reused for the other columns.
				if (x == 0) {
					r_gtp_data[y] = Math.min(y + radp1, hm) * w;
				}
				p = x + r_gtp_data[y];

				gp[0] = r_data[p];
				gp[1] = g_data[p];
				gp[2] = b_data[p];

				r_insum += gp[0];
				g_insum += gp[1];
				b_insum += gp[2];

				rsum += r_insum;
				gsum += g_insum;
				bsum += b_insum;

				gi++;
				gi %= rad;
				gp = gpm_data[gi];

				r_outSum += gp[0];
				g_outSum += gp[1];
				b_outSum += gp[2];

				r_insum -= gp[0];
				g_insum -= gp[1];
				b_insum -= gp[2];

				yi += w;
			}
		}

		// If setPixels fails, the exception is printed and the bitmap comes back without the
		// blurred pixels.
		try {
			bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		} catch (IllegalStateException | ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap cropToRatio(final Bitmap bitmap, final int width,
			final int height) {
		// Turns a target width and height into the height/width ratio that cropToAspectRatio
		// takes; vertical false keeps the bottom or left part.
		return cropToAspectRatio((float) height / width, bitmap, false);
	}
	private static void drawWrappedText(final Bitmap bitmap,
			final FractionalRect bounds,
			final CharSequence text,
			final int color, final float textSize) {
		final TextPaint textPaint = new TextPaint();
		textPaint.setColor(color);
		textPaint.setTextSize(textSize);
		final StaticLayout staticLayout = new StaticLayout(text, textPaint,
				bounds.scaledWidth(bitmap.getWidth()), Layout.Alignment.ALIGN_NORMAL,
				1, 0, true);
		final int height = staticLayout.getHeight();
		final Canvas c = new Canvas(bitmap);
		// A layout shorter than the region is centred vertically. Taller text starts at the
		// region's top and, with no clip, runs past its bottom edge.
		c.translate(bounds.scaledLeft(bitmap.getWidth()),
				bounds.scaledTop(bitmap.getHeight()) +
						(height > bounds.scaledHeight(bitmap.getHeight()) ?
								0
								: ((bounds.scaledHeight(bitmap.getHeight()) - height) / 2)
						)
		);
		staticLayout.draw(c);
	}
}
