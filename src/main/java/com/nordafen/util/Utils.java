/*
 * Static helpers shared across the app: unit and resource lookups, bitmap mesh warping, styled
 * snackbars, transition inflation, a Base64 XOR transform, view position math, intent checks and
 * null-tolerant equality. warpBitmap sizes its output and then has computeWarpMesh fill the vertex
 * array it draws with. Some helpers keep static state for the life of the process: a main-thread
 * handler and a background thread with its handler, each made on first request and reused, and one
 * pending dialog shared by all PendingDialog instances through a counter.
 */
package com.nordafen.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import junit.framework.Assert;

import com.nordafen.miclock.R;
import com.nordafen.util.log.Logger;

public class Utils {
    private static Logger logger = new Logger("Utils");

    public static float dpToPx(float dp) {
        // Uses the system display density, so 16 dp at a density of 2.0 gives 32 px.
        return  dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getFloatValue(Resources res, int id) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so the id may point at another resource; the final
        // value is read as a float.
        res.getValue(id, value, true);
        return value.getFloat();
    }

    // Returns attrId if it resolves to a resource in the context's theme,
    // otherwise returns defaultVal.
    public static int resolveThemeAttr(Context ctx, int attrId, int defaultVal) {
        TypedValue value = new TypedValue();
        ctx.getTheme().resolveAttribute(attrId, value, true);
        return value.resourceId != 0 ? attrId : defaultVal;
    }

    /**
     * The mesh array is filled by computeWarpMesh and must hold 2 * (2 * numSegments + 1)^2
     * floats.
     */
    public static Bitmap warpBitmap(Bitmap input, int numSegments, float k, float kMax,
                                    float[] mesh) {
        final int max = Math.max(input.getWidth(), input.getHeight());
        // Output size moves from the input size at k = 0 toward a square of the longer side at k =
        // kMax. For 200x100 with k = kMax / 2, max is 200, dW is 200 and dH is round(100 + 100 *
        // 0.5) = 150.
        final int dW = Math.round(input.getWidth() + (max - input.getWidth()) * (k / kMax));
        final int dH = Math
                .round(input.getHeight() + (max - input.getHeight()) * (k / kMax));

        Bitmap mapped = Bitmap.createBitmap(dW, dH, Bitmap.Config.ARGB_8888);
        computeWarpMesh(numSegments, mapped.getWidth(), mapped.getHeight(), k, mesh);
        Canvas canvas = new Canvas(mapped);
        // A mesh of 2 * numSegments cells per side has 2 * numSegments + 1 vertices per side,
        // which matches the grid computeWarpMesh writes.
        canvas.drawBitmapMesh(input, numSegments * 2, numSegments * 2, mesh, 0, null, 0, null);
        return mapped;
    }

    private static Handler mainHandler;

    public static Handler getMainHandler() {
        // Created on the first call and reused after that.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Snackbar makeSnackbar(int resId, View view, int length) {
        Snackbar snackbar = Snackbar.make(view, resId, length);
        snackbar.getView().setBackgroundColor(
                view.getContext().getResources().getColor(R.color.primary));
        return snackbar;
    }

    /**
     * Tapping anywhere on the snackbar dismisses it, and its text view, when the support library
     * id finds it, may wrap to five lines.
     */
    public static Snackbar makeDismissibleSnackbar(String text, View view, int length) {
        final Snackbar snackbar = Snackbar.make(view, text, length);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(
                view.getContext().getResources().getColor(R.color.primary));
        sbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        View tv = sbView.findViewById(android.support.design.R.id.snackbar_text);
        if (tv != null && (tv instanceof TextView)) {
            ((TextView) tv).setMaxLines(5);
        }
        return snackbar;
    }

    public static Transition inflateTransition(
            Context context, int transitionId, boolean eraseStartPropagation) {
        Transition transition = TransitionInflater.from(context).inflateTransition(transitionId);
        if (eraseStartPropagation) {
            // Removing the propagation drops the position-based start delays it would add to each
            // target.
            transition.setPropagation(null);
        }
        return transition;
    }

    /**
     * XORs the decoded bytes with a key that starts at 11 and steps as key * 67 + 41, kept to a
     * byte: the second key is 778, which wraps to 10. The result is encoded as Base64 again, and
     * because the key sequence is fixed, applying the transform twice gives back the original
     * bytes. Any failure, such as input that is not valid Base64, returns an empty string instead
     * of throwing.
     */
    public static String xorBase64Transform(String input) {
        try {
            byte[] d = Base64.decode(input, 0);
            byte key = 11;
            byte[] output = new byte[d.length];
            for (int i = 0; i < d.length; i++) {
                output[i] = (byte) (d[i] ^ key);
                key = (byte) (key * 67 + 41);
            }
            return Base64.encodeToString(output, 0);
        } catch (Throwable t) {
            return "";
        }

    }

    public static void computeWarpMesh(int numSegments, int w, int h, float k, float[] mesh) {
        // Fills the mesh with a (2 * numSegments + 1)^2 grid of x, y vertices warped by a
        // pin-cushion style distortion of strength k, scaled so that the midpoints of the
        // edges stay on the edges of the output.

        Assert.assertTrue(mesh.length >= 2 * (2 * numSegments + 1) * (2 * numSegments + 1));
        int index = 0;
        // kPrime scales k by the aspect ratio h / w, and r and v are the factors an edge midpoint
        // shrinks by, so dividing by them moves it back: x0 = 1, y0 = 0 gives x1 = (1 - k) / (1 -
        // k) = 1. k and kPrime must not be 1, or the division gives infinite coordinates.
        double kPrime = (double) k * h / w;
        double r = 1.0 - k;
        double v = 1.0 - kPrime;
        for (int iy = 0; iy < 2 * numSegments + 1; iy++) {
            // Grid coordinates run from -1 to 1 in steps of 1 / numSegments; with numSegments 1
            // they are -1, 0 and 1.
            double y0 = 2 * (iy - numSegments) / (double) (2 * numSegments);
            double ySquared = y0 * y0;
            for (int ix = 0; ix < 2 * numSegments + 1; ix++) {
                double x0 = 2 * (ix - numSegments) / (double) (2 * numSegments);
                double xSquared = x0 * x0;
                // Corners move inward: with k = 0.1 a corner at x0 = y0 = 1 gets x1 = 0.8 / 0.9,
                // about 0.889, which maps to about 94.4 px on a width of 100.
                double x1 = x0 * (1.0 - k * (xSquared + ySquared)) / r;
                double y1 = y0 * (1.0 - kPrime * (xSquared + ySquared)) / v;
                mesh[index++] = (float) ((x1 + 1.0) / 2.0 * w);
                mesh[index++] = (float) ((y1 + 1.0) / 2.0 * h);
            }
        }
    }

    // Tries to write the given bitmap as a PNG file to the specified filename. Could fail
    // for various reasons.
    public static void saveBitmapAsPng(Bitmap bitmap, String filename) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            // compress signals failure by returning false, which becomes an IOException so callers
            // see a single failure path; PNG is lossless, so the quality of 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (out != null) {
                // An error while closing is ignored, so the result of the write itself decides the
                // outcome.
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Adds up getLeft and getTop of the view and of each View ancestor, so scroll offsets and
     * translations are not included. A null view yields 0, 0, and outLocation needs at least two
     * slots.
     */
    public static void getAbsoluteLocation(View view, int[] outLocation) {
        if (view == null) {
            outLocation[0] = outLocation[1] = 0;
            return;
        }
        outLocation[0] = view.getLeft();
        outLocation[1] = view.getTop();
        // The root view's parent is not a View, so stop there.
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        while (parent != null) {
            outLocation[0] += parent.getLeft();
            outLocation[1] += parent.getTop();
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones
        // startActivity would consider.
        List<ResolveInfo> rl = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return rl.size() > 0;
    }

    public static boolean equalsSafe(Object a, Object b) {
        // Two nulls are equal; a null against a non-null is not, on either side.
        return (a == null && b == null) || (a != null && a.equals(b));
    }

    // Shows a shared pending dialog while at least one instance has not been released.
    public static class PendingDialog {
        /**
         * Each instance counts once; only the first one made while none are pending builds and
         * shows the dialog, using its own context, and later ones only add to the count.
         */
        public PendingDialog(Context context) {
            ++pendingCount;
            if (pendingDialog == null) {
                pendingDialog = new Dialog(context);
                pendingDialog.setContentView(R.layout.pending_dialog);

                Window window = pendingDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // Anchored to the bottom at full width with a transparent window background, so
                // only the layout's own content shows.
                wlp.gravity = Gravity.BOTTOM;
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wlp);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Not cancelable, so back presses and outside taps leave it showing until release.
                pendingDialog.setCancelable(false);
                pendingDialog.show();

            }
        }

        /**
         * The count is not tied to instances, so each instance should be released once; at zero
         * the dialog is dismissed and cleared, and the next constructor shows a new one.
         */
        public void release() {
            --pendingCount;
            if (pendingCount == 0 && pendingDialog != null) {
                pendingDialog.dismiss();
                pendingDialog = null;
            }
        }
    }

    /**
     * Shared by all PendingDialog instances.
     */
    private static Dialog pendingDialog;
    private static int pendingCount;

    private static HandlerThread backgroundThread;
    private static Handler backgroundHandler;

    /**
     * Starts a single HandlerThread named background on first use and hands out a handler on its
     * looper; later calls reuse both.
     */
    public static Handler getBackgroundHandler() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("background");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        return backgroundHandler;
    }
}
