package com.miberex.daisho.gui_core.utils;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.Printer;

/**
 * Prints plain text on a printer: one-inch margins, lines wrapped at word boundaries (a word
 * wider than the page is cut), new pages as needed. The caller disposes the printer.
 */
public class WrappingPrinter {

	private final Printer printer;
	private final String title;
	private final String contents;

	private GC gc;
	private int left;
	private int right;
	private int top;
	private int bottom;
	private int y;
	private int lineHeight;

	public WrappingPrinter(Printer printer, String title, String contents) {
		this.printer = printer;
		this.title = title;
		this.contents = contents == null ? "" : contents; //$NON-NLS-1$
	}

	public void print() {
		// startJob returns false when the job cannot start, for example when it is cancelled, and
		// then nothing is printed.
		if (!printer.startJob(title)) {
			return;
		}
		Rectangle area = printer.getClientArea();
		Rectangle trim = printer.computeTrim(0, 0, 0, 0);
		Point dpi = printer.getDPI();
		// One inch is dpi printer pixels, and the trim offset turns printable-area coordinates
		// into distances from the paper edge. Example: at 600 dpi with trim.x = -50, text starts
		// at x = 550, one inch from the edge.
		left = dpi.x + trim.x;
		right = area.width - dpi.x + trim.x + trim.width;
		top = dpi.y + trim.y;
		bottom = area.height - dpi.y + trim.y + trim.height;

		gc = new GC(printer);
		try {
			lineHeight = gc.getFontMetrics().getHeight();
			printer.startPage();
			y = top;
			// Tabs become four spaces. The -1 limit keeps trailing empty strings, so blank lines
			// at the end are printed too.
			String[] paragraphs = contents.replace("\t", "    ").split("\r\n|\r|\n", -1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (String paragraph : paragraphs) {
				printParagraph(paragraph);
			}
			printer.endPage();
			printer.endJob();
		} finally {
			gc.dispose();
		}
	}

	private void printParagraph(String paragraph) {
		int width = right - left;
		String line = ""; //$NON-NLS-1$
		// Splitting on single spaces keeps runs of spaces as empty words, so the spacing survives
		// rejoining.
		for (String word : paragraph.split(" ", -1)) { //$NON-NLS-1$
			String candidate = line.length() == 0 ? word : line + ' ' + word;
			if (gc.textExtent(candidate).x <= width) {
				line = candidate;
				continue;
			}
			if (line.length() > 0) {
				printLine(line);
			}
			// a word wider than the page is cut into pieces that fit
			while (word.length() > 1 && gc.textExtent(word).x > width) {
				int end = word.length() - 1;
				while (end > 1 && gc.textExtent(word.substring(0, end)).x > width) {
					end--;
				}
				printLine(word.substring(0, end));
				word = word.substring(end);
			}
			line = word;
		}
		// The last line is printed even when empty, so an empty paragraph leaves a blank line.
		printLine(line);
	}

	private void printLine(String line) {
		// A new page starts only when the next line would cross the bottom margin.
		if (y + lineHeight > bottom) {
			printer.endPage();
			printer.startPage();
			y = top;
		}
		gc.drawString(line, left, y, true);
		y += lineHeight;
	}
}
