/*
 * Describes one holiday record as a plain bean whose fields are mapped twice by annotations:
 * @SQLColumn binds each stored field to a column of table_national_holiday in nationalHoliday.db,
 * and @JSONField binds it to a JSON key. The class-level @SQLContentProvider gives the authority
 * and content path used with NationalHolidayProvider. No field carries logic; each getter returns
 * its field and each setter assigns it, so nulls pass through unchanged. The fields fall into
 * holiday data that has JSON keys and local usage counters and flags that are stored but marked
 * serialize = false.
 */
package com.talretra.classschedule.entity;

import com.xiaotian.model.SQLColumn;
import com.xiaotian.model.SQLColumnType;
import com.xiaotian.model.SQLEntity;
import com.xiaotian.model.SQLId;
import com.xiaotian.model.SQLTable;
import com.xiaotian.model.provider.SQLContentProvider;
import com.xiaotian.serializer.json.JSONEntity;
import com.xiaotian.serializer.json.JSONField;

@SQLEntity
@SQLTable(version = 3, name = "table_national_holiday", databaseName = "nationalHoliday.db", databaseType = SQLTable.DatabaseNameType.CONSTANT)
@SQLContentProvider(authorities = "com.talretra.classschedule.entity.NationalHoliday", contentPath = "nationalHoliday")
@JSONEntity
public class NationalHoliday {

  @SQLId
  @JSONField(name = "id")
  private Integer id;

  /**
   * Text identifier kept apart from the integer id; as with most fields here, the column name is
   * snake_case (holiday_id) while the JSON key is camelCase (holidayId).
   */
  @SQLColumn(name = "holiday_id", type = SQLColumnType.TEXT)
  @JSONField(name = "holidayId")
  private String holidayId;

  @SQLColumn(name = "name", type = SQLColumnType.TEXT)
  @JSONField(name = "name")
  private String name;

  /**
   * holiday, holidayStart and holidayEnd are boxed Long values, so each can be null when absent;
   * nothing in the class checks that start comes before end or that holiday lies between them.
   */
  @SQLColumn(name = "holiday", type = SQLColumnType.LONG)
  @JSONField(name = "holiday", type = 2)
  private Long holiday;

  @SQLColumn(name = "holiday_start", type = SQLColumnType.LONG)
  @JSONField(name = "holidayStart", type = 2)
  private Long holidayStart;

  @SQLColumn(name = "holiday_end", type = SQLColumnType.LONG)
  @JSONField(name = "holidayEnd", type = 2)
  private Long holidayEnd;

  /**
   * content and contentNote are free text with no length or format rule applied here.
   */
  @SQLColumn(name = "content", type = SQLColumnType.TEXT)
  @JSONField(name = "content")
  private String content;

  @SQLColumn(name = "content_note", type = SQLColumnType.TEXT)
  @JSONField(name = "contentNote")
  private String contentNote;

  @SQLColumn(name = "content_correlation_url", type = SQLColumnType.TEXT)
  @JSONField(name = "contentCorrelationUrl")
  private String contentCorrelationUrl;

  @SQLColumn(name = "cover", type = SQLColumnType.TEXT)
  @JSONField(name = "cover")
  private String cover;

  /**
   * The column default is 0, but the Java field itself starts as null until it is set or loaded.
   */
  @SQLColumn(name = "type", type = SQLColumnType.INTEGER, defaultValue = "0")
  @JSONField(name = "type", type = 5)
  private Integer type;

  /**
   * recordOrderId and recordDateTime use the same column names and types in Note and NoteCategory
   * as well.
   */
  @SQLColumn(name = "record_order_id", type = SQLColumnType.LONG)
  @JSONField(name = "recordOrderId", type = 2)
  private Long recordOrderId;

  @SQLColumn(name = "record_date_time", type = SQLColumnType.LONG)
  @JSONField(name = "recordDateTime", type = 2)
  private Long recordDateTime;

  /**
   * From here down to visitCount the fields are local counters and flags: each is a column with a
   * default, but each is marked serialize = false, so it is left out of JSON output.
   */
  @SQLColumn(name = "click_count", type = SQLColumnType.LONG, defaultValue = "0")
  @JSONField(serialize = false)
  private Long clickCount;

  /**
   * The column is named record_delete here, while Note and NoteCategory use a column named delete,
   * so a query written for one table cannot reuse the other's column name.
   */
  @SQLColumn(name = "record_delete", type = SQLColumnType.SHORT, defaultValue = "0")
  @JSONField(serialize = false)
  private Short isDelete;

  @SQLColumn(name = "display_count", type = SQLColumnType.LONG, defaultValue = "0")
  @JSONField(serialize = false)
  private Long displayCount;

  /**
   * isFavorite, isFeedback and isShared are Short flags with a table default of 0; nothing here
   * limits them to 0 or 1.
   */
  @SQLColumn(name = "is_favorite", type = SQLColumnType.SHORT, defaultValue = "0")
  @JSONField(serialize = false)
  private Short isFavorite;

  @SQLColumn(name = "is_feedback", type = SQLColumnType.SHORT, defaultValue = "0")
  @JSONField(serialize = false)
  private Short isFeedback;

  @SQLColumn(name = "is_shared", type = SQLColumnType.SHORT, defaultValue = "0")
  @JSONField(serialize = false)
  private Short isShared;

  /**
   * lastDisplayDate and lastVisitDate default to -1 in the table rather than 0, unlike the
   * counters, so code reading them should expect -1 as well as null.
   */
  @SQLColumn(name = "last_display_date", type = SQLColumnType.LONG, defaultValue = "-1")
  @JSONField(serialize = false)
  private Long lastDisplayDate;

  @SQLColumn(name = "last_visit_date", type = SQLColumnType.LONG, defaultValue = "-1")
  @JSONField(serialize = false)
  private Long lastVisitDate;

  @SQLColumn(name = "visit_count", type = SQLColumnType.LONG, defaultValue = "0")
  @JSONField(serialize = false)
  private Long visitCount;

  /**
   * persistent = false gives this field no column, so it lives only in memory and in the JSON
   * mapping; its JSONField sets the key through the value attribute rather than name.
   */
  @SQLColumn(persistent = false)
  @JSONField("updateType")
  private String updateType;

  /**
   * Returns the boxed Long as held; arithmetic on a null result throws NullPointerException when
   * it is unboxed.
   */
  public Long getClickCount() {
    return clickCount;
  }

  public String getContent() {
    return content;
  }

  public String getContentCorrelationUrl() {
    return contentCorrelationUrl;
  }

  public String getContentNote() {
    return contentNote;
  }

  public String getCover() {
    return cover;
  }

  public Long getDisplayCount() {
    return displayCount;
  }

  public Long getHoliday() {
    return holiday;
  }

  public Long getHolidayEnd() {
    return holidayEnd;
  }

  public String getHolidayId() {
    return holidayId;
  }

  public Long getHolidayStart() {
    return holidayStart;
  }

  public Integer getId() {
    return id;
  }

  /**
   * A null here means the field was never set or loaded, which is not the same as a stored 0.
   */
  public Short getIsDelete() {
    return isDelete;
  }

  public Short getIsFavorite() {
    return isFavorite;
  }

  public Short getIsFeedback() {
    return isFeedback;
  }

  public Short getIsShared() {
    return isShared;
  }

  public Long getLastDisplayDate() {
    return lastDisplayDate;
  }

  public Long getLastVisitDate() {
    return lastVisitDate;
  }

  public String getName() {
    return name;
  }

  public Long getRecordDateTime() {
    return recordDateTime;
  }

  public Long getRecordOrderId() {
    return recordOrderId;
  }

  public Integer getType() {
    return type;
  }

  public String getUpdateType() {
    return updateType;
  }

  public Long getVisitCount() {
    return visitCount;
  }

  public void setClickCount(Long clickCount) {
    this.clickCount = clickCount;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setContentCorrelationUrl(String contentCorrelationUrl) {
    this.contentCorrelationUrl = contentCorrelationUrl;
  }

  public void setContentNote(String contentNote) {
    this.contentNote = contentNote;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }

  public void setDisplayCount(Long displayCount) {
    this.displayCount = displayCount;
  }

  public void setHoliday(Long holiday) {
    this.holiday = holiday;
  }

  public void setHolidayEnd(Long holidayEnd) {
    this.holidayEnd = holidayEnd;
  }

  public void setHolidayId(String holidayId) {
    this.holidayId = holidayId;
  }

  public void setHolidayStart(Long holidayStart) {
    this.holidayStart = holidayStart;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setIsDelete(Short isDelete) {
    this.isDelete = isDelete;
  }

  public void setIsFavorite(Short isFavorite) {
    this.isFavorite = isFavorite;
  }

  public void setIsFeedback(Short isFeedback) {
    this.isFeedback = isFeedback;
  }

  public void setIsShared(Short isShared) {
    this.isShared = isShared;
  }

  public void setLastDisplayDate(Long lastDisplayDate) {
    this.lastDisplayDate = lastDisplayDate;
  }

  public void setLastVisitDate(Long lastVisitDate) {
    this.lastVisitDate = lastVisitDate;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRecordDateTime(Long recordDateTime) {
    this.recordDateTime = recordDateTime;
  }

  public void setRecordOrderId(Long recordOrderId) {
    this.recordOrderId = recordOrderId;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  /**
   * Only changes the in-memory value; since the field has no column, saving the entity does not
   * keep it.
   */
  public void setUpdateType(String updateType) {
    this.updateType = updateType;
  }

  public void setVisitCount(Long visitCount) {
    this.visitCount = visitCount;
  }
}
