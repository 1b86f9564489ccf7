package tpmap.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

/**
 * 로컬 캐시 파일 입출력.
 */
public class FileIO {

	/**
	 * 폴더가 없으면 상위 폴더까지 생성한다.
	 */
	public static void checkFolder(String path) {
		File folder = new File(path);
		if (!folder.exists())
			folder.mkdirs();
	}

	/**
	 * path + folder + "/" + fileName 으로 저장한다.
	 */
	public static void fileSave(String path, String folder, String fileName, byte[] data) {
		checkFolder(path + folder);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path + folder + "/" + fileName);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 파일 내용을 읽는다. 없거나 읽을 수 없으면 null.
	 */
	public static byte[] fileRead(String path) {
		File file = new File(path);
		if (!file.isFile())
			return null;
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int offset = 0, read;
			while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0)
				offset += read;
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 폴더 아래 모든 파일의 크기 합 (byte). 폴더가 없으면 0.
	 */
	public static long checkFolderSize(String path) {
		File[] files = new File(path).listFiles();
		if (files == null)
			return 0;
		long size = 0;
		for (File file : files) {
			if (file.isDirectory())
				size += checkFolderSize(file.getAbsolutePath());
			else
				size += file.length();
		}
		return size;
	}

	/**
	 * path 바로 아래의 폴더(folders가 true) 또는 파일 목록, 이름순.
	 */
	public static File[] getListFiles(String path, final boolean folders) {
		return sorted(new File(path).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return new File(dir, filename).isDirectory() == folders;
			}
		}));
	}

	/**
	 * path 바로 아래에서 filter가 받아들이는 항목, 이름순.
	 */
	public static File[] getListFiles(String path, FilenameFilter filter) {
		return sorted(new File(path).listFiles(filter));
	}

	private static File[] sorted(File[] files) {
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	public static void fileDelete(String path) {
		new File(path).delete();
	}

	/**
	 * path 아래의 모든 것을 지운다. deleteSelf가 true면 path 자신도 지운다.
	 */
	public static void folderDelete(String path, boolean deleteSelf) {
		File folder = new File(path);
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					folderDelete(file.getAbsolutePath(), true);
				else
					file.delete();
			}
		}
		if (deleteSelf)
			folder.delete();
	}
}
