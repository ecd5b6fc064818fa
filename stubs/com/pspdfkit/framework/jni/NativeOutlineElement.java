package com.pspdfkit.framework.jni;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for one entry of the native engine's outline: title, colour, style, where it leads
 * (a page index, or a URI) and its children.
 */
public final class NativeOutlineElement {
    @NonNull public final String title;
    public final int color;
    /** Typeface style: bold and/or italic. */
    public final int style;
    /** Target page index, or -1 when the entry leads to no page. */
    public final int pageIndex;
    @Nullable public final String uri;
    public final boolean expanded;
    @NonNull public final ArrayList<NativeOutlineElement> children;

    private NativeOutlineElement(@NonNull NativeDocument document, @NonNull PDOutlineItem item) throws IOException {
        title = item.getTitle() != null ? item.getTitle() : "";
        PDColor pdColor = item.getTextColor();
        float[] rgb = pdColor.getComponents();
        color = rgb.length == 3 ? Color.rgb(Math.round(rgb[0] * 255), Math.round(rgb[1] * 255), Math.round(rgb[2] * 255)) : Color.BLACK;
        style = (item.isBold() ? Typeface.BOLD : 0) | (item.isItalic() ? Typeface.ITALIC : 0);
        PDAction action = item.getAction();
        PDDestination destination = item.getDestination();
        if (destination == null && action instanceof PDActionGoTo) {
            destination = ((PDActionGoTo) action).getDestination();
        }
        if (destination instanceof PDNamedDestination) {
            destination = document.sources.get(0).getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        int page = -1;
        if (destination instanceof PDPageDestination) {
            PDPageDestination pageDestination = (PDPageDestination) destination;
            PDPage target = pageDestination.getPage();
            page = target != null ? document.sources.get(0).getPages().indexOf(target) : pageDestination.getPageNumber();
        }
        pageIndex = page;
        uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
        expanded = item.isNodeOpen();
        children = children(document, item);
    }

    @NonNull
    static ArrayList<NativeOutlineElement> children(@NonNull NativeDocument document, @NonNull PDOutlineNode node) {
        ArrayList<NativeOutlineElement> elements = new ArrayList<>();
        for (PDOutlineItem child : node.children()) {
            try {
                elements.add(new NativeOutlineElement(document, child));
            } catch (IOException e) {
                // An entry whose target can't be read is left out.
            }
        }
        return elements;
    }
}
