package com.jalreto.mcclient.service;

import java.util.Date;

/** Encapsulates one VoIP Subject history entry. */
public final class HistoryEntry {

  /** VoIP Subject. */
  public String subject;
  /** Time of this history entry. Null for templates. */
  public Date timestamp;
  /** Display text for this history entry. */
  public String text;
  /**
   * Any subordinate details. Null if none.
   */
  public String detail;//other information
  /**
   * Every constructor sets all three flags, and isActive always starts true.
   */
  public boolean isActive;
  public boolean isPinned;
  public boolean isHidden;

  /** Build a header template. */
  public HistoryEntry(String label) {
    // A header has no subject or timestamp and starts pinned and visible.
    subject = null;
    timestamp = null;
    text = label;
    isActive = true;
    isPinned = true;
    isHidden = false;
  }//HistoryEntry

  /** Subordinate detail log line. */
  public HistoryEntry(
      String subject,//other's
      Date timestamp,//time
      String value,//state
      String detail,//the failure reason
      boolean discard
      ) {
    // Detail lines built this way are never hidden.
    this(subject, timestamp, value, detail, discard, false);
  }//HistoryEntry

  /**
   * Subordinate detail log line with complete value specification.
   */
  public HistoryEntry(
      String subject,
      Date timestamp,
      String value,
      String detail,
      boolean discard,
      boolean hidden) {
    this.subject = subject;
    this.timestamp = timestamp;
    text = value;
    this.detail = detail;
    isActive = true;
    // isPinned takes the discard argument as passed.
    isPinned = discard;
    isHidden = hidden;
  }//HistoryEntry

}//HistoryEntry
