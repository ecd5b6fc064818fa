/*
 * Stand-in for the native engine's annotation storage, on PDFBox: it hands each PDF annotation over
 * as the FlatBuffers property table that AnnotationSerializer reads (RootTable's fields), writes
 * the tables of changed properties that AnnotationPropertyDictionary sends back into the PDF
 * annotation, and adds annotations to pages and removes them. Handed over: type, flags, id,
 * bounding box, colour, alpha, contents, name, subject (a stamp's is its stamp name), creator,
 * creation date, ink lines and line width, markup rects, free text size and colour, note icon,
 * a stamp's title (its localized subject, kept as its /Subj) and subtext (kept as /Subtext) and a
 * link's URI. A stamp without an appearance of its own gets a plain one: its frame and its title in
 * its colour, drawn anew when it changes. A squiggly gets a plain one whenever it changes (PDFBox's
 * shows little): a zig-zag line along the bottom of each of its rects in its colour.
 */
package com.pspdfkit.framework.jni;

import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.framework.BoxTable;
import com.pspdfkit.framework.RootTable;
import com.pspdfkit.framework.SizeTable;
import com.pspdfkit.framework.Table;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDAppearanceContentStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionNamed;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquiggly;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

public final class NativeAnnotationManager {
    @NonNull private final NativeDocument document;
    /** The stamps whose appearance this stand-in drew. */
    private final Set<COSDictionary> drawnStamps = Collections.newSetFromMap(new WeakHashMap<>());

    public NativeAnnotationManager(@NonNull NativeDocument document) {
        this.document = document;
    }

    /** A new annotation of the type for the page; addAnnotation puts it on the page. */
    @NonNull
    public NativeAnnotation createAnnotation(int pageIndex, @NonNull NativeAnnotationType type) throws IOException {
        COSDictionary dictionary = new COSDictionary();
        dictionary.setItem(COSName.TYPE, COSName.ANNOT);
        for (String subtype : new String[] {"Text", "Highlight", "StrikeOut", "Underline", "Squiggly", "FreeText", "Ink", "Stamp", "Link"}) {
            if (NativeAnnotationType.fromSubtype(subtype) == type) {
                dictionary.setName(COSName.SUBTYPE, subtype);
            }
        }
        return new NativeAnnotation(document, pageIndex, PDAnnotation.createAnnotation(dictionary));
    }

    public void addAnnotation(@NonNull NativeAnnotation annotation) throws IOException {
        synchronized (document) {
            PDPage page = document.pdPage(annotation.getAbsolutePageIndex());
            List<PDAnnotation> annotations = new ArrayList<>(page.getAnnotations());
            annotations.add(annotation.pdAnnotation);
            page.setAnnotations(annotations);
            annotation.pdAnnotation.setPage(page);
        }
    }

    public void removeAnnotation(@NonNull NativeAnnotation annotation) throws IOException {
        synchronized (document) {
            PDPage page = document.pdPage(annotation.getAbsolutePageIndex());
            List<PDAnnotation> annotations = new ArrayList<>();
            for (PDAnnotation other : page.getAnnotations()) {
                if (other.getCOSObject() != annotation.pdAnnotation.getCOSObject()) {
                    annotations.add(other);
                }
            }
            page.setAnnotations(annotations);
        }
    }

    /** The annotation's properties as a property table. */
    @NonNull
    public byte[] getProperties(@NonNull NativeAnnotation annotation) throws IOException {
        synchronized (document) {
            PDAnnotation a = annotation.pdAnnotation;
            PDAnnotationMarkup markup = a instanceof PDAnnotationMarkup ? (PDAnnotationMarkup) a : null;
            boolean stamp = a instanceof PDAnnotationRubberStamp;
            if (stamp && a.getAppearance() == null) {
                drawStamp((PDAnnotationRubberStamp) a, document.sourceOf(annotation.getAbsolutePageIndex()));
            }
            FlatBufferBuilder b = new FlatBufferBuilder(256);
            // Strings, vectors and tables go before the root table.
            int contents = string(b, a.getContents());
            int name = string(b, a.getAnnotationName());
            int creator = string(b, markup != null ? markup.getTitlePopup() : null);
            int subject = string(b, a instanceof PDAnnotationRubberStamp ? ((PDAnnotationRubberStamp) a).getName() : markup != null ? markup.getSubject() : null);
            int icon = string(b, a instanceof PDAnnotationText ? ((PDAnnotationText) a).getName() : null);
            int rects = a instanceof PDAnnotationTextMarkup ? rects(b, ((PDAnnotationTextMarkup) a).getQuadPoints()) : 0;
            int lines = a instanceof PDAnnotationInk ? lines(b, ((PDAnnotationInk) a).getInkList()) : 0;
            int action = a instanceof PDAnnotationLink ? linkAction(b, (PDAnnotationLink) a, document.sourceOf(annotation.getAbsolutePageIndex())) : 0;
            int subtext = stamp ? string(b, a.getCOSObject().getString("Subtext")) : 0;
            int title = stamp ? string(b, markup.getSubject()) : 0;
            float[] textStyle = a instanceof PDAnnotationFreeText ? textStyle(((PDAnnotationFreeText) a).getDefaultAppearance()) : null;

            b.startTable(50);
            b.addShort(0, (short) annotation.getAnnotationType().ordinal(), 0);
            b.addInt(1, a.getAnnotationFlags(), 0);
            b.addLong(3, annotation.getAnnotationID(), 0);
            PDRectangle r = a.getRectangle();
            if (r != null) {
                b.addStruct(4, BoxTable.createBox(b, r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY()), 0);
            }
            b.addOffset(5, rects, 0);
            b.addOffset(7, lines, 0);
            b.addOffset(8, action, 0);
            b.addOffset(10, icon, 0);
            if (a.getColor() != null) {
                b.addStruct(11, unsignedInt(b, 0xFF000000 | a.getColor().toRGB()), 0);
            }
            if (textStyle != null) {
                b.addStruct(14, unsignedInt(b, Color.rgb((int) textStyle[1], (int) textStyle[2], (int) textStyle[3])), 0);
                // NaN is no default, so the field is always written.
                b.addFloat(25, textStyle[0], Double.NaN);
            }
            if (a instanceof PDAnnotationInk) {
                b.addFloat(16, markup.getBorderStyle() != null ? markup.getBorderStyle().getWidth() : 1, Double.NaN);
            }
            b.addFloat(17, markup != null ? markup.getConstantOpacity() : 1, Double.NaN);
            b.addOffset(36, name, 0);
            b.addOffset(37, creator, 0);
            b.addOffset(38, subject, 0);
            b.addOffset(39, subtext, 0);
            b.addOffset(40, title, 0);
            b.addOffset(41, contents, 0);
            if (markup != null && markup.getCreationDate() != null) {
                b.prep(8, 8);
                b.putLong(markup.getCreationDate().getTimeInMillis() / 1000);
                b.addStruct(42, b.offset(), 0);
            }
            b.finish(b.endTable());
            return b.sizedByteArray();
        }
    }

    /**
     * Writes the fields the property table holds into the annotation, renews its appearance and
     * returns its bounding box (an ink annotation's box follows its lines).
     */
    @NonNull
    public RectF setProperties(@NonNull NativeAnnotation annotation, @NonNull byte[] properties) {
        synchronized (document) {
            PDAnnotation a = annotation.pdAnnotation;
            PDAnnotationMarkup markup = a instanceof PDAnnotationMarkup ? (PDAnnotationMarkup) a : null;
            RootTable t = RootTable.getRootAs(ByteBuffer.wrap(properties));
            ByteBuffer bb = t.bb;
            int o;
            if ((o = t.__offset(12)) != 0) {
                int p = o + t.bb_pos;
                a.setRectangle(new PDRectangle(bb.getFloat(p), bb.getFloat(p + 4), bb.getFloat(p + 8) - bb.getFloat(p), bb.getFloat(p + 12) - bb.getFloat(p + 4)));
            }
            if ((o = t.__offset(26)) != 0) {
                a.setColor(pdColor(bb.getInt(o + t.bb_pos)));
            }
            if ((o = t.__offset(86)) != 0) {
                a.setContents(t.__string(o + t.bb_pos));
            }
            if ((o = t.__offset(76)) != 0) {
                a.setAnnotationName(t.__string(o + t.bb_pos));
            }
            if (markup != null) {
                if ((o = t.__offset(78)) != 0) {
                    markup.setTitlePopup(t.__string(o + t.bb_pos));
                }
                if ((o = t.__offset(80)) != 0 && a instanceof PDAnnotationRubberStamp) {
                    ((PDAnnotationRubberStamp) a).setName(t.__string(o + t.bb_pos));
                } else if (o != 0) {
                    markup.setSubject(t.__string(o + t.bb_pos));
                }
                if ((o = t.__offset(84)) != 0 && a instanceof PDAnnotationRubberStamp) {
                    markup.setSubject(t.__string(o + t.bb_pos));
                }
                if ((o = t.__offset(82)) != 0 && a instanceof PDAnnotationRubberStamp) {
                    a.getCOSObject().setString("Subtext", t.__string(o + t.bb_pos));
                }
                if ((o = t.__offset(38)) != 0) {
                    markup.setConstantOpacity(bb.getFloat(o + t.bb_pos));
                }
                if ((o = t.__offset(88)) != 0) {
                    Calendar created = Calendar.getInstance();
                    created.setTimeInMillis(bb.getLong(o + t.bb_pos) * 1000);
                    markup.setCreationDate(created);
                }
            }
            if (a instanceof PDAnnotationText && (o = t.__offset(24)) != 0) {
                ((PDAnnotationText) a).setName(t.__string(o + t.bb_pos));
            }
            if (a instanceof PDAnnotationTextMarkup && t.getCount() > 0) {
                float[] quads = new float[t.getCount() * 8];
                for (int i = 0; i < t.getCount(); i++) {
                    int p = t.__vector(t.__offset(14)) + i * 16;
                    float left = bb.getFloat(p), bottom = bb.getFloat(p + 4), right = bb.getFloat(p + 8), top = bb.getFloat(p + 12);
                    System.arraycopy(new float[] {left, top, right, top, left, bottom, right, bottom}, 0, quads, i * 8, 8);
                }
                ((PDAnnotationTextMarkup) a).setQuadPoints(quads);
            }
            if (a instanceof PDAnnotationInk) {
                if ((o = t.__offset(36)) != 0) {
                    PDBorderStyleDictionary border = new PDBorderStyleDictionary();
                    border.setWidth(bb.getFloat(o + t.bb_pos));
                    markup.setBorderStyle(border);
                }
                if (t.getIndex() > 0) {
                    setLines((PDAnnotationInk) a, t);
                }
            }
            if (a instanceof PDAnnotationFreeText && (t.__offset(32) != 0 || t.__offset(54) != 0)) {
                float[] style = textStyle(((PDAnnotationFreeText) a).getDefaultAppearance());
                if ((o = t.__offset(54)) != 0) {
                    style[0] = bb.getFloat(o + t.bb_pos);
                }
                if ((o = t.__offset(32)) != 0) {
                    int color = bb.getInt(o + t.bb_pos);
                    style[1] = Color.red(color);
                    style[2] = Color.green(color);
                    style[3] = Color.blue(color);
                }
                ((PDAnnotationFreeText) a).setDefaultAppearance(String.format(Locale.US, "/Helv %s Tf %s %s %s rg",
                        style[0], style[1] / 255, style[2] / 255, style[3] / 255));
            }
            a.setModifiedDate(Calendar.getInstance());
            // Stamps keep an appearance of their own (an image, say), else get the plain one anew;
            // squigglies get the plain one anew; PDFBox draws the other kinds anew.
            if (a instanceof PDAnnotationSquiggly) {
                drawSquiggly((PDAnnotationSquiggly) a, document.sourceOf(annotation.getAbsolutePageIndex()));
            } else if (!(a instanceof PDAnnotationRubberStamp)) {
                a.setAppearance(null);
                a.constructAppearances(document.sourceOf(annotation.getAbsolutePageIndex()));
            } else if (a.getAppearance() == null || drawnStamps.contains(a.getCOSObject())) {
                drawStamp((PDAnnotationRubberStamp) a, document.sourceOf(annotation.getAbsolutePageIndex()));
            }
            PDRectangle r = a.getRectangle();
            return r == null ? new RectF() : new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY());
        }
    }

    /** Draws the stamp's appearance: its frame and its title (subject, else name) in its colour (else black). */
    private void drawStamp(@NonNull PDAnnotationRubberStamp stamp, @NonNull PDDocument pdf) {
        PDRectangle r = stamp.getRectangle();
        if (r == null) {
            return;
        }
        PDAppearanceStream form = new PDAppearanceStream(pdf);
        form.setBBox(new PDRectangle(r.getWidth(), r.getHeight()));
        form.setResources(new PDResources());
        PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        StringBuilder title = new StringBuilder();
        try (PDAppearanceContentStream content = new PDAppearanceContentStream(form)) {
            // Characters the font can't show become question marks.
            String name = stamp.getSubject() != null ? stamp.getSubject() : stamp.getName();
            for (char c : (name == null ? "" : name).toCharArray()) {
                try {
                    font.encode(String.valueOf(c));
                    title.append(c);
                } catch (IllegalArgumentException e) {
                    title.append('?');
                }
            }
            PDColor color = stamp.getColor() != null ? stamp.getColor() : pdColor(Color.BLACK);
            content.setStrokingColor(color);
            content.setNonStrokingColor(color);
            content.setLineWidth(2);
            content.addRect(1, 1, r.getWidth() - 2, r.getHeight() - 2);
            content.stroke();
            float width = font.getStringWidth(title.toString()) / 1000;
            float size = Math.min(r.getHeight() / 2, width > 0 ? (r.getWidth() - 8) / width : 0);
            content.beginText();
            content.setFont(font, size);
            content.newLineAtOffset((r.getWidth() - width * size) / 2, (r.getHeight() - size * 0.7f) / 2);
            content.showText(title.toString());
            content.endText();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(form);
        stamp.setAppearance(appearance);
        drawnStamps.add(stamp.getCOSObject());
    }

    /**
     * Draws the squiggly's appearance: a zig-zag line under each rect, in its colour (else black);
     * its rectangle grows down to hold the lines.
     */
    private static void drawSquiggly(@NonNull PDAnnotationSquiggly squiggly, @NonNull PDDocument pdf) {
        PDRectangle r = squiggly.getRectangle();
        float[] quads = squiggly.getQuadPoints();
        if (r == null || quads == null) {
            return;
        }
        // Teeth a quarter of the rect's height high and wide, drawn half as thick, under the rect.
        float bottom = r.getLowerLeftY();
        for (int i = 0; i + 8 <= quads.length; i += 8) {
            float[] box = quadBox(quads, i);
            bottom = Math.min(bottom, box[1] - (box[3] - box[1]) * 3 / 8);
        }
        r = new PDRectangle(r.getLowerLeftX(), bottom, r.getWidth(), r.getUpperRightY() - bottom);
        squiggly.setRectangle(r);
        PDAppearanceStream form = new PDAppearanceStream(pdf);
        form.setBBox(r);
        form.setResources(new PDResources());
        try (PDAppearanceContentStream content = new PDAppearanceContentStream(form)) {
            content.setStrokingColor(squiggly.getColor() != null ? squiggly.getColor() : pdColor(Color.BLACK));
            for (int i = 0; i + 8 <= quads.length; i += 8) {
                float[] box = quadBox(quads, i);
                float step = (box[3] - box[1]) / 4;
                content.setLineWidth(step / 2);
                float base = box[1] - step - step / 4;
                content.moveTo(box[0], base);
                for (int k = 1; box[0] + k * step <= box[2]; k++) {
                    content.lineTo(box[0] + k * step, k % 2 == 1 ? base + step : base);
                }
                content.stroke();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(form);
        squiggly.setAppearance(appearance);
    }

    /** Sets the ink lines of the table and a box around them (PDFBox widens it when it draws the lines). */
    private static void setLines(PDAnnotationInk ink, RootTable t) {
        ByteBuffer bb = t.bb;
        float[][] lines = new float[t.getIndex()][];
        RectF box = null;
        for (int i = 0; i < lines.length; i++) {
            Table path = new SizeTable();
            path.bb_pos = t.__indirect(t.__vector(t.__offset(18)) + i * 4);
            path.bb = bb;
            int o = path.__offset(4);
            int count = o != 0 ? path.__vector_len(o) : 0;
            lines[i] = new float[count * 2];
            for (int j = 0; j < count; j++) {
                float x = bb.getFloat(path.__vector(o) + j * 12), y = bb.getFloat(path.__vector(o) + j * 12 + 4);
                lines[i][j * 2] = x;
                lines[i][j * 2 + 1] = y;
                box = box == null ? new RectF(x, y, x, y) : new RectF(Math.min(box.left, x), Math.min(box.top, y), Math.max(box.right, x), Math.max(box.bottom, y));
            }
        }
        ink.setInkList(lines);
        if (box != null) {
            ink.setRectangle(new PDRectangle(box.left, box.top, box.width(), box.height()));
        }
    }

    private static int string(FlatBufferBuilder b, @Nullable String s) {
        return s == null ? 0 : b.createString(s);
    }

    /** A four-byte struct holding the value, written where the table field refers to it. */
    private static int unsignedInt(FlatBufferBuilder b, int value) {
        b.prep(4, 4);
        b.putInt(value);
        return b.offset();
    }

    /** The rects around the quadrilaterals (eight numbers each) of a text markup annotation. */
    private static int rects(FlatBufferBuilder b, @Nullable float[] quads) {
        int count = quads == null ? 0 : quads.length / 8;
        b.startVector(16, count, 4);
        for (int i = count - 1; i >= 0; i--) {
            float[] box = quadBox(quads, i * 8);
            BoxTable.createBox(b, box[0], box[1], box[2], box[3]);
        }
        return b.endVector();
    }

    /** The box (left, bottom, right, top) around the quadrilateral of eight numbers from index start. */
    private static float[] quadBox(float[] quads, int start) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int k = start; k < start + 8; k += 2) {
            box[0] = Math.min(box[0], quads[k]);
            box[2] = Math.max(box[2], quads[k]);
            box[1] = Math.min(box[1], quads[k + 1]);
            box[3] = Math.max(box[3], quads[k + 1]);
        }
        return box;
    }

    /** Ink lines: a vector of tables whose first field is a vector of (x, y, 0) points. */
    private static int lines(FlatBufferBuilder b, float[][] inkList) {
        int[] paths = new int[inkList.length];
        for (int i = 0; i < inkList.length; i++) {
            b.startVector(12, inkList[i].length / 2, 4);
            for (int j = inkList[i].length / 2 - 1; j >= 0; j--) {
                b.prep(4, 12);
                b.putFloat(0);
                b.putFloat(inkList[i][j * 2 + 1]);
                b.putFloat(inkList[i][j * 2]);
            }
            int points = b.endVector();
            b.startTable(1);
            b.addOffset(0, points, 0);
            paths[i] = b.endTable();
        }
        b.startVector(4, paths.length, 4);
        for (int i = paths.length - 1; i >= 0; i--) {
            b.addOffset(paths[i]);
        }
        return b.endVector();
    }

    /**
     * The link's action as an action table: its first field the kind (0 URI, 1 go to page, 2
     * named), the second the page index, the third the action's name, the fourth a table holding
     * the URI. Go-to targets are page destinations, direct or named, in the source the link is in;
     * 0 when there is no action of these kinds.
     */
    private int linkAction(FlatBufferBuilder b, @NonNull PDAnnotationLink link, @NonNull PDDocument source) throws IOException {
        PDAction action = link.getAction();
        PDDestination destination = link.getDestination();
        if (destination == null && action instanceof PDActionGoTo) {
            destination = ((PDActionGoTo) action).getDestination();
        }
        if (destination instanceof PDNamedDestination) {
            destination = source.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        int target = 0;
        int name = 0;
        int kind;
        int page = -1;
        if (action instanceof PDActionURI && ((PDActionURI) action).getURI() != null) {
            int string = b.createString(((PDActionURI) action).getURI());
            b.startTable(1);
            b.addOffset(0, string, 0);
            target = b.endTable();
            kind = 0;
        } else if (destination instanceof PDPageDestination) {
            PDPageDestination pageDestination = (PDPageDestination) destination;
            page = document.pageIndex(source, pageDestination.getPage() != null ? source.getPages().indexOf(pageDestination.getPage()) : pageDestination.getPageNumber());
            kind = 1;
        } else if (action instanceof PDActionNamed && ((PDActionNamed) action).getN() != null) {
            name = b.createString(((PDActionNamed) action).getN());
            kind = 2;
        } else {
            return 0;
        }
        b.startTable(4);
        b.addInt(0, kind, -1);
        b.addInt(1, page, -1);
        b.addOffset(2, name, 0);
        b.addOffset(3, target, 0);
        return b.endTable();
    }

    /** Text size and colour (0 to 255 each) of a free text appearance string such as "/Helv 12 Tf 1 0 0 rg". */
    private static float[] textStyle(@Nullable String appearance) {
        float[] style = {12, 0, 0, 0};
        String[] tokens = appearance == null ? new String[0] : appearance.trim().split("\\s+");
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].equals("Tf") && i >= 1) {
                style[0] = Float.parseFloat(tokens[i - 1]);
            } else if (tokens[i].equals("rg") && i >= 3) {
                for (int c = 0; c < 3; c++) {
                    style[c + 1] = Math.round(Float.parseFloat(tokens[i - 3 + c]) * 255);
                }
            } else if (tokens[i].equals("g") && i >= 1) {
                style[1] = style[2] = style[3] = Math.round(Float.parseFloat(tokens[i - 1]) * 255);
            }
        }
        return style;
    }

    private static PDColor pdColor(int color) {
        return new PDColor(new float[] {Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f}, PDDeviceRGB.INSTANCE);
    }
}
