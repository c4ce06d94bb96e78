/*
 * Holds one forum topic as a bean mapped by annotations to columns of table_forum_topic in
 * forumTopic.db and to JSON keys, with a content provider path declared for it. Every field has a
 * JSON key, and the getters and setters only read and write fields without sharing any state.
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
@SQLTable(databaseName = "forumTopic.db", databaseType = SQLTable.DatabaseNameType.CONSTANT, name = "table_forum_topic", version = 3)
@SQLContentProvider(authorities = "com.talretra.everydayenglish.database.ForumTopic", contentPath = "forumTopic")
@JSONEntity
public class ForumTopic {
    /**
     * color is a primitive int, unlike every other numeric field here. It therefore reads as 0
     * rather than null when never set, and its setter cannot take null.
     */
    @SQLColumn(name = "color", type = SQLColumnType.INTEGER)
    @JSONField(name = "color", type = 5)
    private int color;
    @SQLColumn(name = "description", type = SQLColumnType.TEXT)
    @JSONField(name = "description")
    private String description;
    @SQLColumn(name = "icon", type = SQLColumnType.TEXT)
    @JSONField(name = "icon")
    private String icon;

    /**
     * Primary key marked by SQLId and mapped to the JSON key id. topicId below is a separate TEXT
     * value.
     */
    @SQLId
    @JSONField(name = "id")
    private Integer id;

    @SQLColumn(name = "name", type = SQLColumnType.TEXT)
    @JSONField(name = "name")
    private String name;

    /**
     * parentId is TEXT like topicId, not Integer like id.
     */
    @SQLColumn(name = "parent_id", type = SQLColumnType.TEXT)
    @JSONField(name = "parentId")
    private String parentId;

    /**
     * The three LONG fields are boxed and so stay null until set. Their JSON fields share the same
     * type code.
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

    @SQLColumn(name = "topic_id", type = SQLColumnType.TEXT)
    @JSONField(name = "topicId")
    private String topicId;


    //get

    public int getColor() {
        // Returns 0 for a topic whose color was never set or loaded.
        return this.color;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIcon() {
        return this.icon;
    }

    public Integer getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getParentId() {
        return this.parentId;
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

    public String getTopicId() {
        return this.topicId;
    }

    //set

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

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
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

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
