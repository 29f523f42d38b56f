/*
 * Persisted download record that adds a set of finished block numbers, a state code and a progress
 * value to the basic download fields. The finished blocks live in one comma-separated string
 * column, and getSuccessBlockSet and the set overload of setSuccessBlocks convert between that
 * string and a set of integers. State starts as STATE_NOT_INIT and progress as 0.
 */
package com.leaf.library.download.domain;

import com.leaf.library.db.annotation.Column;
import com.leaf.library.db.annotation.Table;
import com.leaf.library.download.constants.DownloadContrants;

import java.util.HashSet;
import java.util.Set;

/**
 * 分块下载
 * @ClassName: DownloadDomain
 */
@Table(name = "t_downloads")
public class DownloadDomain extends DownloadBasicDomain {
	@Column(type = "BLOB")
	private String successBlocks;
	@Column
	private int state = DownloadContrants.STATE_NOT_INIT;
	@Column
	private int progress = 0;

	public DownloadDomain() {
		super();
	}
	
	public DownloadDomain(String url, String savePath, String type) {
		super(url, savePath, type);
	}

	
	/**
	 * Parses the stored string back into a set; a null string makes split throw, which is caught
	 * so the result is an empty set, and pieces that are not integers are skipped, so "1,,3" gives
	 * {1, 3}.
	 */
	public Set<Integer> getSuccessBlockSet() {
		Set<Integer> successBlocksSet = new HashSet<Integer>();
		String[] downs = null;
		try {
			downs = successBlocks.split(",");
		} catch (Exception e) {
			
		}
		if (downs != null && downs.length > 0) {
			for (String data : downs) {
				try {
					successBlocksSet.add(Integer.parseInt(data));
				} catch (Exception e) {
					
				}
			}
		}
		return successBlocksSet;
	}
	
	public void setSuccessBlocks(Set<Integer> successBlocksSet) {
		// A null or empty set leaves the stored string unchanged; otherwise the entries are joined
		// in the set's iteration order, e.g. {1, 4} gives "1,4".
		if (successBlocksSet != null && successBlocksSet.size() > 0) {
			StringBuilder strBuilder = new StringBuilder();
			int i = 0;
			for (Integer block : successBlocksSet) {
				if (i != 0) {
					strBuilder.append(",");
				} 
				strBuilder.append(block);
				i++;
			}
			this.successBlocks = strBuilder.toString();
		}
	}

	public String getSuccessBlocks() {
		return successBlocks;
	}

	public void setSuccessBlocks(String successBlocks) {
		this.successBlocks = successBlocks;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
