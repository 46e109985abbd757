/*
 * Reads one line per call, a character at a time, ignoring quotes; the ending '\n' is dropped but
 * a '\r' stays in the text.
 */
package com.miberex.daisho.core.dsv;

import java.io.IOException;
import java.io.Reader;

public class BasicDSVLineReader implements ILineReader {

    private final Reader reader;
	
    public BasicDSVLineReader(Reader reader){
        this.reader = reader;
    }
    
	@Override
	public String readLine() throws IOException {
		int ch;
		StringBuilder lineBuffer = new StringBuilder(1024);
		
		while((ch = reader.read()) != -1){
			
			if((char)ch == '\n'){
				break;
			}
			
			lineBuffer.append((char)ch);
			
		}
		
		// After a newline break ch is 10, so an empty line gives ""; null comes only at end of
		// input with nothing read.
		if(ch > 0 || (ch == -1 && lineBuffer.length() > 0)){
            return lineBuffer.toString();
        }
        
		return null;
	}

}
