/*
 * Collects everything written into one StringBuilder, and toString returns all text so far;
 * IoUtils uses it to turn a decoded stream into a String.
 */
package com.yx.library.io.buffer;

import java.io.Serializable;
import java.io.Writer;

/**
 * 基于 StringBuilder 的 Writer 实现
 * */
public class StringBuilderWriter extends Writer implements Serializable{

	private final StringBuilder builder;
	
	public StringBuilderWriter() {
		builder = new StringBuilder();
	}
	
	public StringBuilderWriter(int capacity){
		builder = new StringBuilder(capacity);
	}
	
	/**
	 * Close and flush do nothing, so the writer stays usable and toString still works after close.
	 */
	@Override
	public void close() {
		
	}

	@Override
	public void flush() {
		
	}

	@Override
	public void write(String str) {
		if( str != null )
			builder.append(str);
	}

	@Override
	public void write(char[] cbuf,int off, int len) {
		 // A null array or string is skipped silently, whereas the append overloads pass null on
		 // to StringBuilder.
		 if (cbuf != null) {
			 builder.append(cbuf, off, len);
		 }
	}
	
	@Override
	public Writer append(char c) {
		builder.append(c);
		return this;
	}

	@Override
	public Writer append(CharSequence csq) {
		builder.append(csq);
		return this;
	}

	@Override
	public Writer append(CharSequence csq, int start, int end) {
		builder.append(csq,start,end);
		return this;
	}
	
	public String toString(){
		return builder.toString();
	}
}
