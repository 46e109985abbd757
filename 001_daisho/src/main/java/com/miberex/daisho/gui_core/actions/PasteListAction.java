/*
 * Builds a context menu that offers each non-blank line of the system clipboard's text as its own
 * item. Choosing an item appends that trimmed line to the text field or combo given to the
 * constructor. The menu is rebuilt each time it is about to show, so its items follow the
 * clipboard's current contents. Each constructor sets exactly one of the two widgets, and the item
 * action checks which one is present.
 */
package com.miberex.daisho.gui_core.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

public class PasteListAction extends MenuManager implements IMenuListener{

	private final Text entryText;
	private ArrayList<Action> pasteLines = new ArrayList<Action>();
	private final Combo entryCombo;
	

	String lastStatusText;


	public PasteListAction(Text entryText) {
		this.entryText = entryText;
		this.entryCombo = null;
		addMenuListener(this);
		
	}

	public PasteListAction(Combo entryCombo) {
		this.entryCombo = entryCombo;
		this.entryText = null;
		addMenuListener(this);
		
	}

	public void createAction() {
		String clipboardData="";
		
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(null);
		final boolean hasTransferableText = (contents != null)
				&& contents.isDataFlavorSupported(DataFlavor.stringFlavor);

		if (hasTransferableText) {
			try {
				clipboardData = (String) contents
						.getTransferData(DataFlavor.stringFlavor);
			} catch (Exception ex) {
				ex.printStackTrace();
			}


			if(clipboardData.isEmpty())
				return;

			
			// The text is split only on "\n", but trim still turns a Windows line "a\r" into "a".
			String[]data = clipboardData.split("\n");
			for (int i = 0; i < data.length; i++) {
				if(data[i].trim().isEmpty())
					continue;
				// Each anonymous action captures its own final copy of the line, so every item
				// appends a different string.
				final String currentString= data[i].trim();
				Action currentAction = new Action(currentString){
					public void run(){
						if(entryText != null){
								entryText.setText(entryText.getText()+currentString);
						}else{
								entryCombo.setText(entryCombo.getText()+currentString);
						}
					}
				};
				pasteLines.add(currentAction);
				
			}
			initializeMenu();
			
		}
	}

	private void initializeMenu() {
		for (int i=0; i<pasteLines.size();i++) {
			this.add(pasteLines.get(i));
		}
	}

	


	@Override
	public void menuAboutToShow(IMenuManager manager) {
		// Both the list and the menu items are emptied first, so lines from earlier clipboard
		// contents are not shown twice.
		pasteLines = new ArrayList<Action>();
		this.removeAll();
		createAction();

	}

}
