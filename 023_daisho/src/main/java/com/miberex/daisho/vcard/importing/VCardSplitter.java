/*
 * Splits text holding one or more vCards into one string per card. The constructor breaks the
 * input into lines on CRLF or LF and counts lines starting with BEGIN:VCARD. With zero cards it
 * prepares an empty list, and with one card a list holding the untouched input. With more cards
 * the list stays null until getVCards walks the lines, ending each block at an END:VCARD line and
 * rejoining its lines with CRLF.
 */
package com.miberex.daisho.vcard.importing;

import com.miberex.daisho.core.utils.StringFunctions;

import java.util.LinkedList;
import java.util.List;

public class VCardSplitter {

	private static final String NEWLINE = "\r\n";
	/**
	 * Matches CRLF before a lone LF, so CRLF input does not leave a trailing carriage return on
	 * each line.
	 */
	private static final String NEWLINE_REGEX = NEWLINE + "|\n";
	private static final String BEGIN = "BEGIN:VCARD";
	private static final String END = "END:VCARD";
	private static final String[] EMPTY_ARRAY = new String[] {};

	
	private String[] lines = null;
	/**
	 * -1 marks the count as not yet computed; getVCardCount caches it on first call.
	 */
	private int cardCount = -1;
	/**
	 * Index of the last line consumed; starts at -1 so the first getNextLine reads index 0.
	 */
	private int lineNumber = -1;
	/**
	 * Left null in the multi-card case so getVCards knows it still has to build the list.
	 */
	private List<String> vcardList = null;
	
	public VCardSplitter(String vcards) {
		getLines(vcards);
		int n = getVCardCount();
		
		switch(n) {
		case 0 : {		// either error or broken
			vcardList = new LinkedList<String>();
			break;
		}
		case 1 : {		// simple case -- input is 1 vcard, output a list with the original vcard
			vcardList = new LinkedList<String>();
			vcardList.add(vcards);
			break;
		}
		default :		// complex case -- call getVCards(), etc.
		}
	}

    public int getVCardCount() {
    	if(cardCount < 0){
	        cardCount = 0;
	
	        for(String line : lines) {
	            if(line.startsWith(BEGIN)) {      // quick and dirty
	                ++cardCount;
	            }
	        }
    	}

        return(cardCount);
    }
    
    /**
     * Builds the list once; later calls return the same list, and the line cursor has by then
     * reached the end.
     */
    public List<String> getVCards() {
    	if(vcardList == null){
    		vcardList = new LinkedList<String>();

    		String vcard;
    		while((vcard = getNextVCard()) != null){
    			vcardList.add(vcard);
    		}
    	}
		return(vcardList);
	}
    
    private String getNextVCard() {
    	if(areThereMoreLines()){
    		return(buildNextVCard());
    	}

		return(null);
	}

	private boolean areThereMoreLines() {
    	int next = lineNumber + 1;
    	if(next < lines.length){
    		return(true);
    	}
		return(false);
	}

	/**
	 * Collects lines up to and including END:VCARD, or until the lines run out. Any lines before
	 * BEGIN (blank ones included) become part of the block.
	 */
	private String buildNextVCard() {
		StringBuilder b = new StringBuilder();
		
		String line;
		do {
			line = getNextLine();
		}while(append(line, b));
		
		return(b.toString());
	}

	private boolean append(String line, StringBuilder b) {
		if(line == null){		// input ran out before END
			return(false);
		}
		b.append(line).append(NEWLINE);
		return(!line.equals(END));		// returns false (stops processing lines) when END is reached
	}

	private String getNextLine() {
		++lineNumber;
		if(lineNumber < lines.length){
			return(lines[lineNumber]);
		}
		return null;
	}

	/**
	 * Must run before getVCardCount, which iterates the lines array. Null or empty input, as
	 * judged by StringFunctions.isEmpty, becomes an empty array, so the count is 0.
	 */
	private void getLines(String vcards) {		// breaks multiple cards into one string per line
    	if(lines == null){
    		if(StringFunctions.isEmpty(vcards)){
    			lines = EMPTY_ARRAY;
    		}else{
    			lines = vcards.split(NEWLINE_REGEX);
    		}
    	}
	}

}
