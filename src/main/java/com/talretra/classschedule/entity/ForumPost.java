/*
 * Holds one forum post as a bean whose annotations map its fields to columns of table_forum_post
 * in forumPost.db and to keys of a JSON object, with a content provider path declared for the
 * table. The getters and setters only read and write fields; no method computes anything or
 * touches shared state. The fields fall into two sets. Content fields such as title, content,
 * contentPlates, postId, the time values, type and id each have a JSON key. Local tracking values
 * such as counts, flags and the last display or visit dates are stored as columns but marked
 * serialize = false for JSON.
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
@SQLTable(databaseName = "forumPost.db", databaseType = SQLTable.DatabaseNameType.CONSTANT, name = "table_forum_post", version = 3)
@SQLContentProvider(authorities = "com.talretra.everydayenglish.database.ForumPost", contentPath = "forumPost")
@JSONEntity
public class ForumPost {

    /**
     * Click, display and visit counts are LONG columns with a default of 0 and are marked
     * serialize = false. As boxed Longs they read as null in a new object until they are set or
     * loaded.
     */
    @SQLColumn(defaultValue = "0", name = "click_count", type = SQLColumnType.LONG)
    @JSONField(serialize = false)
    private Long clickCount;
    @SQLColumn(name = "content", type = SQLColumnType.TEXT)
    @JSONField(name = "content")
    private String content;
    @SQLColumn(name = "content_plates", type = SQLColumnType.TEXT)
    @JSONField(name = "contentPlates")
    private String contentPlates;
    @SQLColumn(defaultValue = "0", name = "display_count", type = SQLColumnType.LONG)
    @JSONField(serialize = false)
    private Long displayCount;


    @SQLId
    @JSONField(name = "id")
    private Integer id;

    /**
     * The four flags (isDelete, isFavorite, isFeedback and isShared) are SHORT columns with a
     * default of 0 and are marked serialize = false. Unboxing any of them while it is still null
     * throws a NullPointerException.
     */
    @SQLColumn(defaultValue = "0", name = "delete", type = SQLColumnType.SHORT)
    @JSONField(serialize = false)
    private Short isDelete;

    @SQLColumn(defaultValue = "0", name = "is_favorite", type = SQLColumnType.SHORT)
    @JSONField(serialize = false)
    private Short isFavorite;

    @SQLColumn(defaultValue = "0", name = "is_feedback", type = SQLColumnType.SHORT)
    @JSONField(serialize = false)
    private Short isFeedback;

    @SQLColumn(defaultValue = "0", name = "is_shared", type = SQLColumnType.SHORT)
    @JSONField(serialize = false)
    private Short isShared;

    /**
     * The two last-date columns default to -1, unlike the counters, which default to 0. Both are
     * LONG and marked serialize = false.
     */
    @SQLColumn(defaultValue = "-1", name = "last_display_date", type = SQLColumnType.LONG)
    @JSONField(serialize = false)
    private Long lastDisplayDate;

    @SQLColumn(defaultValue = "-1", name = "last_visit_date", type = SQLColumnType.LONG)
    @JSONField(serialize = false)
    private Long lastVisitDate;

    @SQLColumn(name = "post_id", type = SQLColumnType.TEXT)
    @JSONField(name = "postId")
    private String postId;

    /**
     * publicDateTime, recordDateTime and recordOrderId are LONG columns that are also mapped to
     * JSON keys, unlike the local dates above.
     */
    @SQLColumn(name = "public_date_time", type = SQLColumnType.LONG)
    @JSONField(name = "publicDateTime", type = 2)
    private Long publicDateTime;

    @SQLColumn(name = "record_date_time", type = SQLColumnType.LONG)
    @JSONField(name = "recordDateTime", type = 2)
    private Long recordDateTime;

    @SQLColumn(name = "record_order_id", type = SQLColumnType.LONG)
    @JSONField(name = "recordOrderId", type = 2)
    private Long recordOrderId;


    @SQLColumn(name = "title", type = SQLColumnType.TEXT)
    @JSONField(name = "title")
    private String title;


    /**
     * type is the only Integer column apart from id. Its column default is 0, and its JSON field
     * carries type = 5 where the Long fields carry type = 2.
     */
    @SQLColumn(defaultValue = "0", name = "type", type = SQLColumnType.INTEGER)
    @JSONField(name = "type", type = 5)
    private Integer type;

    /**
     * Marked persistent = false and given no column name, so it is carried only in JSON and
     * memory.
     */
    @SQLColumn(persistent = false)
    @JSONField("updateType")
    private String updateType;

    @SQLColumn(defaultValue = "0", name = "visit_count", type = SQLColumnType.LONG)
    @JSONField(serialize = false)
    private Long visitCount;


    //get

    public Long getClickCount() {
        // Getters return fields as stored, so boxed values may be null; no column defaults are
        // applied on read.
        return this.clickCount;
    }

    public String getContent() {
        return this.content;
    }

    public String getContentPlates() {
        return this.contentPlates;
    }

    public Long getDisplayCount() {
        return this.displayCount;
    }

    public Integer getId() {
        return this.id;
    }

    public Short getIsDelete() {
        return this.isDelete;
    }

    public Short getIsFavorite() {
        return this.isFavorite;
    }

    public Short getIsFeedback() {
        return this.isFeedback;
    }

    public Short getIsShared() {
        return this.isShared;
    }

    public Long getLastDisplayDate() {
        return this.lastDisplayDate;
    }

    public Long getLastVisitDate() {
        return this.lastVisitDate;
    }

    public String getPostId() {
        return this.postId;
    }

    public Long getPublicDateTime() {
        return this.publicDateTime;
    }

    public Long getRecordDateTime() {
        return this.recordDateTime;
    }

    public Long getRecordOrderId() {
        return this.recordOrderId;
    }

    public String getTitle() {
        return this.title;
    }

    public Integer getType() {
        return this.type;
    }

    public String getUpdateType() {
        return this.updateType;
    }

    public Long getVisitCount() {
        return this.visitCount;
    }

    //set

    public void setClickCount(Long clickCount) {
        // Setters store any value, including null and negative counts, without checks or side
        // effects.
        this.clickCount = clickCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentPlates(String contentPlates) {
        this.contentPlates = contentPlates;
    }

    public void setDisplayCount(Long displayCount) {
        this.displayCount = displayCount;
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

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setPublicDateTime(Long publicDateTime) {
        this.publicDateTime = publicDateTime;
    }

    public void setRecordDateTime(Long recordDateTime) {
        this.recordDateTime = recordDateTime;
    }

    public void setRecordOrderId(Long recordOrderId) {
        this.recordOrderId = recordOrderId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public void setVisitCount(Long visitCount) {
        this.visitCount = visitCount;
    }
}
