/*
 * Packs every file under a source folder into one zip archive. createZip first walks the folder
 * recursively and records each file's path relative to that folder, then writes each recorded file
 * as an entry whose name is the folder's own name plus the relative path. I/O errors are printed
 * and not rethrown, so the caller learns of no failure.
 */
package it.welvatra.stsmartcontrol.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
	private List<String> fileList;
	private String mSourceFolder;
	private String mZipFile;

	public ZipUtils(String source, String output)
	{
		mSourceFolder	= source;
		mZipFile		= output;
		fileList 		= new ArrayList<>();
	}

	public void createZip()
	{
		//BUILD LIST
		File node = new File(mSourceFolder);
		generateFileList(node);

		//CREATE ZIP
		zipIt(mZipFile);
	}

	private void zipIt(String zipFile)
	{
		byte[] buffer = new byte[1024];

		String newSourceFolder=(new File(mSourceFolder)).getName();

		ZipOutputStream zos = null ;
		FileInputStream in = null;

		try
		{
			FileOutputStream fos = new FileOutputStream(zipFile);
			zos = new ZipOutputStream(fos);

			System.out.println("Output to Zip : " + zipFile);

			for(String file : this.fileList)
			{
				System.out.println("File Added : " + file);
				// Prefixing the folder's last name makes the archive unpack into a folder of that
				// name, e.g. source /data/logs and file a/b.txt give entry logs/a/b.txt.
				ZipEntry ze = new ZipEntry(newSourceFolder + File.separator + file);
				zos.putNextEntry(ze);

				try
				{
					in = new FileInputStream( mSourceFolder + File.separator + file);
					int len;
					while ((len = in.read(buffer)) > 0)
					{
						zos.write(buffer, 0, len);
					}
				}
				finally
				{
					if (in != null)
					{
						in.close();
					}
				}
			}

			zos.closeEntry();

			System.out.println("Folder successfully compressed");

		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (zos != null)
				{
					zos.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void generateFileList(File node)
	{
		if(node.isFile())
		{
			fileList.add(generateZipEntry(node.toString()));
		}

		if(node.isDirectory())
		{
			String[] subNote = node.list();
			// Recursion reaches files at any depth; each file is recorded with its path relative
			// to the source folder.
			for(String filename : subNote)
			{
				generateFileList(new File(node, filename));
			}
		}
	}

	private String generateZipEntry(String file)
	{
		return file.substring(mSourceFolder.length() + 1, file.length());
	}
}
