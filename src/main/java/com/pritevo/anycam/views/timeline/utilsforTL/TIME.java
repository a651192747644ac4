/*
 * Immutable holder of one recording segment's strings, stored exactly as passed.
 */
package com.pritevo.anycam.views.timeline.utilsforTL;

/**
 * One recording segment: its start and end ("yyyyMMddHHmmss"), device, file name and record type.
 */
public class TIME {
    private final String startTime;
    private final String endTime;
    private final String gid;
    private final String fileName;
    private final String recordType;

    public TIME(String startTime, String endTime, String gid, String fileName) {
        // Leaves recordType null.
        this(startTime, endTime, gid, fileName, null);
    }

    public TIME(String startTime, String endTime, String gid, String fileName, String recordType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.gid = gid;
        this.fileName = fileName;
        this.recordType = recordType;
    }

    /**
     * Returns the raw string; parsing it, for example with String2Data, is the caller's job.
     */
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
