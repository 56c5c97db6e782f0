package com.norneren.client.util;

import java.io.File;

/**
 * multipart/form-data上传的一个文件
 */
public class FormFile {

	private String filename;
	private File file;
	/**
	 * 表单中的参数名
	 */
	private String parameterName;
	private String contentType;

	public FormFile(String filename, File file, String parameterName, String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
