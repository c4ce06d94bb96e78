/*
 * Maps a note to a row of table_note in note.db and to a JSON object, with the same annotation
 * pattern as the other entities in this package. Each field has a plain getter and setter that
 * performs no checks. A note has both a text date column and a numeric date_time column, and the
 * class never relates the two.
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
@SQLTable(version = 3, name = "table_note", databaseName = "note.db", databaseType = SQLTable.DatabaseNameType.CONSTANT)
@SQLContentProvider(authorities = "com.talretra.classschedule.entity.Note", contentPath = "note")
@JSONEntity
public class Note {

  @SQLId
  @JSONField(name = "id")
  private Integer id;

  /**
   * Text identifier held apart from the integer row key.
   */
  @SQLColumn(name = "note_id", type = SQLColumnType.TEXT)
  @JSONField(name = "noteId")
  private String noteId;

  /**
   * The column default is 0; unlike NationalHoliday.type, this JSONField sets no type attribute.
   */
  @SQLColumn(defaultValue = "0", name = "type", type = SQLColumnType.INTEGER)
  @JSONField(name = "type")
  private Integer type;

  /**
   * Plain text; no constraint in this class ties it to a NoteCategory row.
   */
  @SQLColumn(name = "category_id", type = SQLColumnType.TEXT)
  @JSONField(name = "categoryId")
  private String categoryId;

  @SQLColumn(name = "title", type = SQLColumnType.TEXT)
  @JSONField(name = "title")
  private String title;

  @SQLColumn(name = "content", type = SQLColumnType.TEXT)
  @JSONField(name = "content")
  private String content;

  @SQLColumn(name = "content_image", type = SQLColumnType.TEXT)
  @JSONField(name = "contentImage")
  private String contentImage;

  @SQLColumn(name = "description", type = SQLColumnType.TEXT)
  @JSONField(name = "description")
  private String description;

  @SQLColumn(name = "weather", type = SQLColumnType.TEXT)
  @JSONField(name = "weather")
  private String weather;

  /**
   * date is stored as TEXT while dateTime below is a LONG; each has its own setter and neither is
   * updated when the other changes.
   */
  @SQLColumn(name = "date", type = SQLColumnType.TEXT)
  @JSONField(name = "date")
  private String date;

  @SQLColumn(name = "signature", type = SQLColumnType.TEXT)
  @JSONField(name = "signature")
  private String signature;

  /**
   * recordOrderId and recordDateTime share their column names with the same fields in
   * NationalHoliday and NoteCategory.
   */
  @SQLColumn(name = "record_order_id", type = SQLColumnType.LONG)
  @JSONField(name = "recordOrderId", type = 2)
  private Long recordOrderId;

  @SQLColumn(name = "record_date_time", type = SQLColumnType.LONG)
  @JSONField(name = "recordDateTime", type = 2)
  private Long recordDateTime;

  @SQLColumn(name = "date_time", type = SQLColumnType.LONG)
  @JSONField(name = "dateTime", type = 2)
  private Long dateTime;

  /**
   * Stored in a column named delete, the same name NoteCategory uses but not NationalHoliday;
   * serialize = false keeps it out of JSON output.
   */
  @SQLColumn(name = "delete", defaultValue = "0", type = SQLColumnType.SHORT)
  @JSONField(serialize = false)
  private Short isDelete;

  public String getCategoryId() {
    return categoryId;
  }

  public String getContent() {
    return content;
  }

  public String getContentImage() {
    return contentImage;
  }

  public String getDate() {
    return date;
  }

  /**
   * Returns the numeric time as held, which may be null even when the text date is set.
   */
  public Long getDateTime() {
    return dateTime;
  }

  public String getDescription() {
    return description;
  }

  public Integer getId() {
    return id;
  }

  public Short getIsDelete() {
    return isDelete;
  }

  public String getNoteId() {
    return noteId;
  }

  public Long getRecordDateTime() {
    return recordDateTime;
  }

  public Long getRecordOrderId() {
    return recordOrderId;
  }

  public String getSignature() {
    return signature;
  }

  public String getTitle() {
    return title;
  }

  public Integer getType() {
    return type;
  }

  public String getWeather() {
    return weather;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setContentImage(String contentImage) {
    this.contentImage = contentImage;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setDateTime(Long dateTime) {
    this.dateTime = dateTime;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Only changes the in-memory field; the row stays as it was until the entity is written again.
   */
  public void setIsDelete(Short isDelete) {
    this.isDelete = isDelete;
  }

  public void setNoteId(String noteId) {
    this.noteId = noteId;
  }

  public void setRecordDateTime(Long recordDateTime) {
    this.recordDateTime = recordDateTime;
  }

  public void setRecordOrderId(Long recordOrderId) {
    this.recordOrderId = recordOrderId;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public void setWeather(String weather) {
    this.weather = weather;
  }

}
