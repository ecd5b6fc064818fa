package com.pspdfkit.framework;

import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

public abstract class FittedPageController extends PageViewController {

    protected List<Size> pageSizes;
    protected boolean fitToScreen;

    public FittedPageController(DocumentView view, int viewWidth, int viewHeight, float minZoom, float maxZoom, int spacing) {
        super(view, viewWidth, viewHeight, 1.0f, minZoom, maxZoom, spacing);
        int pageCount = document.getPageCount();

        pageSizes = new ArrayList<>(pageCount);

        for (int i = 0; i < pageCount; i++) {
            Size pageSize = document.getPageSize(i);
            float pdfWidth = pageSize.width;
            float pdfHeight = pageSize.height;

            // Fit-to-screen uses the tighter ratio of width and height. Otherwise only the width
            // is matched. Example: view 1080x1920, page 612x792, gives min(1.76, 2.42) = 1.76.
            fitToScreen = view.getConfiguration().getFitMode() == PageFitMode.FIT_TO_SCREEN;
            // Scale the size of each page to the size of the view,
            // so that we pre-scale our content, and therefore can use integers instead of floating point zoom from here on out.
            float ratio = fitToScreen ? Math.min(viewWidth / pdfWidth, viewHeight / pdfHeight) : viewWidth / pdfWidth;

            // Scale the size of the page to the size of the view, but keep the aspect ratio.
            int width = (int) (pdfWidth * ratio);
            // Truncated to integers, so later sizing works in whole pixels.
            int height = (int) (pdfHeight * ratio);

            pageSizes.add(new Size(width, height));
        }
    }
}
