/*
 * Unpacks each entry of a zip under folder at the entry's relative path, and overwrites any file
 * already there.
 */
package com.dorteno.mobile.bolo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtils {
	/** 解压zip中的每个条目到folder下 */
	public static void upZipFile(File zip,String folder) throws ZipException, IOException {
		try (ZipFile zf=new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries=zf.entries();
			while(entries.hasMoreElements()){
				ZipEntry entry=entries.nextElement();
				File out=new File(folder, entry.getName());
				if(entry.isDirectory()){
					out.mkdirs();
					continue;
				}
				// Done for each file because a zip need not list its folders; SdkServer's bundle,
				// for one, sends UI/ pages with no UI/ entry.
				out.getParentFile().mkdirs();
				try (InputStream in=zf.getInputStream(entry); OutputStream os=new FileOutputStream(out)) {
					Utils.copy(in, os);
				}
			}
		}
	}
}
