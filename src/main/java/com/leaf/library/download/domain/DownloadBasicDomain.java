/*
 * Holds the columns of a download record that fix what is fetched and where it goes; each field is
 * marked @Column so TemplateDAO reads and writes it by reflection.
 */
package com.leaf.library.download.domain;

import com.leaf.library.db.annotation.Column;

/**
 * The columns of a download record that say what is fetched and where it is saved.
 */
public class DownloadBasicDomain {
	/**
	 * Stays 0 for a new record: insert drops it, and find fills it with the row id.
	 */
	@Column
	private int id;
	@Column
	private String url;
	@Column
	private String savePath;
	/**
	 * Stored under pid, so the DAO and bean parameters use that name rather than type.
	 */
	@Column(name = "pid")
	private String type;
	@Column(name = "data_id")
	private String dataId;
	@Column
	private String fileName;
	/**
	 * A long, so TemplateDAO reads it with getLong and sizes beyond the int range are kept.
	 */
	@Column
	private long fileSize;
	@Column
	private int blockCount;
	@Column
	private String tempFile;

	/**
	 * This no-argument constructor is the one TemplateDAO.find calls for each row.
	 */
	public DownloadBasicDomain() {
	}

	public DownloadBasicDomain(String url, String savePath, String type) {
		this.url = url;
		this.savePath = savePath;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getBlockCount() {
		return blockCount;
	}

	public void setBlockCount(int blockCount) {
		this.blockCount = blockCount;
	}

	public String getTempFile() {
		return tempFile;
	}

	public void setTempFile(String tempFile) {
		this.tempFile = tempFile;
	}
}
