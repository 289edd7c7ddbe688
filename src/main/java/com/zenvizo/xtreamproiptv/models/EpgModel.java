/*
 * Plain mutable holder with five String fields. Each stays null until its setter runs, and no
 * setter parses or validates, so whoever reads start and stop must convert them.
 */
package com.zenvizo.xtreamproiptv.models;

/** One XMLTV programme; start and stop keep the "yyyyMMddHHmmss Z" form they were read in. */
public class EpgModel {
    private String title;
    private String start;
    private String stop;
    private String description;
    private String channelId;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }
    public String getStop() { return stop; }
    public void setStop(String stop) { this.stop = stop; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
}
