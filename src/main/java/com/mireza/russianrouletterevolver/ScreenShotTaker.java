package com.mireza.russianrouletterevolver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShotTaker {

    public static int LANSCAPE_DEAULT_SCR_WIDTH = 600;
    public static int LANSCAPE_DEAULT_SCR_HEIGHT = 380;

    public static int PORTRAIT_DEAULT_SCR_WIDTH = 240;
    public static int PORTRAIT_DEAULT_SCR_HEIGTH = 240;

    /**
     * Returns null for a null view or one not yet laid out (zero width or height). ARGB_8888 takes
     * 4 bytes per pixel, so a 600x380 view needs 912,000 bytes.
     */
    public Bitmap takeViewScreenShot(View mView) {
        Bitmap viewBitmap = null;
        if (mView != null) {
            int w = mView.getWidth();
            int h = mView.getHeight();
            if (w != 0 && h != 0) {
                viewBitmap = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(viewBitmap);
                mView.draw(c);
            }
        }
        return viewBitmap;
    }

    public Bitmap takeScreenShotWithoutElements(final View mView, Integer[] elementsIDs) {
        return takeScreenShotWithoutElements(mView, elementsIDs, 0, 0);
    }

    /**
     * Listed children are kept from drawing during the capture and restored afterwards. A width or
     * height of 0 keeps the view's own size. Otherwise the full-size bitmap is scaled and then
     * recycled.
     */
    public Bitmap takeScreenShotWithoutElements(View mView, Integer[] elementsIDs, int width, int height) {
        View[] tempEls = new View[elementsIDs.length];

        for (int i = 0; i < elementsIDs.length; i++) {
            tempEls[i] = mView.findViewById(elementsIDs[i]);
            tempEls[i].setWillNotDraw(true);
        }

        Bitmap result = takeViewScreenShot(mView);

        if (result != null && width != 0 && height != 0) {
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
