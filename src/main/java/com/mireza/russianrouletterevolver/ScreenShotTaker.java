/*
 * Renders a view into a bitmap, optionally leaving out chosen child views and scaling the result.
 * takeScreenShotWithoutElements marks each listed child as not drawing and captures the parent
 * through takeViewScreenShot. It then rescales if a target size is given and finally restores the
 * children's drawing flags.
 */
package com.mireza.russianrouletterevolver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShotTaker {

    public static int LANDSCAPE_DEFAULT_SCR_WIDTH = 600;
    public static int LANDSCAPE_DEFAULT_SCR_HEIGHT = 380;

    public static int PORTRAIT_DEFAULT_SCR_WIDTH = 240;
    public static int PORTRAIT_DEFAULT_SCR_HEIGHT = 240;

    public Bitmap takeViewScreenShot(View view) {
        Bitmap viewBitmap = null;
        if (view != null) {
            int w = view.getWidth();
            int h = view.getHeight();
            // Returns null for a null view or a zero-sized one, such as a view that has not been
            // laid out yet.
            if (w != 0 && h != 0) {
                viewBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(viewBitmap);
                view.draw(c);
            }
        }
        return viewBitmap;
    }

    public Bitmap takeScreenShotWithoutElements(final View view, Integer[] elementsIDs) {
        return takeScreenShotWithoutElements(view, elementsIDs, 0, 0);
    }

    /**
     * A width or height of 0 keeps the captured size; the two-argument overload passes 0, 0.
     */
    public Bitmap takeScreenShotWithoutElements(View view, Integer[] elementsIDs, int width, int height) {
        View[] tempEls = new View[elementsIDs.length];

        for (int i = 0; i < elementsIDs.length; i++) {
            tempEls[i] = view.findViewById(elementsIDs[i]);
            // Each listed view stops drawing its own content for the capture; the flag is cleared
            // again after the bitmap is made.
            tempEls[i].setWillNotDraw(true);
        }

        Bitmap result = takeViewScreenShot(view);

        if (result != null && width != 0 && height != 0) {
            // Makes a filtered, scaled copy and recycles the full-size original, because only the
            // copy is returned.
            Bitmap temp = Bitmap.createScaledBitmap(result, width, height, true);
            result.recycle();

            result = temp;
        }

        for (int i = 0; i < tempEls.length; i++) {
            tempEls[i].setWillNotDraw(false);
        }

        return result;
    }

}
