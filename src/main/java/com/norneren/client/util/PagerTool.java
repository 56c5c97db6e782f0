package com.norneren.client.util;

/**
 * 内存中列表的分页,行号从1开始
 */
public class PagerTool {

	private int totalRows;
	private int pageSize;
	private int currPage;
	private int totalPages;
	private int startIndex;
	private int endIndex;

	public PagerTool(int totalRows, int pageSize, int currPage) {
		this.totalRows = totalRows;
		this.pageSize = pageSize;
		this.totalPages = (totalRows + pageSize - 1) / pageSize;
		update(currPage);
	}

	/**
	 * 切换到另一页,重新计算该页的首行和末行
	 */
	public void update(int currPage) {
		this.currPage = currPage;
		startIndex = (currPage - 1) * pageSize + 1;
		endIndex = Math.min(currPage * pageSize, totalRows);
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getTotalPages() {
		return totalPages;
	}

	@Override
	public String toString() {
		return "PagerTool [totalRows=" + totalRows + ", pageSize=" + pageSize + ", currPage=" + currPage
				+ ", totalPages=" + totalPages + ", startIndex=" + startIndex + ", endIndex=" + endIndex + "]";
	}
}
