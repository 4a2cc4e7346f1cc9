/*
 * Extracts each entry of a zip archive under a target folder, in archive order. Directory entries
 * are created with a single mkdir, and file entries are copied in 1024-byte chunks. Before
 * anything is written, resolveInFolder checks the destination path, so an entry whose name leads
 * outside the folder stops extraction with a ZipException. No parent folders are created for file
 * entries, so they must already exist on disk or come from earlier directory entries. Returns 0 on
 * success; failures are thrown.
 */
package com.yx.shakeface.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * 解压zip文件到指定目录，是耗时功能，尽量放在子线程中进行
	 */
	public static int unzip(File zipFile, String folderPath)
			throws ZipException, IOException {
//        zipFile:zip文件
//        String folderPath:解压到的目录
        ZipFile zfile = new ZipFile(zipFile);
        Enumeration zList = zfile.entries();
        ZipEntry ze = null;
        byte[] buf = new byte[1024];
        while (zList.hasMoreElements()) {
            ze = (ZipEntry) zList.nextElement();
            if (ze.isDirectory()) {
                Log.d("upZipFile", "ze.getName() = " + ze.getName());
                // Directory names end with '/', e.g. "img/" becomes folderPath + "/img/".
                String dirstr = folderPath + "/" + ze.getName();
                // ZipFile has already decoded the name (UTF-8), so it is used as it is.
                Log.d("upZipFile", "str = " + dirstr);
                File f = resolveInFolder(folderPath, dirstr);
                // Creates only the last path level, and the result is not checked.
                f.mkdir();
                continue;
            }
            Log.d("upZipFile", "ze.getName() = " + ze.getName());
            String entryName = ze.getName();
            String filePath = folderPath + File.separator + entryName;
            // FileOutputStream creates the file, or truncates it if it exists, once the path has
            // passed the containment check.
            OutputStream os = new BufferedOutputStream(new FileOutputStream(resolveInFolder(folderPath, filePath)));
            InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
            int readLen = 0;
            // Only readLen bytes are written because the last chunk is usually shorter than the
            // buffer; read returns -1 at the end.
            while ((readLen = is.read(buf, 0, 1024)) != -1) {
                os.write(buf, 0, readLen);
            }
            is.close();
            os.close();
        }
        zfile.close();
        return 0;
    }

	/**
	 * Canonicalises both paths, resolving ".." and symbolic links, and accepts the target only if
	 * it equals the base folder or lies inside it. The uncanonicalised File is returned.
	 */
	private static File resolveInFolder(String folderPath, String path) throws IOException {
		File file = new File(path);
		String base = new File(folderPath).getCanonicalPath();
		String target = file.getCanonicalPath();
		// The appended separator stops a sibling such as /data/out2 from passing as inside
		// /data/out; an entry "../x" under /data/out resolves to /data/x and is rejected.
		if (!target.equals(base) && !target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
			throw new ZipException("Entry is outside of the target dir: " + path);
		}
		return file;
	}

}
