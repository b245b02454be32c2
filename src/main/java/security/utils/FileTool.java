/*
 * Reads or writes a whole file as a byte array through java.nio.
 */
package security.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * <p>文件工具，读写文件的全部字节</p>
 */
public class FileTool {

	/**
	 * 读取文件的全部字节
	 */
	public static byte[] read4file(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}

	/**
	 * 将字节写入文件，已有文件被覆盖
	 */
	public static void save2file(byte[] data, String path) throws IOException {
		// With no open options given, the file is created, or truncated if it already exists.
		Files.write(Paths.get(path), data);
	}
}
