/*
 * Maps a note category to a row of table_note_category in noteCategory.db and to JSON, with the
 * same annotation pattern as Note and NationalHoliday. Fields are reached through plain getters
 * and setters, and color is the only field with a primitive type.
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
@SQLTable(version = 3, name = "table_note_category", databaseName = "noteCategory.db", databaseType = SQLTable.DatabaseNameType.CONSTANT)
@SQLContentProvider(authorities = "com.talretra.classschedule.entity.NoteCategory", contentPath = "noteCategory")
@JSONEntity
public class NoteCategory {

  @SQLId
  @JSONField(name = "id")
  private Integer id;

  /**
   * Text identifier held apart from the integer row key.
   */
  @SQLColumn(name = "category_id", type = SQLColumnType.TEXT)
  @JSONField(name = "categoryId")
  private String categoryId;

  @SQLColumn(name = "name", type = SQLColumnType.TEXT)
  @JSONField(name = "name")
  private String name;

  @SQLColumn(name = "description", type = SQLColumnType.TEXT)
  @JSONField(name = "description")
  private String description;

  @SQLColumn(name = "icon", type = SQLColumnType.TEXT)
  @JSONField(name = "icon")
  private String icon;

  /**
   * A primitive int, so never null: an unset category reads 0 in Java, and the column declares no
   * defaultValue, unlike the defaulted columns in the other entities.
   */
  @SQLColumn(name = "color", type = SQLColumnType.INTEGER)
  @JSONField(name = "color", type = 5)
  private int color;

  @SQLColumn(name = "record_order_id", type = SQLColumnType.LONG)
  @JSONField(name = "recordOrderId", type = 2)
  private Long recordOrderId;

  @SQLColumn(name = "record_date_time", type = SQLColumnType.LONG)
  @JSONField(name = "recordDateTime", type = 2)
  private Long recordDateTime;

  /**
   * Stored in a column named delete, as in Note; serialize = false keeps it out of JSON output.
   */
  @SQLColumn(name = "delete", defaultValue = "0", type = SQLColumnType.SHORT)
  @JSONField(serialize = false)
  private Short isDelete;

  public String getCategoryId() {
    return categoryId;
  }

  /**
   * Returns 0 rather than null when no color was set, so callers cannot tell an unset color from a
   * stored 0.
   */
  public int getColor() {
    return color;
  }

  public String getDescription() {
    return description;
  }

  public String getIcon() {
    return icon;
  }

  public Integer getId() {
    return id;
  }

  public Short getIsDelete() {
    return isDelete;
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

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setIsDelete(Short isDelete) {
    this.isDelete = isDelete;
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
}
