/*
 * Holds one forum comment as a plain bean whose annotations map each field to a column of
 * table_forum_comment in forumComment.db and to a key of a JSON object, with a content provider
 * path declared for the same table. Data comes in through the setters or through whatever reads
 * these annotations, and goes out through the getters. The class itself has no logic and no shared
 * state. Two groups of fields differ from the rest: isDelete and isSupport are stored as columns
 * but marked serialize = false for JSON, while updateType is marked persistent = false, so it is
 * carried only in JSON and memory.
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
@SQLTable(databaseName = "forumComment.db", databaseType = SQLTable.DatabaseNameType.CONSTANT, name = "table_forum_comment", version = 3)
@SQLContentProvider(authorities = "com.talretra.everydayenglish.database.ForumComment", contentPath = "forumComment")
@JSONEntity
public class ForumComment {

    /**
     * Comment time as a boxed Long, so it is null until set. The JSON key (commentDateTime) and
     * the column name (comment_date_time) are spelled separately, so renaming one side does not
     * rename the other.
     */
    @SQLColumn(name = "comment_date_time", type = SQLColumnType.LONG)
    @JSONField(name = "commentDateTime", type = 2)
    private Long commentDateTime;

    @SQLColumn(name = "content", type = SQLColumnType.TEXT)
    @JSONField(name = "content")
    private String content;
    @SQLColumn(name = "content_plates", type = SQLColumnType.TEXT)
    @JSONField(name = "contentPlates")
    private String contentPlates;

    /**
     * Row key marked by SQLId. Unlike the other stored fields it has no SQLColumn annotation, but
     * it is still mapped to the JSON key id.
     */
    @SQLId
    @JSONField(name = "id")
    private Integer id;

    /**
     * Both flags are SHORT columns with a column default of 0. The Java fields still start as null
     * in a new object, because that default is only declared in the annotation, so unboxing
     * getIsDelete or getIsSupport before a value is loaded or set throws a NullPointerException.
     */
    @SQLColumn(defaultValue = "0", name = "delete", type = SQLColumnType.SHORT)
    @JSONField(serialize = false)
    private Short isDelete;

    @SQLColumn(defaultValue = "0", name = "is_support", type = SQLColumnType.SHORT)
    @JSONField(serialize = false)
    private Short isSupport;

    /**
     * postCommentId and postId are stored as TEXT, unlike the Integer id, so comparing them with
     * an id needs a conversion.
     */
    @SQLColumn(name = "post_comment_id", type = SQLColumnType.TEXT)
    @JSONField(name = "postCommentId")
    private String postCommentId;

    @SQLColumn(name = "post_id", type = SQLColumnType.TEXT)
    @JSONField(name = "postId")
    private String postId;

    @SQLColumn(name = "record_date_time", type = SQLColumnType.LONG)
    @JSONField(name = "recordDateTime", type = 2)
    private Long recordDateTime;

    @SQLColumn(name = "record_order_id", type = SQLColumnType.LONG)
    @JSONField(name = "recordOrderId", type = 2)
    private Long recordOrderId;


    /**
     * Column default 0, but like the other boxed fields it is null in a freshly built object.
     */
    @SQLColumn(defaultValue = "0", name = "support_count", type = SQLColumnType.LONG)
    @JSONField(name = "supportCount", type = 2)
    private Long supportCount;

    /**
     * Marked persistent = false and given no column name. The JSONField here passes its key
     * positionally rather than through name =.
     */
    @SQLColumn(persistent = false)
    @JSONField("updateType")
    private String updateType;

    @SQLColumn(name = "user_header", type = SQLColumnType.TEXT)
    @JSONField(name = "userHeader")
    private String userHeader;
    @SQLColumn(name = "user_id", type = SQLColumnType.TEXT)
    @JSONField(name = "userId")
    private String userId;
    @SQLColumn(name = "user_name", type = SQLColumnType.TEXT)
    @JSONField(name = "userName")
    private String userName;


    //get

    public Long getCommentDateTime() {
        // Getters return the raw field, which may be null for any boxed field not yet set; no
        // defaults are applied on read.
        return this.commentDateTime;
    }

    public String getContent() {
        return this.content;
    }

    public String getContentPlates() {
        return this.contentPlates;
    }

    public Integer getId() {
        return this.id;
    }

    public Short getIsDelete() {
        return this.isDelete;
    }

    public Short getIsSupport() {
        return this.isSupport;
    }

    public String getPostCommentId() {
        return this.postCommentId;
    }

    public String getPostId() {
        return this.postId;
    }

    public Long getRecordDateTime() {
        return this.recordDateTime;
    }

    public Long getRecordOrderId() {
        return this.recordOrderId;
    }

    public Long getSupportCount() {
        return this.supportCount;
    }

    public String getUpdateType() {
        return this.updateType;
    }

    public String getUserHeader() {
        return this.userHeader;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    //set

    public void setCommentDateTime(Long commentDateTime) {
        // Setters assign without checks, so null clears a value and any number is accepted.
        this.commentDateTime = commentDateTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentPlates(String contentPlates) {
        this.contentPlates = contentPlates;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsDelete(Short isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsSupport(Short isSupport) {
        this.isSupport = isSupport;
    }

    public void setPostCommentId(String postCommentId) {
        this.postCommentId = postCommentId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setRecordDateTime(Long recordDateTime) {
        this.recordDateTime = recordDateTime;
    }

    public void setRecordOrderId(Long recordOrderId) {
        this.recordOrderId = recordOrderId;
    }

    public void setSupportCount(Long supportCount) {
        this.supportCount = supportCount;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
