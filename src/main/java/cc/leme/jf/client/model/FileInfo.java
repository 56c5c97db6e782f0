package cc.leme.jf.client.model;

/**
 * A file to download: name is the file name it is stored under, url where it is fetched from.
 */
public class FileInfo {
	public String name;
	public String url;

	public FileInfo(String name, String url) {
		this.name = name;
		this.url = url;
	}

	@Override
	public String toString() {
		return name + "=" + url;
	}
}
