/*
 * Reads one line per call through a 1024-char buffer whose position and fill count persist between
 * calls, so a line may span several refills and the next line starts mid-buffer; double quotes
 * stay in the text.
 */
package com.miberex.daisho.core.dsv;

import java.io.IOException;
import java.io.Reader;

public class DSVLineReader implements ILineReader {
    
	private static final int BUFFER_SIZE = 1024;
	private final Reader reader;
	private final char[] buffer = new char[BUFFER_SIZE];
	
    /**
     * pt starts at BUFFER_SIZE to force a fill on the first call; read holds the last fill count,
     * -1 once input is exhausted.
     */
    private int pt = BUFFER_SIZE;
    private int read = -1;
    
	public DSVLineReader(Reader reader){
        this.reader = reader;
    }
    
	@Override
	public String readLine() throws IOException {
		boolean inQuote = false;
		boolean inEndLx = false;
		StringBuilder lineBuffer = new StringBuilder(BUFFER_SIZE);
		
		if(pt >= BUFFER_SIZE){
			read = reader.read(buffer);
			pt = 0;
		}
		
		// Newlines inside double quotes are kept as part of the line
		while(read > 0){
			
			while(pt < read){
				
				char ch = buffer[pt];
				
				if(ch == '"'){
					inQuote = !inQuote;
				}else if(!inQuote){
					if(ch == '\n'){
						inEndLx = true;
						pt++;
						break;
					}
				}
                
				lineBuffer.append(ch);
				pt++;
			}
			
			if(inEndLx){
				break;
			}
			
			read = reader.read(buffer);
			pt = 0;
		}
		
		// read > 0 means the loop stopped on a newline, so an empty line gives ""; at end of input
		// only leftover text is returned, otherwise null.
		if(read > 0 || (read == -1 && lineBuffer.length() > 0)){
            return lineBuffer.toString();
        }
        
		return null;
	}

}
