package com.bravimex.weatherlive.core.model;

/**
 * Paging state for a list: index, size, a continuation token, and the loading and finished flags.
 * Both flags start false, and nothing in this class enforces how they combine.
 */
public class PageInfo {
    private String title;
    private String detail;

    private int pageIndex;
    private int pageSize;
    private String token;
    private boolean loading = false;
    private boolean finished = false;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getToken() {
        return token;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
