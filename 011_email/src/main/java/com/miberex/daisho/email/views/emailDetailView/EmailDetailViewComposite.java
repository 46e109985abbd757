/*
 * Shows one mail as a header, a horizontal rule and a three-column row: a narrow toggle strip, a
 * collapsible column listing the mail's tag names, and an HTML-or-plain-text body viewer. The
 * constructor builds the whole widget tree with no mail; setEmail then passes the mail to the body
 * viewer and the header, stores it, and rebuilds the tag labels. Clicking the toggle strip flips
 * labelAreaVisible, and setLabelAreaVisible applies it by removing the tag column from the grid
 * and swapping the strip's arrow image. The two arrow images are made here and freed when the
 * composite is disposed. Printing is handed to the body viewer.
 */
package com.miberex.daisho.email.views.emailDetailView;

import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.email.views.functions.PrintEmail;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

public class EmailDetailViewComposite extends Composite implements PrintEmail.EmailPrintProvider{

	private HtmlPlainTextViewer emailViewer;
	private Composite labelArea;
	private Composite viewerArea;
	private Composite controlArea;
	private Composite labels;
	private Label controlLabel;
	private Image showLabelImage;
	/**
	 * The display's system font, used to measure and draw the arrow images; SWT system fonts
	 * belong to the display, so the dispose listener frees only the images.
	 */
	final private Font font = Display.getDefault().getSystemFont();
	final private Image hideLabelImage;
	/**
	 * Starts false, so the tag column is hidden until the strip is clicked. generateLabels also
	 * sets it to false for a mail without tags, but it does not apply the layout itself.
	 */
	private boolean labelAreaVisible = false;
	private DetailHeaderComposite header;
	private DO_Mail mail;
	/**
	 * Tag labels made for the current mail, kept so the next generateLabels can dispose them; the
	 * column's title and separator are not in this list.
	 */
	private List<Label> labelToShow;
	private Menu menu;


	/**
	 * Builds the widgets first, then sets the mail; a null mail leaves the view empty because
	 * setEmail ignores null.
	 */
	public EmailDetailViewComposite(Composite parent, int style, DO_Mail email,
			final boolean dbNested) {
		this(parent, style,dbNested);
		setEmail(email);

	}

	public EmailDetailViewComposite(Composite parent, int style, final boolean dbNested) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
		// Both arrow images must exist before controlLabel is given one below; hideLabelImage is
		// final, so it can only be assigned here.
		hideLabelImage = createRotatedText("<",font,getForeground(),getBackground(),SWT.DOWN);
		showLabelImage = createRotatedText(">",font,getForeground(),getBackground(),SWT.DOWN);
		header = new DetailHeaderComposite(this, SWT.NONE,dbNested);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label hr = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		hr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		viewerArea = new Composite(this, SWT.NONE);
		// Three columns, filled in creation order: toggle strip, tag column, body viewer. Only the
		// viewer grabs spare width.
		GridLayout composite_gridLayout = new GridLayout(3, false);
		composite_gridLayout.verticalSpacing = 0;
		composite_gridLayout.marginWidth = 0;
		composite_gridLayout.marginHeight = 0;
		viewerArea.setLayout(composite_gridLayout);
		viewerArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));


		//control area in the viewer composite
		controlArea = new Composite(viewerArea,SWT.NONE);
		controlArea.setLayout(new GridLayout(2,false));
		controlArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL,false,true));

		controlLabel = new Label(controlArea,SWT.VERTICAL | SWT.SHADOW_IN | SWT.CENTER);
		controlLabel.setLayoutData(new GridData(SWT.CENTER, SWT.FILL,false,true));
		controlLabel.setImage(hideLabelImage);
		controlLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The click flips the flag first, and setLabelAreaVisible then reads it.
				labelAreaVisible = !labelAreaVisible;
				setLabelAreaVisible();
			}
		});

		Label separator2 = new Label(controlArea,SWT.VERTICAL | SWT.SEPARATOR |SWT.SHADOW_ETCHED_OUT);
		separator2.setLayoutData(new GridData(SWT.CENTER, SWT.FILL,false,true));

		labelArea = new Composite(viewerArea, SWT.NONE);
		labelArea.setLayout(new GridLayout(2,false));
		labelArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL,false,true));
		labels = new Composite(labelArea, SWT.NONE);
		labels.setLayout(new GridLayout());
		labels.setLayoutData(new GridData(SWT.FILL, SWT.FILL,false,true));
		// One context menu serves both the tag column and its inner composite, so a right-click
		// anywhere in the column opens it.
		LabelMenuManager manager = new LabelMenuManager();
		menu = manager.createContextMenu(labels);
		labelArea.setMenu(menu);
		labels.setMenu(menu);

		final Label title = new Label(labels,SWT.NONE);
		title.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,false,false));
		title.setText("Labels");
		new Label(labels,SWT.SEPARATOR| SWT.HORIZONTAL);
	

		// Deferred to the event loop, so it rebuilds the labels for whichever mail is set by the
		// time it runs; with no mail it only disposes old labels.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				generateLabels();
			}
		});


		Label separator1 = new Label(labelArea,SWT.VERTICAL | SWT.SEPARATOR |SWT.SHADOW_ETCHED_OUT);
		separator1.setLayoutData(new GridData(SWT.CENTER, SWT.FILL,false,true));


		emailViewer = new HtmlPlainTextViewer(viewerArea, SWT.NONE);
		emailViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The header's show-attachments request goes to the body viewer, which shows the mail
		// again with attachment images.
		header.setShowAttachmentListener(emailViewer);
		addDisposeListener(disposeListener);
		// Applies the initial hidden state: the tag column is left out of the grid and the strip
		// shows the ">" image.
		setLabelAreaVisible();


	}

	/**
	 * Disposes the previous tag labels. If a mail is set, it adds one centered label per tag that
	 * is a DO_Tag and skips any other I_Tag kind, then lays out the column again. Example: a mail
	 * with three tags, one of which is not a DO_Tag, gets two labels.
	 */
	private void generateLabels() {
		if(labelToShow == null) labelToShow = new ArrayList<Label>();
		for(Label label:labelToShow){
			label.dispose();
		}
		if (mail == null) return;
		List<I_Tag> tags = mail.getAllTags();
		// With no tags the column is marked hidden; a null list is then treated as empty, so the
		// loop below adds nothing.
		if(tags == null || tags.isEmpty()) labelAreaVisible = false;
		if(tags == null) tags = new ArrayList<I_Tag>();
		for (I_Tag itag : tags) {
			if(!(itag instanceof DO_Tag)){
				continue;
			}
			DO_Tag tag = (DO_Tag)itag;
			Label label= new Label(labels,SWT.NONE);
			label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,false,false));
			label.setText(tag.getName());
			labelToShow.add(label);
		}

		// New child labels are not placed until their parents are laid out again.
		labels.layout();
		labelArea.layout();
	}

	private DisposeListener disposeListener = new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			hideLabelImage.dispose();
			showLabelImage.dispose();
		}
	};

	/**
	 * Setting exclude makes GridLayout skip the tag column, so the body viewer takes its width;
	 * setVisible alone would leave an empty gap. The arrow shows "<" while the column is open and
	 * ">" while it is closed.
	 */
	private void setLabelAreaVisible() {

		GridData gd = (GridData) labelArea.getLayoutData();
		gd.exclude = !labelAreaVisible;

		labelArea.setVisible(labelAreaVisible);

		controlLabel.setImage((labelAreaVisible ? hideLabelImage : showLabelImage));

		labelArea.layout();
		viewerArea.layout();
	}

	/**
	 * Uses true for dbNested and sets no mail.
	 */
	public EmailDetailViewComposite(Composite parent, int style) {
		this(parent, style, true);
	}

	/**
	 * Inits email viewing window
	 *
	 * @param email
	 *            Mail to set
	 */
	public void setEmail(DO_Mail email) {
		// A null mail is ignored, so the previous mail stays shown. The mail is stored before
		// generateLabels runs because generateLabels reads it.
		if (email != null) {
			emailViewer.setEmail(email);
			header.setEmail(email);
			mail = email;

			generateLabels();
			EmailDetailViewComposite.this.layout();
		}
	}
	@Override
	public void print(DO_Mail email){
		emailViewer.print(email);
	}

	public void setAttachMents(List<DO_Attach> attachmentList) {
		header.setAttachments(attachmentList);

	}


	/**
	 * Measures the text with a temporary GC on the current display, then draws it at the origin of
	 * a new image of exactly that size in the given colors. It must run on the UI thread,
	 * otherwise SWT.error throws. The caller owns the returned image and must dispose it.
	 */
	public Image createRotatedText(String text, Font font, Color foreground,
			Color background, int style) {

		Display display = Display.getCurrent();

		if (display == null) {
			SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
		}

		GC gc = new GC(display);
		gc.setFont(font);

		Point pt = gc.textExtent(text);

		// Each GC holds a native resource, so the measuring GC is freed before the drawing GC is
		// made.
		gc.dispose();

		Image stringImage = new Image(display, pt.x, pt.y);

		gc = new GC(stringImage);
		gc.setFont(font);
		gc.setForeground(foreground);
		gc.setBackground(background);

		gc.drawText(text, 0, 0);
		gc.dispose();

		return stringImage;
	}
}
