/*
 * Stand-in for the HTML/plain-text composer of richhtml4eclipse (outside code that no registry serves).
 * Two editors on a stack: the HTML one holds the markup as text, the plain one the plain text; each
 * keeps its own content and selectHtml chooses the one shown.
 */
package de.spiritlink.richhtml4eclipse.tools.composer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

public class HtmlPlainTextComposer extends Composite {

	private final StackLayout stack = new StackLayout();
	private final StyledText htmlEditor;
	private final StyledText plainEditor;

	public HtmlPlainTextComposer(Composite parent, int style) {
		super(parent, style);
		setLayout(stack);
		htmlEditor = new StyledText(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		plainEditor = new StyledText(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		selectHtml(true);
	}

	public void setHtml(String html) {
		htmlEditor.setText(html == null ? "" : html);
	}

	public String getHtml() {
		return htmlEditor.getText();
	}

	public void setText(String text) {
		plainEditor.setText(text == null ? "" : text);
	}

	public String getText() {
		return plainEditor.getText();
	}

	public void selectHtml(boolean html) {
		stack.topControl = html ? htmlEditor : plainEditor;
		layout();
	}

	public boolean isHtml() {
		return stack.topControl == htmlEditor;
	}

	/**
	 * True when the shown editor has no visible text (for HTML: nothing left without tags and
	 * non-breaking spaces).
	 */
	public boolean isEmpty() {
		if (isHtml()) {
			return getHtml().replaceAll("<[^>]*>", "").replace("&nbsp;", "").trim().isEmpty();
		}
		return getText().trim().isEmpty();
	}

	/**
	 * Inserts into the shown editor at the caret (replacing a selection) and puts the caret after it.
	 */
	public void insertAtCursorPosition(String text) {
		StyledText editor = (StyledText) stack.topControl;
		int offset = editor.getSelection().x;
		editor.insert(text);
		editor.setCaretOffset(offset + text.length());
	}
}
