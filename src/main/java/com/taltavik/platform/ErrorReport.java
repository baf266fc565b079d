package com.taltavik.platform;

/**
 * An error queued by PlatformService.reportError. Two reports are equal when they have the same
 * title and the same exception text.
 */
public class ErrorReport {

    public String title;
    public Throwable exception;

    public ErrorReport(String title, Throwable exception) {
        this.title = title;
        this.exception = exception;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ErrorReport)) {
            return false;
        }
        ErrorReport report = (ErrorReport) other;
        return String.valueOf(title).equals(String.valueOf(report.title))
                && String.valueOf(exception).equals(String.valueOf(report.exception));
    }
}
