/*
 * Writes files from a directory into zip archives, copying 1024 bytes at a time. zip creates a new
 * archive named zip_name inside dir_path that holds one entry. zipImage instead adds one file to
 * an archive stream that the caller owns and must close.
 */
package id.co.fenrelio.strim.util.apps;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	
	public static void zip(String dir_path, String file_name, String zip_name) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dir_path + "/" + zip_name)));
        try {
            byte[] buf = new byte[1024];
    
        	FileInputStream fis = new FileInputStream(dir_path + "/" + file_name);
            BufferedInputStream bis = new BufferedInputStream(fis, 1024);
            try {
                // The entry is named with file_name alone, so the archive stores no directory
                // path.
                ZipEntry zp = new ZipEntry(file_name);
                zos.putNextEntry(zp);
                // read returns the number of bytes actually read, so only i bytes are written on
                // each pass; -1 marks the end of the file.
                for (int i=0; (i=bis.read(buf, 0, 1024)) != -1; ) {
                    zos.write(buf, 0, i);
                }
            } finally {
            	bis.close();
            }
        } finally {
        	zos.close();
        }
    }
    
    /**
     * Leaves zos open, so several files can be added in turn to the same archive.
     */
    public static void zipImage(String dir_path, String file_name, ZipOutputStream zos) throws IOException {
        BufferedInputStream bis;
        byte[] buf = new byte[1024];
    
        FileInputStream fis = new FileInputStream(dir_path + "/" + file_name);
        bis = new BufferedInputStream(fis, 1024);
        try {
            ZipEntry zp = new ZipEntry(file_name);
            zos.putNextEntry(zp);
            for (int i=0; (i=bis.read(buf, 0, 1024)) != -1; ) {
            	zos.write(buf, 0, i);
            }
        } finally {
        	bis.close();
        }
    }

}
