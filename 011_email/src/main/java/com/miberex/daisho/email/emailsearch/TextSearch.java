package com.miberex.daisho.email.emailsearch;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.InputDialog;

/**
 * This class is responsible to search a text string in a complete sentence or document
 * and calculates a score according to relevance in percentage
 * 
 */
public class TextSearch
{
	static Logger log=Logger.getLogger(TextSearch.class);

	/**
	 * Stand-alone experiment: it reads a fixed file from the working directory and asks for a
	 * search term in a dialog.
	 */
	public static void main(final String[] args) throws IOException
	{
		
		final FileInputStream fis=new FileInputStream("FinalDocQuickCar.doc");
		final int available=fis.available();
		// available() is taken as the whole file size, and a single read() fills the buffer.
		final byte[] bytes=new byte[available];
		fis.read(bytes);
		final String content=new String(bytes);
		log.debug(content);
		final InputDialog dialog=new InputDialog(null, Messages.getString("TextSearch.1"), Messages.getString("TextSearch.2"), null, null); //$NON-NLS-1$ //$NON-NLS-2$
		dialog.open();
		final String term=dialog.getValue();
		// The term is split on single whitespace characters; each part is compared with content
		// words only by their first character.
		final String[] termSplited=term.split("\\s");
		final int termArrayLenght=termSplited.length;
		
		log.debug(Messages.getString("TextSearch.4")+term); //$NON-NLS-1$
		final String[] contenSplitedbyGap=content.split(Messages.getString("TextSearch.5")); //$NON-NLS-1$
		
		final List<String> potentialMatches=new ArrayList<String>();
		log.debug("Number Of Word To Be Performed: " + contenSplitedbyGap.length); //$NON-NLS-1$
		for (int i=0; i<contenSplitedbyGap.length; i++)
		{
			try
			{
			if(contenSplitedbyGap[i].charAt(0)==termSplited[0].charAt(0))
			{
				String potMatch=contenSplitedbyGap[i];
				int noOfIter=0;
				// Extends the candidate while the following words start with the same letters as
				// the next term words, up to the term's word count.
				for (int k=i+1; k<(i+termArrayLenght);k++)
				{
					if(contenSplitedbyGap[k].charAt(0)==termSplited[k-i].charAt(0))
					{
						potMatch=potMatch+" "+contenSplitedbyGap[k]; //$NON-NLS-1$
						noOfIter++;
					}
					else
					{
						break;
					}
				}
				// Skips the words already taken into this candidate so they do not start a new
				// one.
				i=i+noOfIter;
				potentialMatches.add(potMatch);
			}
		}
		catch(Exception e)
		{/*
		 * Runtime exception, most probably due to array access of non existing element. It happens only at the end 
		 * of the string array element.
		 * This exception caught for if the length of the content string array length is less than or equal to match
		 * string array.
		*/}
		}
		log.debug(Messages.getString("TextSearch.8")+potentialMatches.size()); //$NON-NLS-1$
		final Iterator iterator=potentialMatches.iterator();
		int exactmatch=0;
		int relavance=0;
		double relavanceInPercentage=0;
		
		while (iterator.hasNext())
		{
			
			final String item=(String) iterator.next();
				
			// An exact case-insensitive match scores the full term length; anything else scores
			// one point per character that equals the term character at the same index.
			if(item.equalsIgnoreCase(term))
			{
				relavance=relavance+term.length();
				exactmatch++;
			}
			else
			{
				final StringCharacterIterator charIter=new StringCharacterIterator(item);
				for (char character = charIter.current(); character != CharacterIterator.DONE; character = charIter.next())
				{
					// Characters of a candidate beyond the term's end score nothing.
					if (charIter.getIndex() < term.length() && character == term.charAt(charIter.getIndex()))
					{
						relavance++;
					}
				}
			}
			
		}
		// Average relevance per candidate as a percentage of the term length, in floating point.
		// With no matches the percentage stays 0.
		relavanceInPercentage=potentialMatches.isEmpty() ? 0 : (double) relavance/potentialMatches.size()*100/term.length();
		log.debug(Messages.getString("TextSearch.0")+exactmatch); //$NON-NLS-1$
		log.debug(Messages.getString("TextSearch.10")+relavanceInPercentage); //$NON-NLS-1$
	}

}
