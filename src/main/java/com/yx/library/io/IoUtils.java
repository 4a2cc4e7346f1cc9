/*
 * Static helpers for character I/O. readToString decodes an InputStream through copy into a
 * StringBuilderWriter, and every copy overload ends in copyLarge's buffered read/write loop. The
 * platform line separator is worked out once, when the class loads.
 */
package com.yx.library.io;

import com.yx.library.io.buffer.StringBuilderWriter;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * io 工具
 * */
public class IoUtils {
	
	public static final char separatorChar    = File.separatorChar;
    public static final String lineSeparator;
    
    static{
    	// Prints one empty line into an in-memory writer, so lineSeparator holds exactly what
    	// println emits on this platform; capacity 4 fits both \n and \r\n.
    	StringBuilderWriter builderWriter= new StringBuilderWriter(4);
    	PrintWriter printWriter = new PrintWriter(builderWriter);
    	printWriter.println();
    	lineSeparator			= builderWriter.toString();
    	printWriter.close();
    }
    
	public static void closeQuietly(InputStream stream){
		closeQuietly((Closeable)stream);
	}
	
	/**
	 * A null argument is ignored and any IOException from close is swallowed.
	 */
	public static void closeQuietly(Closeable closeable){
		try {
			if( closeable != null )
				closeable.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * 从stream中读取字符串
	 * */
	public static String readToString(InputStream stream,Charset charset) throws IOException{
		// The stream is read to its end but never closed here; closing stays with the caller.
		StringBuilderWriter stringBuilderWriter = new StringBuilderWriter();
		copy(stream, stringBuilderWriter, charset);
		return stringBuilderWriter.toString();
	}
	
    public static void copy(InputStream stream,Writer writer,Charset charset) throws IOException {
		final InputStreamReader in = new InputStreamReader(stream,CharsetUtils.orDefault(charset));
		copy(in, writer);
    }
    
    public static int copy(Reader reader,Writer writer) throws IOException{
        long count = copyLarge(reader, writer);
        // A total past int range, e.g. 3,000,000,000 chars, gives -1 instead of a wrapped negative
        // number; copyLarge returns the real count.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }
    
    public static long copyLarge(Reader reader,Writer writer) throws IOException{
    	return copyLarge(reader, writer, new char[4096]);
    }
    
   public static long copyLarge(final Reader input,final Writer output,final char[] buffer) throws IOException {
       long count = 0;
       int n = 0;
       // read gives -1 only at end of input; each pass writes just the n chars it filled, so
       // leftover buffer contents past n are never written.
       while (-1 != (n = input.read(buffer))) {
           output.write(buffer, 0, n);
           count += n;
       }
       return count;
   }
}
