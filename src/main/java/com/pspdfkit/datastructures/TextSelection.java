package com.pspdfkit.datastructures;

/** Text selected on a page, as the text selection listeners are told of it. */
public final class TextSelection {
}
